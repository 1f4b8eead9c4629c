/* Stand-in for the Custom printer library's serial connection (no registry serves it; the printer is a device). */
package it.custom.printer.api.android.connection;

import it.custom.printer.api.android.CustomException;

public class SerialConnection extends MemoryConnection {
    /** Opens the printer on the port and answers its model; -1 when no port is given. */
    @Override
    public int connect(String port) throws CustomException {
        return open(port);
    }
}
