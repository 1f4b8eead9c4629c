/* Stand-in (work in progress). */
package it.custom.printer.api.android.connection;
public class UsbConnection extends PrinterConnection {
    public static android.hardware.usb.UsbDevice[] enumDevices(android.content.Context c) throws it.custom.printer.api.android.CustomException { return null; } }
