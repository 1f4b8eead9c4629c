/* Stand-in for the Custom printer library (no registry serves it): its status. */
package it.custom.printer.api.android;

/**
 * The printer's state, as CustomPrinter.getPrinterFullStatus decodes it from the status reply.
 */
public class PrinterStatus {
    /** The paper has run out. */
    public boolean stsNOPAPER;
    /** The paper is still moving: the printer has not finished printing, feeding or cutting. */
    public boolean stsPAPERROLLING;
}
