/* Stand-in (work in progress). */
package it.custom.printer.api.android;
public class PrinterFont {
    public void setCharHeight(int v) throws CustomException {}
    public void setCharWidth(int v) throws CustomException {}
    public void setEmphasized(boolean v) {}
    public void setItalic(boolean v) {}
    public void setUnderline(boolean v) {}
    public void setJustification(int v) throws CustomException {}
    public void setInternationalCharSet(int v) throws CustomException {}
}
