/*
 * Checks the Device module through Host. setDeviceConfig hands the settings to the CliSiTefI
 * singleton, whose configuration is the ip, company, terminal and a parameter string of pinpad
 * type, UUID, OTP and two CNPJs. getInfor and getIpServer read the settings back, getAndroidId
 * answers with no activity attached, and hideNavigation sets the immersive flags and puts them
 * back when the bars return.
 */
package com.landetro.data;

import static org.junit.Assert.*;

import android.provider.Settings;
import android.view.View;

import br.com.jaldazo.sitef.android.CliSiTefI;

import com.landetro.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    @Test
    public void keepsSettingsConfiguresThePaymentClientAndHidesNavigation() throws Exception {
        Host host = new Host();
        assertTrue(host.reactPackage.createViewManagers(host.context).isEmpty());
        host.device.setDeviceConfig(Host.map("ip", "127.0.0.1", "empresa", "00000001", "terminal", "PT000002",
                "terminalUUID", "uuid-3", "otp", "4", "cnpj", "55666777000188"));
        // 11222333000181 is not in the settings; it comes from Device itself, and ParmsClient
        // lists the configured CNPJ first and this one second.
        String parms = "[TipoPinPad=ANDROID_USB;TipoComunicacaoExterna=GSURF.SSL;TerminalUUID=uuid-3;GSurf.OTP=4;]"
                + "[ParmsClient=1=55666777000188;2=11222333000181]";
        assertArrayEquals(new String[]{"127.0.0.1", "00000001", "PT000002", parms},
                CliSiTefI.getInstance().getConfiguracao());
        Host.Reply infor = new Host.Reply();
        host.device.getInfor(infor);
        // getInfor reports the fixed CNPJ before the configured one.
        assertArrayEquals(new Object[]{"127.0.0.1", "00000001", "PT000002", "uuid-3", "4", "11222333000181",
                "55666777000188"}, infor.await(1));

        host.device.setIpServer("localhost");
        Host.Reply ip = new Host.Reply();
        host.device.getIpServer(ip);
        assertEquals("localhost", ip.await(1)[0]);
        // setIpServer changes only the ip in the client configuration; the parameter string stays
        // the same.
        assertArrayEquals(new String[]{"localhost", "00000001", "PT000002", parms},
                CliSiTefI.getInstance().getConfiguracao());

        Settings.Secure.putString(host.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Also answered while no activity is attached.
        host.context.onHostResume(null);
        Host.Reply id = new Host.Reply();
        host.device.getAndroidId(id);
        assertEquals("a1b2c3", id.await(1)[0]);
        host.context.onHostResume(host.activity);

        Host.Reply hidden = new Host.Reply();
        host.device.hideNavigation(hidden);
        // Waiting on the callback ensures the flags are set before they are read.
        hidden.await(1);
        View decor = host.activity.getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(flags, decor.getSystemUiVisibility());
        // The bars come back: the flags are set again.
        decor.setSystemUiVisibility(0);
        // Dispatching the change is what makes the module set the flags again; clearing them alone
        // would leave them at 0.
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(flags, decor.getSystemUiVisibility());
    }
}
