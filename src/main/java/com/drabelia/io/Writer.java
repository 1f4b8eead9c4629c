package com.drabelia.io;

import android.util.Log;

import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * Splits data into packets and sends them through a WriterPacket.
 */

final class Writer {

    /**
     * Maximum bytes handed to writerPacket per call.
     */
    private static final int PACKET_SIZE = 1024;
    private static String TAG = "Writer";

    protected interface WriterPacket {
        boolean packet(byte[] b, int off, int length, int timeout) throws IOException;
    }

    /*
     * Writes the byte array in packets of PACKET_SIZE through writerPacket.
     * timeout is in milliseconds. Returns true if every packet was sent,
     * otherwise false. Throws IOException if an I/O error occurs.
     */
    static boolean write(@Nullable byte[] bytes,
                         int off, int len, int timeout, final WriterPacket writerPacket)
            throws IOException, IllegalArgumentException {
        // A null array throws NullPointerException at this check.
        if (off + len > bytes.length) {
            throw new IllegalArgumentException(
                    "The sum of offset and len should not be greater than the length of bytes");
        }
        if (off == bytes.length) {
            throw new IllegalArgumentException(
                    "offset cannot be greater than or equal to the length of bytes");
        }
        if (len == 0) {
            throw new IllegalArgumentException("len cannot be zero!");
        }
        boolean isSuccess = false;
        // Sends len bytes from off, each packet copied to the start of data. Example: 2500 bytes
        // go as packets of 1024, 1024 and 452.
        if (bytes.length > 0) {
            int length = len;
            int lengthClone = length;
            int count = length / PACKET_SIZE;
            int surplus = length % PACKET_SIZE;
            if (surplus > 0) {
                count++;
            }
            byte[] data = new byte[PACKET_SIZE];
            int index = 0;
            int start = off;
            boolean isPacketSuccess = false;
            while (count > 0) {
                index += PACKET_SIZE;
                length = PACKET_SIZE;
                if (index > lengthClone) {
                    length = surplus;
                }
                System.arraycopy(bytes, start, data, 0, length);
                isPacketSuccess = writerPacket.packet(data, 0, length, timeout);
                if (!isPacketSuccess) {
                    Log.e(TAG, "send packet error");
                    break;
                }
                count--;
                start += length;
            }
            // True only when every byte of the range was handed over.
            if (start == off + lengthClone) {
                isSuccess = true;
            }
        }
        return isSuccess;
    }
}
