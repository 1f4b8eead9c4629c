/* Stand-in for the Custom printer library's USB connection (no registry serves it; the printer is a device). */
package it.custom.printer.api.android.connection;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import it.custom.printer.api.android.CustomException;

public class UsbConnection extends MemoryConnection {
    /** The devices that the UsbManager holds. */
    public static UsbDevice[] enumDevices(Context context) throws CustomException {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        return manager.getDeviceList().values().toArray(new UsbDevice[0]);
    }

    /**
     * Opens the printer under the device's name and answers its model; -1 when no device is given.
     * The in-memory printer needs neither the interface class nor the context that opening the
     * device itself would take.
     */
    @Override
    public int connect(int interfaceClass, UsbDevice dev, Context cx) throws CustomException {
        return open(dev == null ? null : dev.getDeviceName());
    }
}
