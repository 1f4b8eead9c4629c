/* Stand-in (work in progress). */
package it.custom.printer.api.android.printers;
import it.custom.printer.api.android.CustomPrinter;
import it.custom.printer.api.android.connection.PrinterConnection;
public class PrinterFactory {
    public static CustomPrinter create(int id, PrinterConnection c) { return new CustomPrinter(); }
}
