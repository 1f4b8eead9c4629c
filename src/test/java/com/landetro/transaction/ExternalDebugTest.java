/*
 * Checks that ExternalDebug.sendLog drops a line when nothing listens on loopback port 3322, and
 * delivers lines once a listener is there. The first instance is made with no server running. The
 * private static "instance" field is then cleared by reflection, so the next getInstance builds a
 * new connection to the server the test opens. Any exception escaping a background thread is
 * caught and fails the test at the end.
 */
package com.landetro.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;

import org.junit.Test;

public class ExternalDebugTest {

    @Test
    public void sendLogDropsLinesWithNobodyListeningAndSendsThemToAListener() throws Exception {
        Throwable[] error = {null};
        // Exceptions thrown on threads that ExternalDebug may start land in error[0], so a failure
        // off the test thread still fails the test through the final assertNull.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> error[0] = e);
        ExternalDebug.getInstance();
        ExternalDebug.sendLog("dropped");
        // The failed instance stays: clear it for a fresh connection.
        Field instance = ExternalDebug.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        try (ServerSocket server = new ServerSocket(3322, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(5000);
            ExternalDebug.getInstance();
            try (Socket client = server.accept()) {
                ExternalDebug.sendLog("a");
                ExternalDebug.sendLog("b");
                client.setSoTimeout(5000);
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // Compared as sets because the test does not rely on the two lines arriving in the
                // order they were sent.
                assertEquals(Set.of("a", "b"), Set.of(in.readLine(), in.readLine()));
            }
        } finally {
            // Reset in finally, so later tests never keep this handler, even when an assertion
            // above fails.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        assertNull(error[0]);
    }
}
