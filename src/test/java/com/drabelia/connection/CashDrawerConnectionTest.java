package com.drabelia.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.android.settings.IMoneyBox;
import com.android.settings.MoneyBoxService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CashDrawerConnectionTest {

    @Test
    public void boundServiceOpensTheDrawerLocallyAndThroughTheProxy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MoneyBoxService service = Robolectric.setupService(MoneyBoxService.class);
        IBinder stub = service.onBind(null);
        ComponentName name = new ComponentName(app, MoneyBoxService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, stub);
        CashDrawerConnection connection = new CashDrawerConnection();
        assertTrue(app.bindService(new Intent().setComponent(name), connection, Context.BIND_AUTO_CREATE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(IMoneyBox.Stub.asInterface(connection.getIBinder()).openCashDrawer(2));

        // Not local: queryLocalInterface gives null, so the call is parceled through the Proxy.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
        assertTrue(IMoneyBox.Stub.asInterface(remote).openCashDrawer(5));
        assertEquals(Arrays.asList(2, 5), service.opened);
    }
}
