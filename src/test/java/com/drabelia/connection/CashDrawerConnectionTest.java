/*
 * Checks that CashDrawerConnection, once bound to MoneyBoxService, hands out a binder whose
 * IMoneyBox proxy opens the drawer in the service. Robolectric's bindService is set to return a
 * Binder that forwards each transact to the service's own binder, so the call is marshalled into
 * Parcels. The main looper is idled before the binder is read, so the connection has been told of
 * the service by then.
 */
package com.drabelia.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import com.android.settings.IMoneyBox;
import com.android.settings.MoneyBoxService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CashDrawerConnectionTest {

    @Test
    public void boundServiceOpensTheDrawerThroughTheProxy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MoneyBoxService service = Robolectric.setupService(MoneyBoxService.class);
        // The service runs in another process: its binder is not local, so calls are parceled.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                // Forwarding transact, not returning the service's binder, keeps asInterface from
                // finding the local object, so it has to build a proxy.
                return service.onBind(null).transact(code, data, reply, flags);
            }
        };
        ComponentName name = new ComponentName(app, MoneyBoxService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, remote);
        CashDrawerConnection connection = new CashDrawerConnection();
        assertTrue(app.bindService(new Intent().setComponent(name), connection, Context.BIND_AUTO_CREATE));
        // Runs the work bindService queued on the main looper; without it the connection would
        // have no binder yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(IMoneyBox.Stub.asInterface(connection.getIBinder()).openCashDrawer(5));
        // Drawer number 5 reached the service unchanged and only once.
        assertEquals(List.of(5), service.opened);
    }
}
