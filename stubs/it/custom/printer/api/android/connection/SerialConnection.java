/*
 * Stand-in for the Custom printer library's serial connection, which no registry serves; the
 * printer is a device. It opens the in-memory printer (MemoryPrinter) for the port it is given.
 */
package it.custom.printer.api.android.connection;

import it.custom.printer.api.android.CustomException;

public class SerialConnection extends PrinterConnection {
    private MemoryPrinter printer;

    /** Opens the printer on the port and answers its model; -1 when no port is given. */
    @Override
    public int connect(String port) throws CustomException {
        if (port == null)
            return -1;
        printer = MemoryPrinter.open(port);
        return MemoryPrinter.MODEL;
    }

    /** Sends the data to the printer, whose reply goes into the buffer that readBytes reads. */
    @Override
    public synchronized void writeData(byte[] data) throws CustomException {
        printer.receive(data, buffer);
    }

    @Override
    public void close() {
        printer = null;
        closed = true;
    }
}
