package com.drabelia.io;

import static org.junit.Assert.*;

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
}
