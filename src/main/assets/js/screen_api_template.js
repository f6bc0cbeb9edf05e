// Gives the page the box's screen size from the $$__screen object.
(function () {
    var box = window['$$__screen'];
    if (!box)
        return;
    var size = {
        width: function () { return box.getWidth(); },
        height: function () { return box.getHeight(); },
        availWidth: function () { return box.getWidth(); },
        availHeight: function () { return box.getHeight(); }
    };
    for (var name in size)
        Object.defineProperty(window.screen, name, {get: size[name], configurable: true});
})();
