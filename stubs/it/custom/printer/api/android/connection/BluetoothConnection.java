/* Stand-in for the Custom printer library's Bluetooth connection (no registry serves it; the printer is a device). */
package it.custom.printer.api.android.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import it.custom.printer.api.android.CustomException;

public class BluetoothConnection extends MemoryConnection {
    /** The devices bonded to the default adapter. */
    public static BluetoothDevice[] enumDevices() throws CustomException {
        return BluetoothAdapter.getDefaultAdapter().getBondedDevices().toArray(new BluetoothDevice[0]);
    }

    /** Opens the printer at the device's address and answers its model; -1 when no device is given. */
    @Override
    public int connect(BluetoothDevice dev) throws CustomException {
        return open(dev == null ? null : dev.getAddress());
    }
}
