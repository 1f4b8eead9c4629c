/*
 * Stand-in for the terminal's cash-drawer service (binder interface com.android.settings.IMoneyBox),
 * a service of the device that these machines lack. Its binder opens the stand-in drawer at the
 * given portal and records the portal, so that CashDrawerConnection and IMoneyBox can run.
 */
package com.android.settings;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class MoneyBoxService extends Service {

    /** Portals whose drawer was opened, in call order. */
    public final List<Integer> opened = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return new IMoneyBox.Stub() {
            @Override
            public boolean openCashDrawer(int portal) {
                opened.add(portal);
                return true;
            }
        };
    }
}
