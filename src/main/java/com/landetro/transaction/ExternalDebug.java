/*
 * Sends debug text lines over a TCP connection to port 3322 on the host named by the
 * "externaldebug.host" system property. One shared instance owns the socket. startConnection opens
 * it on a background thread and getInstance opens it on the calling thread, while sendLog writes
 * each message as one line on its own thread.
 */
package com.landetro.transaction;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

public class ExternalDebug {

    private final String hostname = System.getProperty("externaldebug.host", "192.168.2.22");
    private final int portaServidor = 3322;
    private Socket socket;
    private PrintStream saida;
    private static ExternalDebug instance;

    private ExternalDebug() {
        try {
            socket = new Socket(hostname, portaServidor);
            saida = new PrintStream(socket.getOutputStream());
        } catch (IOException e) {
            // On failure saida stays null, so sendLog drops every message.
            e.printStackTrace();
        }
    }

    public static void startConnection() {
        new Thread(
                () -> {
                    if (instance == null) {
                        instance = new ExternalDebug();
                    }
                }
        ).start();
    }

    public static void sendLog(String message) {
        if(instance != null && instance.saida != null) {
            new Thread(
                    () -> instance.saida.println(message)).start();
        }
    }

    public static ExternalDebug getInstance() {
        if (instance == null) {
            instance = new ExternalDebug();
        }
        return instance;
    }
}
