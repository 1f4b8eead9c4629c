/*
 * Tests UsbPort against printers that UsbPrinterShadow puts on the UsbManager. The first test
 * walks connect's return codes, slice writes, short and full reads, and close. The second checks
 * that a permission broadcast answers only the connect that asked for it, with a blocking connect
 * running on another thread.
 */
package com.drabelia.io;

import static org.junit.Assert.*;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.drabelia.Observer;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbPrinterShadow.class)
public class UsbPortTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final UsbPort port = new UsbPort(app);

    @Test
    public void connectsToASupportedPrinterThenWritesReadsAndCloses() throws Exception {
        // Nothing attached yet: -1.
        assertEquals(-1, port.connect());
        UsbPrinterShadow.attach(0x1234, 0x0055, true);
        // A printer from vendor 0x1234 with bulk endpoints gives -2, which is kept apart from not
        // found.
        assertEquals(-2, port.connect());
        UsbPrinterShadow.attach(0x0471, 0x0055, false);
        // The default name replaces the previous device, so only a supported printer without bulk
        // endpoints is left: -1.
        assertEquals(-1, port.connect());
        // The supported printer is found behind an unsupported device.
        UsbPrinterShadow.attach("/dev/bus/usb/001/006", 0x1234, 0x0055, true, true);
        UsbPrinterShadow.attach(0x0471, 0x0055, true);
        // The arguments are product then vendor, so vendor 0x0472 matches nothing: -1.
        assertEquals(-1, port.connect(0x0055, 0x0472));
        // Success is 2, whether the device is named or searched for.
        assertEquals(2, port.connect(0x0055, 0x0471));
        assertEquals(2, port.connect());

        // Offset 1 and length 3 send only the middle three bytes.
        assertTrue(port.write(new byte[]{9, 1, 2, 3, 9}, 1, 3, 100));
        assertArrayEquals(new byte[]{1, 2, 3}, UsbPrinterShadow.last.sent());
        UsbPrinterShadow.last.reply(0x12, 0x34);
        byte[] reply = new byte[4];
        // A two-byte reply into a four-byte buffer returns 2 and leaves the rest zero.
        assertEquals(2, port.read(reply, 100));
        assertArrayEquals(new byte[]{0x12, 0x34, 0, 0}, reply);
        UsbPrinterShadow.last.reply(5, 6, 7, 8);
        assertEquals(4, port.read(reply, 100));
        assertArrayEquals(new byte[]{5, 6, 7, 8}, reply);

        // close returns 1 when the port was open and -1 when it was already closed; a closed port
        // refuses writes.
        assertEquals(1, port.close());
        assertFalse(port.write(new byte[]{1}, 100));
        assertEquals(-1, port.close());
        // A printer without bulk endpoints does not inherit the last one's.
        UsbPrinterShadow.attach(0x6868, 0x0200, false);
        // The same device name replaces the printer, and connect must not reuse the closed
        // connection's endpoints.
        assertEquals(-1, port.connect(0x0200, 0x6868));
        assertFalse(port.isConnected());
    }

    @Test
    public void aPermissionReplyAnswersOnlyTheConnectThatAskedForIt() throws Exception {
        // Permission is not granted, so connect must ask for it and get its answer from the
        // broadcast.
        UsbDevice first = UsbPrinterShadow.attach("/dev/bus/usb/001/002", 0x0471, 0x0055, true, false);
        Observer observer = mock(Observer.class);
        port.connect(observer);
        permission(first);
        // verify defaults to times(1): exactly one success.
        verify(observer).success();

        UsbDevice second = UsbPrinterShadow.attach("/dev/bus/usb/001/003", 0x6868, 0x0200, true, false);
        // Run on its own thread because this connect waits for the permission reply before
        // returning.
        FutureTask<Integer> blocking = new FutureTask<>(() -> port.connect(0x0200, 0x6868));
        new Thread(blocking).start();
        Intent reply = new Intent("com.android.example.USB_PERMISSION");
        // Waits, up to 1000 rounds of 5 ms, until a receiver for the reply is registered, meaning
        // the request is pending.
        for (int i = 0; i < 1000 && !shadowOf(app).hasReceiverForIntent(reply); i++)
            Thread.sleep(5);
        // The permission is granted in the manager before the broadcast says so.
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(second, true);
        // Sent until taken: the connect may not be waiting yet.
        for (int i = 0; i < 100 && !blocking.isDone(); i++) {
            permission(second);
            Thread.sleep(20);
        }
        assertEquals(2, (int) blocking.get(5, TimeUnit.SECONDS));
        // Still exactly one success: the second reply did not reach the first connect's observer.
        verify(observer).success();
    }

    private void permission(UsbDevice device) {
        app.sendBroadcast(new Intent("com.android.example.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // The receivers run on the main looper, so idling it delivers the broadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
