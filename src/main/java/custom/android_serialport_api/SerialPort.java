/*
 * Wraps a native serial-port library. The static block loads "serial_port", the constructor opens
 * the device through native open and stores the returned descriptor in mFd, and ReadBuf, WriteBuf,
 * setParameters and Close pass that descriptor to the matching native calls. mFd is the only
 * state, and every public call checks it against -1, so after Close or a failed open those calls
 * return -1 or do nothing. The finalizer closes a port that was left open.
 */
package custom.android_serialport_api;

import android.util.Log;

import java.io.File;
import java.io.IOException;

public class SerialPort
{
	private static final String TAG = "SerialPort";
	public static final int NON_BLOCKING = 0;
	public static final int BLOCKING = 1;
	
	public static final int PARITY_NONE = 0;
	public static final int PARITY_ODD = 1;
	public static final int PARITY_EVEN = 2;

	public static final int FLOWCONTROL_NONE = 0;
	public static final int FLOWCONTROL_RTSCTS = 1;
	public static final int FLOWCONTROL_XONXOFF = 2;

	public static final int STOPBITS_1 = 1;
	public static final int STOPBITS_2 = 2;
	
	public static final int DATABITS_5 = 5;
	public static final int DATABITS_6 = 6;
	public static final int DATABITS_7 = 7;
	public static final int DATABITS_8 = 8;
	
	private static final String apiVersion = "1.00";
	// Native file descriptor of the open port, -1 when closed
	private int mFd = -1;

	public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException 
	{
		mFd = open(device.getAbsolutePath(), baudrate, flags);
		// A descriptor of -1 means the native open failed; throwing here means a caller never gets
		// an object without a port.
		if (mFd == -1) {
			Log.e(TAG, "native open returns null");
			throw new IOException();
		}
	}
	public int ReadBuf(byte[] b) {
		if (b != null && mFd != -1) 
			return read(mFd, b);
		else 
			return -1;
	}
	
	public int WriteBuf(byte[] b) {
		if (b != null && mFd != -1) 
			return write(mFd, b);
		else 
			return -1;
	}
	
	public void Close() {
		if (mFd != -1) {
			close(mFd);
			// Resetting to -1 turns a second Close, or the finalizer after Close, into a no-op
			// rather than closing the same descriptor twice.
			mFd = -1;
		}
	}
	
	public void setParameters (int mBaudrate, int mDatabits, int mParity, int mStopbits)
	{
		if (mFd != -1)
			setparameters(mFd, mBaudrate, mDatabits, mParity, mStopbits);
	}
	
	private native static int open(String path, int baudrate, int flags);
	
	private native int read(int fd, byte[] b) ;
	
	private native int write(int fd, byte[] b);
	
	private native int setparameters(int fd, int mBaudrate, int mDatabits, int mParity, int mStopbits);
	
	private native void close(int fd);
	
	protected void finalize() throws Throwable {
		if (mFd != -1)
			Close();
	}

	static 
	{
		// This runs once when the class is first used, before any native method can be reached; if
		// the library cannot be found, loading fails with an error.
		System.loadLibrary("serial_port");
	}
	
	public static String getAPIVersion() {
		return apiVersion;
	}
}
