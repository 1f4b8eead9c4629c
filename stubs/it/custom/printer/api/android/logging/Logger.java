/* Stand-in (work in progress). */
package it.custom.printer.api.android.logging;
public class Logger {
    public static void setEnabled(boolean e) {}
    public static void log(String m) {}
    public static void error(String m) {}
}
