package com.drabelia.io;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
    /** The connection that last claimed an interface. */
    public static volatile UsbPrinterShadow last;
    private final Queue<byte[]> replies = new ConcurrentLinkedQueue<>();

    /** Attaches a device with one class-7 interface, with or without its bulk IN and OUT endpoints. */
    public static void attach(int vendorId, int productId, boolean bulk) {
        attach("/dev/bus/usb/001/002", vendorId, productId, bulk, true);
    }

    /** Attaches a device under that name, with or without the permission to open it. */
    public static UsbDevice attach(String name, int vendorId, int productId, boolean bulk, boolean permission) {
        UsbEndpoint in = endpoint(UsbConstants.USB_DIR_IN), out = endpoint(UsbConstants.USB_DIR_OUT);
        UsbInterface intf = mock(UsbInterface.class);
        when(intf.getInterfaceClass()).thenReturn(7);
        when(intf.getEndpointCount()).thenReturn(bulk ? 2 : 0);
        when(intf.getEndpoint(0)).thenReturn(in);
        when(intf.getEndpoint(1)).thenReturn(out);
        UsbDevice device = mock(UsbDevice.class);
        when(device.getDeviceName()).thenReturn(name);
        when(device.getVendorId()).thenReturn(vendorId);
        when(device.getProductId()).thenReturn(productId);
        when(device.getInterfaceCount()).thenReturn(1);
        when(device.getInterface(0)).thenReturn(intf);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permission);
        return device;
    }

    private static UsbEndpoint endpoint(int direction) {
        UsbEndpoint endpoint = mock(UsbEndpoint.class);
        when(endpoint.getType()).thenReturn(UsbConstants.USB_ENDPOINT_XFER_BULK);
        when(endpoint.getDirection()).thenReturn(direction);
        return endpoint;
    }

    /** Queues one reply for the next IN transfer. */
    public void reply(int... bytes) {
        byte[] reply = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            reply[i] = (byte) bytes[i];
        }
        replies.add(reply);
    }

    /** What reached the OUT endpoint since the last call (up to 1024 bytes). */
    public byte[] sent() throws IOException {
        byte[] data = new byte[1024];
        return Arrays.copyOf(data, getOutgoingDataStream().read(data));
    }

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        last = this;
        return super.claimInterface(intf, force);
    }

    /** An IN transfer gets the next reply, or times out (-1) when there is none. */
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            return super.bulkTransfer(endpoint, buffer, length, timeout);
        }
        byte[] reply = replies.poll();
        if (reply == null) {
            return -1;
        }
        int n = Math.min(length, reply.length);
        System.arraycopy(reply, 0, buffer, 0, n);
        return n;
    }
}
