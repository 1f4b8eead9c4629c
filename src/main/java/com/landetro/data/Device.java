/*
 * Exposes a React Native module named "Device" that lets JavaScript read the Android ID, hide the
 * system bars, and read or write the terminal settings kept in the static Settings class. The two
 * setters write Settings first. They then build a parameter string from those values and pass it,
 * with IP, empresa and terminal, to CliSiTefI.configuraIntSiTefInterativoEx, so the terminal is
 * reconfigured on every setter call. Getters answer through the JavaScript callback passed in; the
 * setters take no callback and return nothing to JavaScript.
 */
package com.landetro.data;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import br.com.jaldazo.sitef.android.CliSiTefI;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class Device extends ReactContextBaseJavaModule {

    /**
     * Set from Build.VERSION.SDK_INT each time hideNavigationBar runs, and read only there.
     */
    private int currentApiVersion;
    /**
     * Refreshed by hideNavigation before hideNavigationBar uses it, including inside the runnable
     * posted to the UI thread.
     */
    private Activity currentActivity;
    /**
     * Static, so each new module instance replaces the context stored by an earlier one.
     */
    private static ReactApplicationContext reactContext;

    public Device(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name.
        return "Device";
    }

    @ReactMethod
    public void getAndroidId(Callback c) {
        c.invoke(Settings.Secure.getString(getReactApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    @ReactMethod
    public void hideNavigation(Callback c) {
        currentActivity = this.getCurrentActivity();

        // With no attached activity the method returns without invoking the callback, so
        // JavaScript gets no reply at all.
        if (currentActivity == null) {
            return;
        }

        hideNavigationBar();

        // Fires right after the UI work is posted, before the flags are actually applied on the UI
        // thread.
        c.invoke();
    }


    @ReactMethod
    public void getIpServer(Callback c) {
        c.invoke(com.landetro.objects.Settings.getIp());
    }

    @ReactMethod
    public void getInfor(Callback c){
        // Callback arguments, in order: ip, empresa, terminal, terminalUUID, otp, cnpjUget,
        // cnpjCliente.
        c.invoke(com.landetro.objects.Settings.getIp(),com.landetro.objects.Settings.getEmpresa(),com.landetro.objects.Settings.getTerminal(),com.landetro.objects.Settings.getTerminalUUID(),com.landetro.objects.Settings.getOtp(),com.landetro.objects.Settings.getCnpjUget(),com.landetro.objects.Settings.getCnpjCliente());
    }

    @ReactMethod
    public void setIpServer(String ip){
        com.landetro.objects.Settings.setIp(ip);
        String cnpj_uget = com.landetro.objects.Settings.getCnpjUget();
        String cnpj_cliente = com.landetro.objects.Settings.getCnpjCliente();
        String otp = com.landetro.objects.Settings.getOtp();
        // Example: with terminalUUID "abc", otp "0", cnpjCliente "C" and cnpjUget "U" this yields
        // "[TipoPinPad=ANDROID_USB;TipoComunicacaoExterna=GSURF.SSL;TerminalUUID=abc;GSurf.OTP=0;][ParmsClient=1=C;2=U]".
        String parms =  "[TipoPinPad=ANDROID_USB;TipoComunicacaoExterna=GSURF.SSL;" +
                "TerminalUUID="+com.landetro.objects.Settings.getTerminalUUID() +";" +
                "GSurf.OTP=" + otp +";]" +
                "[ParmsClient=1="+cnpj_cliente + ";"+
                "2="+cnpj_uget+"]";
        // A new CliSiTefI is built on each call, bound to whatever activity is current at that
        // moment.
        CliSiTefI cliSiTefI = new CliSiTefI(getCurrentActivity());
        cliSiTefI.configuraIntSiTefInterativoEx(com.landetro.objects.Settings.getIp(), com.landetro.objects.Settings.getEmpresa(), com.landetro.objects.Settings.getTerminal(),
                parms);
    }

    @ReactMethod
    public void setDeviceConfig(ReadableMap settings){
            String ip = settings.getString("ip");
            String empresa = settings.getString("empresa");
            String terminal = settings.getString("terminal");
            String terminalUUID = settings.getString("terminalUUID");
            String otp = settings.getString("otp");
            String cnpj = settings.getString("cnpj");

        // cnpjUget is the only setting left unchanged here, and the map key "cnpj" becomes
        // cnpjCliente. Settings must be written before parms is built, because parms reads
        // cnpjCliente back from Settings.
        com.landetro.objects.Settings.setIp(ip);
        com.landetro.objects.Settings.setEmpresa(empresa);
        com.landetro.objects.Settings.setTerminal(terminal);
        com.landetro.objects.Settings.setTerminalUUID(terminalUUID);
        com.landetro.objects.Settings.setOtp(otp);
        com.landetro.objects.Settings.setCnpjCliente(cnpj);
        String cnpj_uget = com.landetro.objects.Settings.getCnpjUget();
        // Same layout as in setIpServer, but the UUID and OTP come straight from the map values.
        String parms =  "[TipoPinPad=ANDROID_USB;TipoComunicacaoExterna=GSURF.SSL;" +
                "TerminalUUID="+terminalUUID +";" +
                "GSurf.OTP=" + otp +";]" +
                "[ParmsClient=1="+com.landetro.objects.Settings.getCnpjCliente() + ";"+
                "2="+cnpj_uget+"]";
        CliSiTefI cliSiTefI = new CliSiTefI(getCurrentActivity());
        cliSiTefI.configuraIntSiTefInterativoEx(com.landetro.objects.Settings.getIp(), com.landetro.objects.Settings.getEmpresa(), com.landetro.objects.Settings.getTerminal(),
                parms);

    }

    private void hideNavigationBar() {
        currentApiVersion = android.os.Build.VERSION.SDK_INT;
        // Immersive-sticky mode hides both the navigation and status bars. The layout flags keep
        // content from shifting when the bars briefly reappear.
        final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Below KitKat nothing is done and the bars stay visible.
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            // setSystemUiVisibility must run on the UI thread, so the work is posted to the
            // activity.
            currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    currentActivity.getWindow().getDecorView().setSystemUiVisibility(flags);
                    final View decorView = currentActivity.getWindow().getDecorView();

                    // Re-apply immersive mode whenever the system bars come back
                    decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {

                            // Example: a visibility of 0 means FULLSCREEN is clear and the bars
                            // are showing, so the flags are reapplied. A value with FULLSCREEN set
                            // is ignored.
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(flags);
                            }

                        }

                    });
                }
            });
        }
    }
}
