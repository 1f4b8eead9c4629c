/* Stand-in (work in progress). */
package it.custom.printer.api.android.utils;
public class CommandResolver {
    public static boolean printImageSync;
    public static boolean printBarcodeSync;
    public enum Command2 { PRINT_IMAGE_SYNC, PRINT_BARCODE_SYNC }
    public Command2 resolve(String name) { return null; }
}
