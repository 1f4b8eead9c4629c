/* Stand-in (work in progress). */
package it.custom.printer.api.android;
import android.graphics.Bitmap;
public class CustomPrinter {
    public void SetMainClass(CustomAndroidAPI api) {}
    public void printText(String text, PrinterFont font) throws CustomException {}
    public void printTextLF(String text, PrinterFont font) throws CustomException {}
    public void printTextLF(String text, int a, int b, PrinterFont font) throws CustomException {}
    public void printImage(Bitmap image, int a, int b, int c) throws CustomException {}
    public void feed(int lines) throws CustomException {}
    public void cut(int mode) throws CustomException {}
    public PrinterStatus getPrinterFullStatus() throws CustomException { return new PrinterStatus(); }
}
