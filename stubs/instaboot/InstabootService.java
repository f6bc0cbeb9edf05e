/*
 * Stand-in for the box firmware's "instaboot" binder service, which only the box has. It keeps
 * whether instaboot is on; each call answers whether it changed that state. A run or test
 * registers it: ServiceManager.addService(InstabootManager.SUPERBOOT_SERVICE, new InstabootService()).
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
