/*
 * Checks that InstabootManager passes on the service's answers, once with the InstabootService
 * registered directly and once behind a Binder, so that calls travel through the AIDL proxy and
 * parcels.
 */
package com.zenvarel.instaboot;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import instaboot.InstabootService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class InstabootManagerTest {

    /**
     * Relies on a fresh service that starts disabled: each call answers whether it changed the
     * state, so a repeated enable or disable returns false.
     */
    private static void assertAnswers(InstabootManager manager) {
        assertTrue(manager.enable());
        assertFalse(manager.enable());
        assertTrue(manager.disable());
        assertFalse(manager.disable());
    }

    @Test
    public void enableAndDisableGiveTheServiceAnswersLocally() {
        ShadowServiceManager.addBinderService(InstabootManager.SUPERBOOT_SERVICE, IInstabootManager.class, new InstabootService());
        assertAnswers(new InstabootManager(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void enableAndDisableGiveTheServiceAnswersThroughTheProxy() {
        final InstabootService service = new InstabootService();
        // A plain Binder with no attached interface makes Stub.asInterface return the proxy, whose
        // calls are marshalled into parcels and handed here to the real stub's transact.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
        ShadowServiceManager.addBinderService(InstabootManager.SUPERBOOT_SERVICE, IInstabootManager.class,
                IInstabootManager.Stub.asInterface(remote));
        assertAnswers(new InstabootManager(RuntimeEnvironment.getApplication()));
    }
}
