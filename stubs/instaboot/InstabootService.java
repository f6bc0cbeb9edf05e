/*
 * Stand-in for the box firmware's "instaboot" binder service, which only the box has. It keeps
 * whether instaboot is on; each call answers whether it changed that state. Under Robolectric a
 * run or test registers it: ShadowServiceManager.addBinderService(InstabootManager.SUPERBOOT_SERVICE,
 * IInstabootManager.class, new InstabootService()).
 */
package instaboot;

import com.zenvarel.instaboot.IInstabootManager;

public class InstabootService extends IInstabootManager.Stub {
    private boolean enabled = false;

    @Override
    public synchronized boolean enable() {
        boolean changed = !enabled;
        enabled = true;
        return changed;
    }

    @Override
    public synchronized boolean disable() {
        boolean changed = enabled;
        enabled = false;
        return changed;
    }
}
