/*
 * Callback interface through which a connection attempt reports its outcome.
 */
package com.drabelia;

/**
 * Outcome of a connection attempt: success, fail, an error, or another state flag.
 */
public interface Observer {

    void success();

    void fail();

    void error(Throwable e);

    void other(int flag);
}
