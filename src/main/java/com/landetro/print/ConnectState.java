/*
 * Callback run once the printer connects, so printing can continue.
 */
package com.landetro.print;

public interface ConnectState {

    void success();
}
