/*
 * Defines a printer byte channel: connect variants that return a code or report to an Observer,
 * close, and timed reads and writes over a whole buffer or a slice of one.
 */
package com.drabelia.io;

import com.drabelia.Observer;

import java.io.IOException;

/**
 * A byte channel to a printer: connect, read, write and close.
 */
public interface Connecter {

    boolean isConnected();

    int connect();

    void connect(Observer observer);

    /**
     * The product id comes first, the vendor id second.
     */
    int connect(int productId, int vendorId) throws IOException;

    int close();

    int read(byte[] buffer, int timeout) throws IOException;

    int read(byte[] buffer, int offset, int len, int timeout) throws IOException;

    boolean write(byte[] buffer, int timeout) throws IOException;

    boolean write(byte[] buffer, int offset, int len, int timeout) throws IOException;
}
