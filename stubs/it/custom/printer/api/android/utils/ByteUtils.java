/* Stand-in for the Custom printer library (no registry serves it): its byte helper. */
package it.custom.printer.api.android.utils;

public class ByteUtils {

    /** The byte's value read as 0 to 255. */
    public static int toUnsigned(byte b) {
        return b & 0xFF;
    }
}
