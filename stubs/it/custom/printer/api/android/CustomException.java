/* Stand-in (work in progress). */
package it.custom.printer.api.android;
public class CustomException extends Exception {
    public CustomException(long code) { this(code, null); }
    public CustomException(long code, String text) { super(text); }
}
