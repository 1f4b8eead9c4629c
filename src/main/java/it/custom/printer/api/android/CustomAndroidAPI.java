/*
 * Gives the entry point for reaching a printer. The static methods list Bluetooth, Ethernet and
 * USB devices and switch logging by delegating to the connection classes and Logger. Each instance
 * holds at most one PrinterConnection in driver. Every getPrinterDriver method follows the same
 * steps: it closes any earlier connection, builds the connection for its transport and calls
 * connect. A result of -1 means no printer answered, so it closes the connection and throws code
 * 8. Any other result goes with the open connection to PrinterFactory.create, and the printer is
 * linked back to this object. SetVariable stores two flags in static fields of CommandResolver.
 */
package it.custom.printer.api.android;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;

import it.custom.printer.api.android.connection.BluetoothConnection;
import it.custom.printer.api.android.connection.EthernetConnection;
import it.custom.printer.api.android.connection.PrinterConnection;
import it.custom.printer.api.android.connection.SerialConnection;
import it.custom.printer.api.android.connection.UsbConnection;
import it.custom.printer.api.android.logging.Logger;
import it.custom.printer.api.android.utils.CommandResolver;
import it.custom.printer.api.android.printers.PrinterFactory;

public class CustomAndroidAPI {

    private static final String version = "2.81";

    private PrinterConnection driver = null;

    private CommandResolver variableResolver = new CommandResolver();

    /**
     * This toggles the shared Logger, so it affects every instance of the API.
     */
    public static void EnableLogAPI(boolean enable) {
        Logger.setEnabled(enable);
    }

    public static BluetoothDevice[] EnumBluetoothDevices() throws CustomException {
        return BluetoothConnection.enumDevices();
    }

    public static String[] EnumEthernetDevices(int timeout, Context context) throws CustomException {
        return EthernetConnection.enumDevices(timeout, context);
    }

    public static UsbDevice[] EnumUsbDevices(Context context) throws CustomException {
        return UsbConnection.enumDevices(context);
    }

    public static String getAPIVersion() {
        return version;
    }

    public CustomAndroidAPI() {}

    public Object GetVariable(String variableName) throws CustomException {
        Logger.error("Parameter not ok Error");
        // Every name is rejected: this always logs and throws code 2.
        throw new CustomException(2L);
    }

    public Boolean SetVariable(String variableName,Object value) throws CustomException {
        CommandResolver.Command2 command = variableResolver.resolve(variableName);
        try {
            // A null command, or a value that is not a Boolean, throws inside the try and ends as
            // CustomException 2. Names that resolve to any other command fall through and return
            // false.
            switch (command) {
                case PRINT_IMAGE_SYNC: {
                    // The flag is a static field, so it changes behaviour for all instances and
                    // printers, not just this one.
                    CommandResolver.printImageSync = (Boolean)value;
                    Logger.log(variableName + " Set OK!");
                    return true;
                }
                case PRINT_BARCODE_SYNC: {
                    CommandResolver.printBarcodeSync = (Boolean)value;
                    Logger.log(variableName + " Set OK!");
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.error("Parameter not ok Error");
            throw new CustomException(2L);
        }

        return false;
    }

    public CustomPrinter getPrinterDriverBT(BluetoothDevice dev) throws CustomException {
        int res;

        if (dev == null) {
            throw new CustomException(2L);
        }

        // An earlier connection is closed first, so this object never holds two open connections.
        if(driver != null) {
            driver.close();
            driver = null;
        }

        try {
            driver = new BluetoothConnection();

            res = driver.connect(dev);

            if (res == -1) {
                Logger.error("No printer Answer");

                if (driver != null) {
                    driver.close();
                    driver = null;
                    throw new CustomException(8L);
                }
            }

            // Any connect result other than -1 reaches PrinterFactory.create together with the
            // open connection.
            CustomPrinter printer = PrinterFactory.create(res, driver);
            // The printer gets a reference back to this API object.
            printer.SetMainClass(this);
            return printer;
        }
        catch (Exception e) {
            // Every failure in the try lands here, including the code 8 thrown just above and any
            // factory error. The connection is closed and the thread pauses 30 ms. The caller
            // always receives code 8, whatever the original cause was.
            if (driver != null) {
                driver.close();
                driver = null;
            }

            try {
                Thread.sleep(30L);
            } catch (Exception e1) {}

            if (driver != null) {
                driver.close();
                driver = null;
            }

            throw new CustomException(8L);
        }
    }

    public CustomPrinter getPrinterDriverCOM(String port) throws CustomException {

        int res;

        if(driver != null) {
            driver.close();
            driver = null;
        }


        // Unlike the Bluetooth path, there is no try here. An exception from connect reaches the
        // caller unchanged and leaves driver set to this new connection.
        driver = new SerialConnection();

        res = driver.connect(port);

        if (res == -1) {

            Logger.error("No printer Answer");

            if(driver != null) {
                driver.close();
                driver  = null;
            }


            throw new CustomException(8L);
        }

        CustomPrinter printer = PrinterFactory.create(res, driver);
        printer.SetMainClass(this);
        return printer;
    }

    public CustomPrinter getPrinterDriverETH(String IPaddress) 	throws CustomException {
        // When no port is given, the connection uses port 9100.
        return this.getPrinterDriverETH(IPaddress, 9100);
    }

    public CustomPrinter getPrinterDriverETH(String IPaddress, int port) throws CustomException {

        int res;

        if(driver != null) {
            driver.close();
            driver = null;
        }

        driver = new EthernetConnection();

        res = driver.connect(IPaddress, port);

        if (res == -1) {

            Logger.error("No printer Answer");

            if(driver != null) {
                driver.close();
                driver  = null;
            }

            throw new CustomException(8L);
        }

        CustomPrinter printer = PrinterFactory.create(res, driver);
        printer.SetMainClass(this);
        return printer;

    }

    public CustomPrinter getPrinterDriverUSB(UsbDevice dev, Context cx) throws CustomException {

        int res;

        if(driver != null) {
            driver.close();
            driver = null;
        }

        driver = new UsbConnection();

        res = driver.connect(7, dev, cx);

        if (res == -1) {

            Logger.error("No printer Answer");

            if(driver != null) {
                driver.close();
                driver  = null;
            }

            throw new CustomException(8L);
        }

        CustomPrinter printer = PrinterFactory.create(res, driver);
        printer.SetMainClass(this);
        return printer;
    }

}
