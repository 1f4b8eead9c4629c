/* Stand-in for the Custom printer library (no registry serves it): its variable names. */
package it.custom.printer.api.android.utils;

/**
 * The API's variables (CustomAndroidAPI.SetVariable) and their values.
 */
public class CommandResolver {
    /** Whether images are printed synchronously. */
    public static boolean printImageSync;
    /** Whether barcodes are printed synchronously. */
    public static boolean printBarcodeSync;

    public enum Command2 { PRINT_IMAGE_SYNC, PRINT_BARCODE_SYNC }

    /** The variable with this name, or null for an unknown name. */
    public Command2 resolve(String name) {
        for (Command2 command : Command2.values()) {
            if (command.name().equals(name))
                return command;
        }
        return null;
    }
}
