/* Stand-in for the Custom printer library (no registry serves it): its printer driver, the members used. */
package it.custom.printer.api.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import it.custom.printer.api.android.connection.PrinterConnection;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A printer reached through a connection. Text goes as ISO-8859-1 after its font; images as
 * 1-bit raster. Commands: GS ! size, ESC E bold, ESC 4 italic, ESC - underline, ESC a
 * justification, ESC R char set, GS L left margin, GS W print width (0 = whole paper), LF,
 * ESC d feed, GS V cut, GS v 0 raster image, DLE EOT status request (answered by one byte:
 * 0x01 no paper, 0x02 paper rolling).
 */
public class CustomPrinter {
    private static final int ESC = 0x1B;
    private static final int GS = 0x1D;
    private static final int DLE = 0x10;
    private static final int EOT = 0x04;
    private static final int LF = 0x0A;
    /** The one scaling that the stand-in knows: to the given width, height in proportion. */
    private static final int SCALE_TO_WIDTH = 2;

    private final PrinterConnection connection;
    private CustomAndroidAPI mainClass;

    public CustomPrinter(PrinterConnection connection) {
        this.connection = connection;
    }

    /** Keeps the API object that made this printer. */
    public void SetMainClass(CustomAndroidAPI mainClass) {
        this.mainClass = mainClass;
    }

    /** Prints the text in the font over the whole width; the line ends at its next LF. */
    public void printText(String text, PrinterFont font) throws CustomException {
        send(text(0, 0, font, text));
    }

    /** Prints the text in the font over the whole width, and ends the line. */
    public void printTextLF(String text, PrinterFont font) throws CustomException {
        printTextLF(text, 0, 0, font);
    }

    /** Prints the text in the font from leftMargin dots, within width dots, and ends the line. */
    public void printTextLF(String text, int leftMargin, int width, PrinterFont font) throws CustomException {
        ByteArrayOutputStream out = text(leftMargin, width, font, text);
        out.write(LF);
        send(out);
    }

    /**
     * Prints the image scaled to width dots (height in proportion), centred when leftMargin is -1,
     * else from leftMargin dots. Dark opaque pixels print black.
     */
    public void printImage(Bitmap image, int leftMargin, int scale, int width) throws CustomException {
        if (scale != SCALE_TO_WIDTH)
            throw new CustomException(2L, "Scale not supported: " + scale);
        int height = Math.max(1, Math.round((float) image.getHeight() * width / image.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(image, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        int rowBytes = (width + 7) / 8;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ESC);
        out.write('a');
        out.write(leftMargin == -1 ? 1 : 0);
        area(out, Math.max(leftMargin, 0), 0);
        out.write(GS);
        out.write('v');
        out.write('0');
        out.write(0);
        word(out, rowBytes);
        word(out, height);
        for (int y = 0; y < height; y++) {
            byte[] row = new byte[rowBytes];
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                int luminance = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
                if (Color.alpha(p) >= 128 && luminance < 128)
                    row[x / 8] |= (byte) (0x80 >> (x % 8));
            }
            out.write(row, 0, rowBytes);
        }
        send(out);
    }

    /** Prints what is pending and feeds lines (0 to 255) of paper. */
    public void feed(int lines) throws CustomException {
        if (lines < 0 || lines > 255)
            throw new CustomException(2L, "Feed out of range: " + lines);
        send(new byte[]{ESC, 'd', (byte) lines});
    }

    /** Prints what is pending and cuts the paper: 0 full cut, 1 partial cut. */
    public void cut(int mode) throws CustomException {
        if (mode != 0 && mode != 1)
            throw new CustomException(2L, "Cut mode out of range: " + mode);
        send(new byte[]{GS, 'V', (byte) mode});
    }

    /** Asks the printer for its status and decodes the byte it answers. */
    public PrinterStatus getPrinterFullStatus() throws CustomException {
        connection.clearBuffer();
        send(new byte[]{DLE, EOT, 20});
        byte reply = connection.readBytes(1)[0];
        PrinterStatus status = new PrinterStatus();
        status.stsNOPAPER = (reply & 0x01) != 0;
        status.stsPAPERROLLING = (reply & 0x02) != 0;
        return status;
    }

    /** The print area, the font's commands and the text. */
    private static ByteArrayOutputStream text(int leftMargin, int width, PrinterFont font, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        area(out, leftMargin, width);
        byte[] commands = {
                GS, '!', (byte) (font.charWidth << 4 | font.charHeight),
                ESC, 'E', (byte) (font.emphasized ? 1 : 0),
                ESC, '4', (byte) (font.italic ? 1 : 0),
                ESC, '-', (byte) (font.underline ? 1 : 0),
                ESC, 'a', (byte) font.justification,
                ESC, 'R', (byte) font.internationalCharSet};
        out.write(commands, 0, commands.length);
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
        return out;
    }

    private static void area(ByteArrayOutputStream out, int leftMargin, int width) {
        out.write(GS);
        out.write('L');
        word(out, leftMargin);
        out.write(GS);
        out.write('W');
        word(out, width);
    }

    /** A 16-bit value, low byte first. */
    private static void word(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        out.write(value >> 8 & 0xFF);
    }

    private void send(ByteArrayOutputStream out) throws CustomException {
        send(out.toByteArray());
    }

    private void send(byte[] data) throws CustomException {
        connection.writeData(data);
    }
}
