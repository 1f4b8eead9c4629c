/* Stand-in (work in progress). */
package it.custom.printer.api.android.utils;
public class ByteUtils { public static int toUnsigned(byte b) { return b & 0xFF; } }
