/* Stand-in for the Custom printer (a device) that the connections reach: one in memory per address. */
package it.custom.printer.api.android.connection;

import android.os.SystemClock;

import it.custom.printer.api.android.CustomException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Takes the commands that CustomPrinter sends (see there), keeps what it printed, and answers a
 * status request with one byte in the connection's buffer. The paper moves at PAPER_SPEED while
 * lines, feeds and images come out, and it reports rolling until they are done.
 */
public class MemoryPrinter {
    /** The model that a connection answers when it opens a printer. */
    public static final int MODEL = 1;
    private static final int ESC = 0x1B;
    private static final int GS = 0x1D;
    private static final int DLE = 0x10;
    private static final int LF = 0x0A;
    /** Height of a line of normal text, with its spacing, in dots. */
    private static final int LINE_DOTS = 30;
    /** Dots of paper per second. */
    private static final int PAPER_SPEED = 1200;

    private static final Map<String, MemoryPrinter> printers = new HashMap<>();

    /**
     * What was printed, in order: "text <font>: <run>" (font as h<height> w<width>, bold, italic,
     * underline, j<justification> c<char set>, and L<margin> W<width> when not the whole paper),
     * "image <width>x<height>" in dots, "feed <lines>", "cut full" or "cut partial".
     */
    public final List<String> printed = new ArrayList<>();
    /** Whether paper is loaded. Without it nothing is printed, and the status says so. */
    public boolean paper = true;

    private final StringBuilder run = new StringBuilder();
    private int height, width, justification, charSet, leftMargin, printWidth;
    private boolean bold, italic, underline, lineOpen;
    private long rollingUntil;

    /** The printer at the address, made when it is first opened. */
    static synchronized MemoryPrinter open(String address) {
        return printers.computeIfAbsent(address, a -> new MemoryPrinter());
    }

    /** The printer opened at the address, or null. */
    public static synchronized MemoryPrinter at(String address) {
        return printers.get(address);
    }

    /** Carries out the commands in data; a status reply goes into reply. */
    synchronized void receive(byte[] data, Vector<Byte> reply) throws CustomException {
        int i = 0;
        while (i < data.length) {
            int b = data[i++] & 0xFF;
            if (b == LF) {
                endLine();
            } else if (b == ESC || b == GS || b == DLE) {
                int command = data[i++];
                int n = data[i++] & 0xFF;
                // A change of font or area ends the run of text before it
                if (b != DLE)
                    endRun();
                switch (b << 8 | command) {
                    case GS << 8 | '!': width = n >> 4; height = n & 0x0F; break;
                    case ESC << 8 | 'E': bold = n != 0; break;
                    case ESC << 8 | '4': italic = n != 0; break;
                    case ESC << 8 | '-': underline = n != 0; break;
                    case ESC << 8 | 'a': justification = n; break;
                    case ESC << 8 | 'R': charSet = n; break;
                    case GS << 8 | 'L': leftMargin = n | (data[i++] & 0xFF) << 8; break;
                    case GS << 8 | 'W': printWidth = n | (data[i++] & 0xFF) << 8; break;
                    case ESC << 8 | 'd':
                        endPendingLine();
                        print("feed " + n, n * LINE_DOTS);
                        break;
                    case GS << 8 | 'V':
                        endPendingLine();
                        print(n == 0 ? "cut full" : "cut partial", 0);
                        break;
                    case GS << 8 | 'v':
                        // GS v 0 m xL xH yL yH: n was the '0', m (the size mode) is 0
                        int rowBytes = (data[i + 1] & 0xFF) | (data[i + 2] & 0xFF) << 8;
                        int rows = (data[i + 3] & 0xFF) | (data[i + 4] & 0xFF) << 8;
                        i += 5 + rowBytes * rows;
                        endPendingLine();
                        print("image " + rowBytes * 8 + "x" + rows, rows);
                        break;
                    case DLE << 8 | 4:
                        boolean rolling = SystemClock.uptimeMillis() < rollingUntil;
                        reply.add((byte) ((paper ? 0 : 0x01) | (rolling ? 0x02 : 0)));
                        break;
                    default:
                        throw new CustomException(2L, "Unknown command " + b + " " + command);
                }
            } else {
                run.append((char) b);
                lineOpen = true;
            }
        }
    }

    /** Records the text pending in the current font. */
    private void endRun() {
        if (run.length() > 0) {
            String font = "h" + height + " w" + width + (bold ? " bold" : "") + (italic ? " italic" : "")
                    + (underline ? " underline" : "") + " j" + justification + " c" + charSet
                    + (leftMargin != 0 || printWidth != 0 ? " L" + leftMargin + " W" + printWidth : "");
            print("text " + font + ": " + run, 0);
            run.setLength(0);
        }
    }

    /** Ends the line: its text is recorded and the paper moves a line of the current height. */
    private void endLine() {
        endRun();
        print(null, LINE_DOTS * (height + 1));
        lineOpen = false;
    }

    /** Ends a line that has text, as a feed, cut or image does. */
    private void endPendingLine() {
        if (lineOpen)
            endLine();
    }

    /** Records what was printed (when there is something to record) and moves the paper for it. */
    private void print(String what, int dots) {
        if (paper) {
            if (what != null)
                printed.add(what);
            rollingUntil = Math.max(rollingUntil, SystemClock.uptimeMillis()) + dots * 1000L / PAPER_SPEED;
        }
    }
}
