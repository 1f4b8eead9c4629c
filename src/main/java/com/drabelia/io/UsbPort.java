/*
 * Opens a USB device, claims one of its interfaces and finds one bulk-in and one bulk-out
 * endpoint, then reads and writes through them. The device comes either from a fixed list of
 * vid/pid pairs or from ids the caller gives. There are two ways to connect. The blocking path
 * waits on a helper thread until the permission broadcast arrives and returns a status code. The
 * observer path returns at once and reports success or failure later. Both paths share the
 * connection, interface, endpoint and state fields that isConnected, read, write and close rely
 * on. Writes are handed to Writer, which splits them into packets.
 */
package com.drabelia.io;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.util.Log;

import com.drabelia.Observer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UsbPort
        implements Connecter{

    /**
     * Called by the permission receiver with the user's answer for the observer-based connect. It
     * is assigned for each request and cleared after its first use.
     */
    private interface UsbPermission {
        void result(boolean granted);
    }

    private static final String TAG = "UsbPort";
    /**
     * Action of the PendingIntent broadcast. The receiver's IntentFilter uses this same action, so
     * the two must match for the reply to arrive.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    private UsbDeviceConnection mmConnection;
    private UsbInterface mmIntf;
    private UsbEndpoint mmEndIn;
    private UsbEndpoint mmEndOut;
    private Context mContext;
    private UsbManager usbManager;
    /**
     * Set to 2 when a device's endpoints are set. close sets -1, and connect(UsbDevice) also
     * resets it to -1 before each attempt.
     */
    private volatile int state = -1;
    private Observer observer;
    private UsbPermission usbPermission;
    private UsbRequestPermission usbRequestPermission;
    /**
     * Thread that the blocking connect joins while the permission answer is pending; the receiver
     * wakes it.
     */
    private WaitPermissionThread waitPermissionThread;

    private UsbPort() {}

    public UsbPort(Context context) {
        mContext = context;
        usbManager = (UsbManager) mContext
                .getSystemService(Context.USB_SERVICE);
    }

    @Override
    public boolean isConnected() {
        // close nulls the connection and sets state to -1, so either change turns this false even
        // though the interface and endpoints stay set.
        if (mmConnection != null && mmIntf != null && mmEndIn != null
                && mmEndOut != null && state == 2)
            return true;
        return false;
    }

    /**
     * Find all device list
     */
    private HashMap<String, UsbDevice> getDeviceList() {
        return usbManager.getDeviceList();
    }

    /**
     * Connect the first supported USB device.
     *
     * @return 2, connected / -1, fail / -2, unsupported device found / -3, permission is not allowed
     */
    @Override
    public int connect() {
        // A code is returned only from a device that ends up connected. Otherwise the result is
        // -1, or -2 if an unsupported device was seen, so a -3 from denied permission does not
        // pass through. Example: one unsupported device plus one supported device that fails to
        // open returns -2.
        HashMap<String, UsbDevice> devlist = getDeviceList();
        int unsupported = -1;
        if (devlist.size() > 0) {
            // Iteration follows HashMap order. A device that fails the vid/pid check is passed
            // over; -2 tells that one was seen when no supported device connects.
            for (Map.Entry<String, UsbDevice> entry : devlist.entrySet()) {
                UsbDevice usbDevice = entry.getValue();
                if (checkUsbDevicePidVid(usbDevice)) {
                    int connectState = connect(usbDevice);
                    if (isConnected()) {
                        return connectState;
                    }
                } else {
                    unsupported = -2;
                }
            }
        }
        return unsupported;
    }

    @Override
    public void connect(Observer observer) {
        // Unlike connect(), this does not stop at the first success. Every supported device gets
        // an attempt and its own observer callback, and each later attempt replaces the shared
        // connection fields.
        HashMap<String, UsbDevice> devlist = getDeviceList();
        if (devlist.size() > 0) {
            for (Map.Entry<String, UsbDevice> entry : devlist.entrySet()) {
                UsbDevice usbDevice = entry.getValue();
                if (checkUsbDevicePidVid(usbDevice)) {
                    connect(usbDevice, observer);
                }
            }
        }
    }

    /**
     * Connect the specified vid/pid USB
     *
     * @param productId
     * @param vendorId
     * @return 2/Successful; /-1/fail
     */
    @Override
    public int connect(final int productId, final int vendorId) throws IOException {
        // Matches the exact ids without consulting the supported list. Note that productId comes
        // first. A matching device that is denied permission also yields -1, because -3 leaves
        // isConnected false.
        HashMap<String, UsbDevice> devlist = getDeviceList();
        if (devlist.size() > 0) {
            for (Map.Entry<String, UsbDevice> entry : devlist.entrySet()) {
                UsbDevice usbDevice = entry.getValue();
                if (usbDevice.getProductId() == productId
                        && usbDevice.getVendorId() == vendorId) {
                    int connectState = connect(usbDevice);
                    if (isConnected()) {
                        return connectState;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * When permission is missing this returns without waiting. The connection is then made from
     * the receiver callback once the user answers.
     */
    private void connect(final UsbDevice usbDevice, final Observer observer) {
        this.observer = observer;
        System.out.println("connect()");
        if (!usbManager.hasPermission(usbDevice)) {
            Log.e(TAG, "USB is not permission");
            //获取权限
            usbRequestPermission = new UsbRequestPermission();
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            mContext.registerReceiver(usbRequestPermission, filter);
            // The broadcast carries ACTION_USB_PERMISSION, which the receiver registered just
            // above listens for. The system adds the device and grant extras to it.
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(
                    mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
            usbManager.requestPermission(usbDevice, mPermissionIntent);
            usbPermission = new UsbPermission() {
                @Override
                public void result(boolean granted) {
                    if (granted) {
                        usbConnect(usbDevice, observer);
                    } else {
                        observer.fail();
                    }
                    // The receiver is unregistered after the first result, so each request handles
                    // one broadcast; later broadcasts no longer reach this callback.
                    mContext.unregisterReceiver(usbRequestPermission);
                    usbPermission = null;
                }
            };
            return;
        }
        usbConnect(usbDevice, observer);
    }

    /**
     * Uses the same interface and endpoint search as connect(UsbDevice), but reports through the
     * observer instead of returning a code, and sets state only on success.
     */
    private void usbConnect(UsbDevice usbDevice, Observer observer) {
        UsbInterface usbIntf = null;
        boolean isConnect = false;
        int interfaceCount = usbDevice.getInterfaceCount();
        // The first printer-class interface is taken. If none matches, the last interface is used.
        // usbIntf stays null only for a device with no interfaces.
        for (int i = 0; i < interfaceCount; i++) {
            usbIntf = usbDevice.getInterface(i);
            if (usbIntf.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                break;
            }
        }
        if (usbIntf != null) {
            mmIntf = usbIntf;
            // Endpoints and the connection of an earlier attempt do not carry over to this one.
            mmEndIn = null;
            mmEndOut = null;
            if (mmConnection != null) mmConnection.close();
            mmConnection = null;
            // openDevice returns null when the device cannot be opened, and the null check below
            // then counts that as a failure.
            mmConnection = usbManager.openDevice(usbDevice);
            // Claim interface
            if (mmConnection != null
                    && mmConnection.claimInterface(usbIntf, true)) {
                int counts = usbIntf.getEndpointCount();
                for (int i = 0; i < counts; i++) {
                    UsbEndpoint usbEndpoint = usbIntf.getEndpoint(i);
                    // Outputs
                    if (usbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                            mmEndOut = usbEndpoint;
                            // Inputs
                        } else {
                            mmEndIn = usbEndpoint;
                        }
                    }
                }
                if (mmEndOut != null && mmEndIn != null) {
                    isConnect = true;
                }
            }
        }
        if (isConnect) {
            state = 2;
            observer.success();
        } else {
            observer.fail();
        }
    }

    /**
     * Connect the given USB device.
     *
     * @param usbDevice
     * @return 2, connected / -1, fail / -3, permission is not allowed
     */
    private int connect(UsbDevice usbDevice) {
        // Blocks the calling thread until the permission answer arrives. The worker thread sends
        // the request and then waits until the receiver wakes it, and join waits for that thread.
        // Returns -3 if permission is still missing afterwards.
        UsbInterface usbIntf = null;
        boolean isConnect = false;
        if (!usbManager.hasPermission(usbDevice)) {
            Log.e(TAG, "USB is not permission");
            //获取权限
            UsbRequestPermission usbRequestPermission = new UsbRequestPermission();
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            mContext.registerReceiver(usbRequestPermission, filter);
            // Copied into a final local so the anonymous task can use it.
            final UsbDevice finalUsbDevice = usbDevice;
            waitPermissionThread = new WaitPermissionThread(new TaskRunnable() {
                @Override
                public void run() {
                    PendingIntent mPermissionIntent = PendingIntent.getBroadcast(
                            mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
                    usbManager.requestPermission(finalUsbDevice, mPermissionIntent);
                }
            });
            // The thread must be started before join, and the receiver must already be registered
            // so the reply can wake it.
            waitPermissionThread.start();
            try {
                waitPermissionThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Unregistered before the recheck so the receiver does not stay registered on the -3
            // path.
            mContext.unregisterReceiver(usbRequestPermission);
            // Asks UsbManager again rather than reading the broadcast extra, so the system's
            // record decides between -3 and continuing.
            if (!usbManager.hasPermission(usbDevice)) {
                return -3;
            }
        }
        int interfaceCount = usbDevice.getInterfaceCount();
        for (int i = 0; i < interfaceCount; i++) {
            usbIntf = usbDevice.getInterface(i);
            if (usbIntf.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                break;
            }
        }
        if (usbIntf != null) {
            mmIntf = usbIntf;
            // Reset first so that a failed attempt returns -1 and leaves isConnected false.
            state = -1;
            mmEndIn = null;
            mmEndOut = null;
            if (mmConnection != null) mmConnection.close();
            mmConnection = null;
            mmConnection = usbManager.openDevice(usbDevice);
            // Claim interface
            if (mmConnection != null
                    && mmConnection.claimInterface(usbIntf, true)) {
                int counts = usbIntf.getEndpointCount();
                for (int i = 0; i < counts; i++) {
                    UsbEndpoint usbEndpoint = usbIntf.getEndpoint(i);
                    // Outputs
                    if (usbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                            mmEndOut = usbEndpoint;
                            // Inputs
                        } else {
                            mmEndIn = usbEndpoint;
                        }
                    }
                }
                if (mmEndOut != null && mmEndIn != null) {
                    state = 2;
                }
            }
        }
        // Returns 2 when this device's endpoints are set; otherwise -1.
        return state;
    }

    /**
     * Close the connection once
     *
     * @return 1 if closed, otherwise -1
     */
    @Override
    public int close() {
        // Returns 1 only when both an interface and an open connection existed. mmIntf and the
        // endpoints stay set, but the null connection and state -1 keep isConnected false.
        int closeState = -1;
        state = -1;
        if (mmIntf != null && mmConnection != null) {
            mmConnection.releaseInterface(mmIntf);
            mmConnection.close();
            mmConnection = null;
            closeState = 1;
        }
        return closeState;
    }

    /**
     * Read data from the specified USB.
     *
     * @param buffer
     * @param timeout Milliseconds
     */
    @Override
    public int read(byte[] buffer, int timeout) throws IOException {
        // Reads into the whole buffer starting at offset 0.
        return read(buffer, 0, buffer.length, timeout);
    }

    /**
     * Read data from the specified USB.
     *
     * @param buffer
     * @param offset
     * @param len
     * @param timeout Milliseconds
     */
    @Override
    public int read(byte[] buffer, int offset, int len, int timeout) throws IOException {
        // Sleeps for timeout ms before the transfer, so one call can take up to about twice
        // timeout. It reads up to buffer.length bytes into a temporary array. Returns -1 with no
        // connection; otherwise it returns bulkTransfer's count, including a negative failure
        // value.
        int iRead = -1;
        if (mmConnection != null) {
            byte[] tempb = new byte[buffer.length];
            SystemClock.sleep(timeout);
            iRead = mmConnection.bulkTransfer(mmEndIn, tempb, tempb.length, timeout);
            // Copies only when offset + iRead is at most len. Example: offset 0, len 64 and 64
            // bytes read copies all 64.
            if (iRead > 0 && len >= (offset + iRead)) {
                System.arraycopy(tempb, 0, buffer, offset, iRead);
            }
        }
        return iRead;
    }

    /**
     * Write data to the specified USB.
     *
     * @param buffer
     * @param timeout
     */
    @Override
    public boolean write(byte[] buffer, int timeout) throws IOException {
        // Writes the whole buffer starting at offset 0.
        return write(buffer, 0, buffer.length, timeout);
    }

    /*
     * Writes the given byte array to the USB output endpoint.
     * timeout is in milliseconds. Returns true if all data was written,
     * otherwise false. Throws IOException if the connection is lost.
     */
    @Override
    public boolean write(byte[] buffer, int offset, int len, int timeout)
            throws IOException {
        // Returns false without writing when not connected. Otherwise Writer splits the range into
        // packets and calls packet for each one.
        if (isConnected()) {
            return Writer.write(buffer, offset, len, timeout, new Writer.WriterPacket() {
                @Override
                public boolean packet(byte[] bytes, int off, int writerLength, int timeout)
                        throws IOException {
                    // Each packet rechecks the connection, so a close between packets raises
                    // IOException instead of using a null connection.
                    if (!isConnected()) {
                        throw new IOException("IO error.Please check whether the equipment is normal.");
                    }
                    // Uses the offset overload of bulkTransfer. Writer always passes packets that
                    // start at 0 in its own buffer. A count short of writerLength stops the whole
                    // write.
                    int irst = mmConnection.bulkTransfer(mmEndOut, bytes, off,
                            writerLength, timeout);
                    return irst == writerLength;
                }
            });
        }
        return false;
    }

    /**
     * Checks whether vid/pid belongs to one of the supported devices.
     *
     * @param dev
     */
    private boolean checkUsbDevicePidVid(UsbDevice dev) {
        // Each accepted device is an exact vid/pid pair, so a listed vid with any other pid is
        // rejected.
        int pid = dev.getProductId();
        int vid = dev.getVendorId();
        return (vid == 0x8866 && pid == 0x100) || (vid == 0x0471 && pid == 0x0055)
                || (vid == 0x1A86 && pid == 0x7584) || (vid == 0x6868 && pid == 0x0200)
                || (vid == 0x6868 && pid == 0x0100) || (vid == 0x6868 && pid == 0x0300)
                || (vid == 0x6868 && pid == 0x0400) || (vid == 0x6868 && pid == 0x0500)
                || (vid == 0x6868 && pid == 0x0600) || (vid == 0x1CBE && pid == 0x0002);
    }

    /**
     * Work run on the wait thread just before it starts waiting.
     */
    interface TaskRunnable {
        void run();
    }

    /**
     * Runs its task and then blocks until awaken is called. isAwaken is read and written under
     * this thread object's monitor, so an awaken that arrives before waitTask starts is not lost.
     */
    private class WaitPermissionThread extends Thread {
        private TaskRunnable taskRunnable;
        private boolean isAwaken;

        WaitPermissionThread(TaskRunnable taskRunnable) {
            this.taskRunnable = taskRunnable;
        }

        @Override
        public void run() {
            super.run();
            if (taskRunnable != null) {
                taskRunnable.run();
            }
            waitTask();
        }

        void awaken() {
            synchronized (this) {
                isAwaken = true;
                this.notifyAll();
            }
        }

        void waitTask() {
            synchronized (this) {
                try {
                    // Looping on the flag covers both spurious wakeups and an awaken that came
                    // first.
                    while (!isAwaken) {
                        this.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
     * Broadcast receiver usb request permission operation
     */
    private class UsbRequestPermission extends BroadcastReceiver {
        /**
         * Filters on the action only. One receiver class serves both connect paths: it calls the
         * observer callback when one is set and wakes the waiting thread when one exists.
         */
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            Log.i(TAG, "onReceive()  threadName - " + Thread.currentThread().getName());
            if (ACTION_USB_PERMISSION.equals(action)) {

                // Locks this receiver instance, not the thread's monitor; awaken takes that
                // monitor itself.
                synchronized (this) {
                    final UsbDevice device = intent
                            .getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    boolean permissionOk = intent.getBooleanExtra(
                            UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    if (permissionOk) {
                        // A grant without a device extra neither calls the callback nor wakes the
                        // thread.
                        if (device != null) {
                            Log.d(TAG, "permission ok for device " + device);
                            // usbPermission is set only while an observer connect waits for
                            // its reply.
                            if (usbPermission != null) {
                                usbPermission.result(true);
                            }
                            if(waitPermissionThread != null) {
                                waitPermissionThread.awaken();
                            }
                        }
                    } else {
                        Log.i(TAG, "permission denied for device " + device);
                        if (usbPermission != null) {
                            usbPermission.result(false);
                        }
                        // Waking the thread lets connect(UsbDevice) recheck permission and return
                        // -3.
                        if(waitPermissionThread != null) {
                            waitPermissionThread.awaken();
                        }
                    }
                }
            }
        }
    }
}
