/*
 * Keeps the terminal configuration in static fields, so a single set of values is shared by the
 * whole process and lost when the process ends. Until a setter runs, the getters return the
 * initial values below. Device reads and writes these values and builds the CliSiTefI parameters
 * from them.
 */
package com.landetro.objects;

public class Settings {
    private static String ip = "192.168.100.102";
    private static String empresa = "00000000";
    private static String terminal = "SE000001";
    /**
     * Empty until set; it fills the TerminalUUID entry of the parameter string.
     */
    private static String terminalUUID = "";
    private static String otp = "0";
    private static  String cnpjUget = "11222333000181";
    private static String cnpjCliente = "44555666000102";

    public static String getIp() {
        return ip;
    }

    public static void setIp(String ip) {
        Settings.ip = ip;
    }

    public static String getEmpresa() {
        return empresa;
    }

    public static void setEmpresa(String empresa) {
        Settings.empresa = empresa;
    }

    public static String getTerminal() {
        return terminal;
    }

    public static void setTerminal(String terminal) {
        Settings.terminal = terminal;
    }
        /**
         * Device.setDeviceConfig never sets this field; only this setter changes it.
         */
        public static String getCnpjUget() { return cnpjUget; }
    public static void setCnpjUget(String cnpj) { Settings.cnpjUget = cnpj; }

    public static String getCnpjCliente() { return cnpjCliente; }
    public static void setCnpjCliente(String cnpj) { Settings.cnpjCliente = cnpj; }

    public static String getOtp() { return otp; }
    public static void setOtp(String otp) { Settings.otp = otp; }

    public static String getTerminalUUID() {
        return terminalUUID;
    }

    public static void setTerminalUUID(String terminalUUID) {
        Settings.terminalUUID = terminalUUID;
    }
}
