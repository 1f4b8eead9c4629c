/*
 * Keeps the binder the system passes in when a bound service connects, so other code can fetch it
 * later through the getter; a disconnect leaves the stored binder unchanged.
 */
package com.drabelia.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class CashDrawerConnection implements ServiceConnection {

    private volatile IBinder iBinder;

    public IBinder getIBinder() {
        return iBinder;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.iBinder = iBinder;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }
}
