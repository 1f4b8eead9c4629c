/* Stand-in: what the Custom printer library's connections share, opening the in-memory printer at an address. */
package it.custom.printer.api.android.connection;

import it.custom.printer.api.android.CustomException;

abstract class MemoryConnection extends PrinterConnection {
    private MemoryPrinter printer;

    /** Opens the printer at the address and answers its model; -1 when there is no address. */
    int open(String address) {
        if (address == null)
            return -1;
        printer = MemoryPrinter.open(address);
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
