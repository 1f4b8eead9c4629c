/* Stand-in for the Custom printer library (no registry serves it): its printer factory. */
package it.custom.printer.api.android.printers;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.CustomPrinter;
import it.custom.printer.api.android.connection.MemoryPrinter;
import it.custom.printer.api.android.connection.PrinterConnection;

public class PrinterFactory {

    /**
     * The driver for the model that the connection answered. The stand-in knows one model, the
     * in-memory printer's; any other is refused with code 8.
     */
    public static CustomPrinter create(int model, PrinterConnection connection) throws CustomException {
        if (model != MemoryPrinter.MODEL)
            throw new CustomException(8L, "Unknown printer model " + model);
        return new CustomPrinter(connection);
    }
}
