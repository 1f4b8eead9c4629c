/* Stand-in for the Custom printer library (no registry serves it): its font settings. */
package it.custom.printer.api.android;

/**
 * Text attributes that CustomPrinter sends before the text. A setter given a value out of its
 * range throws CustomException (code 2) and keeps the old value.
 */
public class PrinterFont {
    /** Height and width as a multiple of the normal size, less one: 0 to 7. */
    int charHeight;
    int charWidth;
    boolean emphasized;
    boolean italic;
    boolean underline;
    /** 0 left, 1 centre, 2 right. */
    int justification;
    /** The international character set, 0 to 15. */
    int internationalCharSet;

    public void setCharHeight(int height) throws CustomException {
        charHeight = inRange("Char height", height, 7);
    }

    public void setCharWidth(int width) throws CustomException {
        charWidth = inRange("Char width", width, 7);
    }

    public void setEmphasized(boolean emphasized) {
        this.emphasized = emphasized;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public void setJustification(int justification) throws CustomException {
        this.justification = inRange("Justification", justification, 2);
    }

    public void setInternationalCharSet(int charSet) throws CustomException {
        internationalCharSet = inRange("International char set", charSet, 15);
    }

    private static int inRange(String name, int value, int max) throws CustomException {
        if (value < 0 || value > max)
            throw new CustomException(2L, name + " out of range: " + value);
        return value;
    }
}
