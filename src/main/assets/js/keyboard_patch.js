// Set-top-box key and layer bridge between the portal page and StbKeyPatch.
window.stb_injector = {
    // type 1 is a key going down, 2 a key coming up; the key is StbKeyPatch's current key.
    fireEvent: function (type) {
        var data = JSON.parse(StbKeyPatch.getCurrentKeyData() || '{}');
        var event = document.createEvent('Events');
        event.initEvent(type == 2 ? 'keyup' : 'keydown', true, true);
        event.keyCode = type == 2 ? data.keyCode : data.keyCodeKeyDown;
        event.which = type == 2 ? data.which : data.whichKeyDown;
        event.altKey = !!data.alt;
        event.ctrlKey = !!data.ctrl;
        event.shiftKey = !!data.shift;
        (document.activeElement || document.body || document).dispatchEvent(event);
    },
    // Reports the layer of the page that is shown: the main menu or the module that is on.
    getCurrentGuiPlace: function () {
        var place = '';
        if (window.main_menu && main_menu.on) {
            place = 'main_menu';
        } else if (window.module) {
            for (var name in module) {
                if (module[name] && module[name].on) {
                    place = name;
                    break;
                }
            }
        }
        StbKeyPatch.setCurrentGuiPlace(place);
    },
    setMediaSubtitles: function () {
        var item = window.stb && stb.player && stb.player.cur_media_item;
        StbKeyPatch.setLocalSubtitles(JSON.stringify(item && item.subtitles || []));
    },
    updateParentPass: function () {
        if (window.stb && stb.user)
            stb.user.parent_password = StbKeyPatch.getCurrentParentPass();
    }
};
