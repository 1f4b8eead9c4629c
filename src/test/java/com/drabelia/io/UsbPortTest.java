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

    @Test
    public void connectsToASupportedPrinterThenWritesReadsAndCloses() throws Exception {
        UsbPort port = new UsbPort(RuntimeEnvironment.getApplication());
        assertEquals(-1, port.connect());
        UsbPrinterShadow.attach(0x1234, 0x0055, true);
        assertEquals(-2, port.connect());
        UsbPrinterShadow.attach(0x0471, 0x0055, false);
        assertEquals(-1, port.connect());
        UsbPrinterShadow.attach(0x0471, 0x0055, true);
        assertEquals(-1, port.connect(0x0055, 0x0472));
        assertEquals(2, port.connect(0x0055, 0x0471));
        assertEquals(2, port.connect());

        assertTrue(port.write(new byte[]{1, 2, 3}, 100));
        assertArrayEquals(new byte[]{1, 2, 3}, UsbPrinterShadow.last.sent());
        UsbPrinterShadow.last.reply(0x12, 0x34);
        byte[] reply = new byte[4];
        assertEquals(2, port.read(reply, 100));
        assertArrayEquals(new byte[]{0x12, 0x34, 0, 0}, reply);

        assertEquals(1, port.close());
        assertFalse(port.isConnected());
        assertFalse(port.write(new byte[]{1}, 100));
        assertEquals(-1, port.close());
    }

    @Test
    public void rangesExactRepliesDeviceOrderAndReconnects() throws Exception {
        UsbPort port = new UsbPort(RuntimeEnvironment.getApplication());
        UsbPrinterShadow.attach("/dev/bus/usb/001/006", 0x1234, 0x0055, true, true);
        UsbPrinterShadow.attach(0x0471, 0x0055, true);
        // The supported printer is found behind an unsupported device.
        assertEquals(2, port.connect());

        assertTrue(port.write(new byte[]{9, 1, 2, 3, 9}, 1, 3, 100));
        assertArrayEquals(new byte[]{1, 2, 3}, UsbPrinterShadow.last.sent());
        UsbPrinterShadow.last.reply(5, 6, 7, 8);
        byte[] full = new byte[4];
        assertEquals(4, port.read(full, 100));
        assertArrayEquals(new byte[]{5, 6, 7, 8}, full);

        // A printer without bulk endpoints does not inherit the last one's.
        UsbPrinterShadow.attach(0x6868, 0x0200, false);
        assertEquals(-1, port.connect(0x0200, 0x6868));
        assertFalse(port.isConnected());
    }

    @Test
    public void aPermissionReplyAnswersOnlyTheConnectThatAskedForIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UsbPort port = new UsbPort(app);
        UsbDevice first = UsbPrinterShadow.attach("/dev/bus/usb/001/002", 0x0471, 0x0055, true, false);
        Observer observer = mock(Observer.class);
        port.connect(observer);
        permission(app, first);
        verify(observer).success();

        UsbDevice second = UsbPrinterShadow.attach("/dev/bus/usb/001/003", 0x6868, 0x0200, true, false);
        FutureTask<Integer> blocking = new FutureTask<>(() -> port.connect(0x0200, 0x6868));
        new Thread(blocking).start();
        Intent reply = new Intent("com.android.example.USB_PERMISSION");
        for (int i = 0; i < 1000 && !shadowOf(app).hasReceiverForIntent(reply); i++)
            Thread.sleep(5);
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(second, true);
        // Sent again until taken: the connect may not be waiting yet when its receiver is registered.
        for (int i = 0; i < 100 && !blocking.isDone(); i++) {
            permission(app, second);
            Thread.sleep(20);
        }
        assertEquals(2, (int) blocking.get(5, TimeUnit.SECONDS));
        verify(observer).success();
    }

    private static void permission(Application app, UsbDevice device) {
        app.sendBroadcast(new Intent("com.android.example.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
