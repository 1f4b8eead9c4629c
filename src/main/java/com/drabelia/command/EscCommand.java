/*
 * Sends ESC/POS commands to a USB printer through one shared instance. connect opens a UsbPort and
 * reports the outcome to an Observer; after that, each add method builds its command bytes and
 * writes them straight away. Failed or refused writes leave as UncheckedIOException, while the
 * status query answers false instead. connect must come before any add method, because they write
 * through the port it creates.
 */
package com.drabelia.command;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;

import com.drabelia.Observer;
import com.drabelia.io.UsbPort;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ESC/POS commands for the USB printer. Each command is written to the printer as soon as it is
 * added, so the last call of a receipt leaves nothing waiting to be sent.
 */
public class EscCommand {

    private static final int WRITE_TIMEOUT = 2000;
    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;
    private static final byte DLE = 0x10;
    private static final byte EOT = 0x04;
    /** DLE EOT 2: the offline status, with the cover, paper-end and error bits. */
    private static final byte STATUS_OFFLINE = 2;
    /** The code page addSelectCodePage(3) selects, and the one addText encodes in. */
    private static final Charset CODE_PAGE_860 = Charset.forName("IBM860");

    /**
     * Shared by every getInstance caller, so the port that connect opens is the one all later
     * commands write to.
     */
    private static EscCommand instance;
    private UsbPort usbPort;

    private EscCommand() {
    }

    /**
     * synchronized so that two first calls cannot create two instances.
     */
    public static synchronized EscCommand getInstance() {
        if (instance == null) {
            instance = new EscCommand();
        }
        return instance;
    }

    /**
     * Opens the first supported USB printer; the observer gets the outcome. UsbPort tells it
     * nothing when no supported printer is attached, so here it gets fail().
     */
    public void connect(Context context, final Observer observer) throws IOException {
        // Closes the previous port so that a reconnect does not leave it open.
        if (usbPort != null) {
            usbPort.close();
        }
        // Set once UsbPort gives an outcome, or asks for a permission whose reply gives it later.
        final AtomicBoolean answered = new AtomicBoolean();
        // The wrapped context notices registerReceiver: when UsbPort registers a receiver, a
        // permission request is pending, and its reply will reach the observer later.
        usbPort = new UsbPort(new ContextWrapper(context) {
            @Override
            public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
                answered.set(true);
                return super.registerReceiver(receiver, filter);
            }
        });
        // Each callback marks answered before forwarding, so the check below sees outcomes that
        // were delivered before usbPort.connect returned.
        usbPort.connect(new Observer() {
            @Override
            public void success() {
                answered.set(true);
                observer.success();
            }

            @Override
            public void fail() {
                answered.set(true);
                observer.fail();
            }

            @Override
            public void error(Throwable e) {
                answered.set(true);
                observer.error(e);
            }

            @Override
            public void other(int flag) {
                answered.set(true);
                observer.other(flag);
            }
        });
        // Example: with no supported printer attached, UsbPort neither calls back nor registers a
        // receiver, so answered stays false and the observer gets fail().
        if (!answered.get()) {
            observer.fail();
        }
    }

    public boolean isConnected() {
        // usbPort is null until the first connect, which makes this false.
        return usbPort != null && usbPort.isConnected();
    }

    /** ESC @ */
    public void addInitializePrinter() {
        send(ESC, '@');
    }

    /** ESC t n */
    public void addSelectCodePage(byte page) {
        send(ESC, 't', page);
    }

    /**
     * ESC ! n, with the font in bit 0, emphasis in bit 3 and underline in bit 7. That command has
     * no bit for inverse or right-to-left printing.
     */
    public void addSelectPrintModes(Command.FONT font, Command.ENABLE bold, Command.ENABLE underline,
                                    Command.ENABLE inverse, Command.ENABLE right2left) {
        // Example: FONTA (0), bold OFF and underline OFF give 0 | 0<<3 | 0<<7 = 0; an underline
        // value of 1 would give 0x80. The inverse and right2left arguments are ignored.
        send(ESC, '!', font.value | bold.value << 3 | underline.value << 7);
    }

    /** ESC a n */
    public void addSelectJustification(Command.JUSTIFICATION justification) {
        send(ESC, 'a', justification.value);
    }

    /** GS ! n */
    public void addSetCharacterSize(Command.WIDTH_ZOOM width, Command.HEIGHT_ZOOM height) {
        // Width sits in the high nibble and height in the low, so OR joins them; MUL_1 for both
        // sends 0.
        send(GS, '!', width.value | height.value);
    }

    public void addText(String text) {
        // Encoded in IBM860 to match the code page that addSelectCodePage(3) selects;
        // String.getBytes replaces characters the charset cannot map with its replacement byte. No
        // line feed is added.
        write(text.getBytes(CODE_PAGE_860));
    }

    /** ESC d n */
    public void addPrintAndFeedLines(byte lines) {
        send(ESC, 'd', lines);
    }

    /**
     * DLE EOT 2. Returns true when the query was sent; the reply is taken with read.
     */
    public boolean addQueryPrinterStatus() {
        try {
            // When the printer is not connected, the && returns false without touching the port;
            // an IOException also becomes false here, unlike the other commands, which throw.
            return isConnected() && usbPort.write(new byte[]{DLE, EOT, STATUS_OFFLINE}, WRITE_TIMEOUT);
        } catch (IOException e) {
            return false;
        }
    }

    public int read(byte[] buffer, int timeout) throws IOException {
        // Passes straight to the port and returns the count it reports.
        return usbPort.read(buffer, timeout);
    }

    /**
     * Takes ints so char literals and byte fields mix in one call; each value is narrowed to its
     * low byte, so '@' is sent as 0x40.
     */
    private void send(int... command) {
        byte[] bytes = new byte[command.length];
        for (int i = 0; i < command.length; i++) {
            bytes[i] = (byte) command[i];
        }
        write(bytes);
    }

    private void write(byte[] bytes) {
        try {
            // A false return means the port did not take the bytes; it is turned into an
            // IOException so that both failures leave as one unchecked exception, and the add
            // methods need no throws clause.
            if (!usbPort.write(bytes, WRITE_TIMEOUT)) {
                throw new IOException("The printer did not take the command");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
