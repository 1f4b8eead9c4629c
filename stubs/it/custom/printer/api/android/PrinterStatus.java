/* Stand-in (work in progress). */
package it.custom.printer.api.android;
public class PrinterStatus { public boolean stsNOPAPER; public boolean stsPAPERROLLING; }
