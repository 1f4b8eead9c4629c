/*
 * Stand-in for the Custom printer library's serial connection, which no registry serves; the
 * printer is a device. It opens the in-memory printer (MemoryPrinter) for the port it is given.
 */
package it.custom.printer.api.android.connection;

import it.custom.printer.api.android.CustomException;

public class SerialConnection extends MemoryConnection {
    /** Opens the printer on the port and answers its model; -1 when no port is given. */
    @Override
    public int connect(String port) throws CustomException {
        return open(port);
    }
}
