/* Stand-in for the Custom printer library (no registry serves it): its exception. */
package it.custom.printer.api.android;

/**
 * An error of the printer API: a code (2 wrong parameter, 4 read timeout, 8 no printer answer)
 * and an optional text.
 */
public class CustomException extends Exception {
    private final long code;

    public CustomException(long code) {
        this(code, null);
    }

    public CustomException(long code, String text) {
        super(text);
        this.code = code;
    }

    /**
     * "Error <code>", followed by the text when there is one.
     */
    @Override
    public String getMessage() {
        String text = super.getMessage();
        return text == null ? "Error " + code : "Error " + code + ": " + text;
    }
}
