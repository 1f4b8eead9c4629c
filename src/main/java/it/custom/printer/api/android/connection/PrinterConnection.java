/*
 * Forms the base connection shared by every transport. The connect overloads, writeData, close and
 * the status queries here return 0 or do nothing. The read methods all drain one shared buffer of
 * received bytes, locking on it, and nothing shown here adds to that buffer. readData and
 * readBytes spin without sleeping until enough bytes arrive or readTimeout milliseconds pass, then
 * throw code 4. Because they also lock the connection, one waiting reader blocks every other
 * synchronized call on the same object.
 */
package it.custom.printer.api.android.connection;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;

import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.logging.Logger;

import java.util.Vector;

public class PrinterConnection {

    Vector<Byte> buffer;
    Thread readThread = null;
    /**
     * In milliseconds, this sets how long readData and readBytes wait before throwing code 4.
     */
    public int readTimeout = 1000;
    public int pollInterval = 500;
    Thread writeThread = null;
    long startTime;
    Boolean closed;
    int counter;
    String response = "";

    public PrinterConnection() {
        closed = false;
        counter = 0;
        buffer = new Vector<Byte>();
        startTime = System.currentTimeMillis();

    }

    public int connect(int i, UsbDevice dev, Context cx) throws CustomException {
        return 0;
    }
    public int connect(BluetoothDevice dev) throws CustomException {
        return 0;
    }
    public int connect(String s) throws CustomException {
        return 0;
    }
    public int connect(String s, int i) throws CustomException {
        return 0;
    }

    public synchronized int readData(byte[] buf) throws CustomException {

        Byte[] bufByte = null;
        long time = System.currentTimeMillis();

        while (true) {
            // Take what was received so far, up to the length of buf; the rest stays for the next read
            synchronized (buffer) {
                // For example, with 10 bytes buffered and a 4-byte buf, 4 are copied and 6 remain.
                // An empty buf always takes 0 bytes, so the loop runs until the timeout.
                bufByte = new Byte[Math.min(buffer.size(), buf.length)];
                bufByte = buffer.subList(0, bufByte.length).toArray(bufByte);
                buffer.subList(0, bufByte.length).clear();
            }

            if (bufByte.length != 0) {
                for (int i = 0; i < bufByte.length; i++)
                    buf[i] = bufByte[i];


                return bufByte.length;
            }

            // The timeout is measured from the call's start, so it is reached only when nothing at
            // all arrives.
            if (time + readTimeout < System.currentTimeMillis()) {
                Logger.error("Read Data Timeout");
                throw new CustomException(4L);
            }

        }
    }
    public String getResponse() { return response; }

    public byte[] convert(byte[] data, int size) throws CustomException{

        return null;
    }

    public synchronized byte[] readBytes(int size) throws CustomException {

        long time = System.currentTimeMillis();

        while(true){

            synchronized (buffer) {
                // The method waits for at least size bytes; a size of 0 returns an empty array at
                // once.
                if (buffer.size() >= size) {

                    Byte[] b = buffer.toArray(new Byte[buffer.size()]);
                    // The whole buffer is emptied but only its last size bytes are returned. With
                    // 7 bytes buffered and a size of 4, bytes 3–6 come back and bytes 0–2 are
                    // lost.
                    buffer.removeAllElements();

                    byte[] ret = new byte[size];
                    for (int i = 0; i < size; i++) {
                        // Extract only last elements ('size' elements)
                        ret[i] = b[b.length-size+i];
                    }
                    return ret;
                }
            }

            if(time + readTimeout < System.currentTimeMillis()){
                throw new CustomException(4L);
            }

        }

    }

    public synchronized void writeData(byte[] data) throws CustomException {

    }

    public boolean isOpen() {
        return !closed;
    }


    /**
     * Pending bytes are discarded, so a later read sees only what arrives after this call.
     */
    public void clearBuffer() throws CustomException{
        synchronized (buffer) {
            if (buffer.size() > 0) {
                buffer.removeAllElements();
            }
        }
    }

    public synchronized byte[] readAll() throws CustomException {

        synchronized (buffer) {
            // A size is never negative, so this always returns an array without waiting, and that
            // array is empty when nothing is buffered.
            if (buffer.size() >= 0) {
                byte[] ret = new byte[buffer.size()];

                Byte[] b = new Byte[ret.length];
                b = buffer.toArray(b);

                for (int i = 0; i < ret.length; i++) {
                    ret[i] = b[i];
                }
                buffer.removeAllElements();
                return ret;
            }
            return null;
        }
    }

    public void close() throws CustomException {

    }

    public int getStatus() {
        return 0;
    }

    public int getErrorCode() throws CustomException {
        return 0;
    }

    public int getVersion() throws CustomException {
        return 0;
    }
}
