/* Stand-in (work in progress). */
package it.custom.printer.api.android.connection;
public class EthernetConnection extends PrinterConnection {
    public static String[] enumDevices(int t, android.content.Context c) throws it.custom.printer.api.android.CustomException { return null; } }
