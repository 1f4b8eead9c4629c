package com.landetro.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;

public class ExternalDebugTest {

    @Test
    public void sendLogDropsLinesWithNobodyListeningAndSendsThemToAListener() throws Exception {
        System.setProperty("externaldebug.host", "127.0.0.1");
        Throwable[] error = {null};
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> error[0] = e);
        ExternalDebug.getInstance();
        ExternalDebug.sendLog("dropped");

        // The failed instance stays, so clear it for a fresh connection.
        Field instance = ExternalDebug.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        try (ServerSocket server = new ServerSocket(3322, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(5000);
            ExternalDebug.startConnection();
            try (Socket client = server.accept()) {
                long end = System.currentTimeMillis() + 5000;
                while (instance.get(null) == null && System.currentTimeMillis() < end) {
                    Thread.sleep(10);
                }
                ExternalDebug.sendLog("a");
                ExternalDebug.sendLog("b");
                client.setSoTimeout(5000);
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                String[] lines = {in.readLine(), in.readLine()};
                Arrays.sort(lines);
                assertEquals(Arrays.asList("a", "b"), Arrays.asList(lines));
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        assertNull(error[0]);
    }
}
