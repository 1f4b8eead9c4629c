/* Stand-in (work in progress). */
package it.custom.printer.api.android.connection;
public class SerialConnection extends PrinterConnection {
}
