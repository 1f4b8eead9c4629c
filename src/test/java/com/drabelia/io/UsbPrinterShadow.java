/*
 * Replaces UsbDeviceConnection under Robolectric so tests can put mocked printers on the
 * UsbManager and act as the printer's end. attach builds a device with one printer-class
 * interface. Claiming an interface records the connection in last. OUT transfers go to the parent
 * shadow's outgoing stream, which sent reads back, and IN transfers take the replies queued by
 * reply.
 */
package com.drabelia.io;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.*;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.IOException;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** The printer's end of a USB connection: IN transfers take the replies the test feeds. */
@Implements(UsbDeviceConnection.class)
public class UsbPrinterShadow extends ShadowUsbDeviceConnection {
    /** The last connection opened. */
    public static volatile UsbPrinterShadow last;
    /**
     * A concurrent queue, because the test adds replies while a port may read them on another
     * thread.
     */
    private final Queue<byte[]> replies = new ConcurrentLinkedQueue<>();

    public static void attach(int vendorId, int productId, boolean bulk) {
        // Uses a fixed name with permission granted; because the manager keeps devices by name,
        // repeated calls replace the previous device.
        attach("/dev/bus/usb/001/002", vendorId, productId, bulk, true);
    }

    /** A device with one printer interface, with or without its bulk IN and OUT endpoints. */
    public static UsbDevice attach(String name, int vendorId, int productId, boolean bulk, boolean permission) {
        UsbInterface intf = mock(UsbInterface.class);
        when(intf.getInterfaceClass()).thenReturn(UsbConstants.USB_CLASS_PRINTER);
        // Without bulk, getEndpointCount reports 0 while getEndpoint still answers; index 0 is the
        // IN endpoint, 1 the OUT.
        when(intf.getEndpointCount()).thenReturn(bulk ? 2 : 0);
        for (int i = 0; i < 2; i++) {
            UsbEndpoint endpoint = mock(UsbEndpoint.class);
            when(endpoint.getType()).thenReturn(UsbConstants.USB_ENDPOINT_XFER_BULK);
            when(endpoint.getDirection()).thenReturn(i == 0 ? UsbConstants.USB_DIR_IN : UsbConstants.USB_DIR_OUT);
            when(intf.getEndpoint(i)).thenReturn(endpoint);
        }
        UsbDevice device = mock(UsbDevice.class);
        when(device.getDeviceName()).thenReturn(name);
        when(device.getVendorId()).thenReturn(vendorId);
        when(device.getProductId()).thenReturn(productId);
        when(device.getInterfaceCount()).thenReturn(1);
        when(device.getInterface(0)).thenReturn(intf);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class))
                .addOrUpdateUsbDevice(device, permission);
        return device;
    }

    public void reply(int... bytes) {
        byte[] reply = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            reply[i] = (byte) bytes[i];
        // One queued entry is one IN transfer's answer.
        replies.add(reply);
    }

    /** What was sent since the last call. */
    public byte[] sent() throws IOException {
        byte[] data = new byte[1024];
        // Takes at most 1024 bytes in one read and trims the array to the count read.
        return Arrays.copyOf(data, getOutgoingDataStream().read(data));
    }

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        // Recorded on claim, not on open, so last is the connection that actually claimed its
        // interface.
        last = this;
        return super.claimInterface(intf, force);
    }

    /** IN gets the next reply, or times out (-1). */
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT)
            return super.bulkTransfer(endpoint, buffer, length, timeout);
        byte[] reply = replies.poll();
        if (reply == null)
            return -1;
        // A reply longer than the request is cut, and the rest is dropped rather than kept: 4
        // bytes read with length 2 return 2, and the other two are lost.
        int n = Math.min(length, reply.length);
        System.arraycopy(reply, 0, buffer, 0, n);
        return n;
    }
}
