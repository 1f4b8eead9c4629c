/* Stand-in (work in progress). */
package it.custom.printer.api.android.connection;
public class BluetoothConnection extends PrinterConnection {
    public static android.bluetooth.BluetoothDevice[] enumDevices() throws it.custom.printer.api.android.CustomException { return null; } }
