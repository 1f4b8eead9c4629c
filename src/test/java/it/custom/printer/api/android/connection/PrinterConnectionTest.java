/*
 * readData copies at most buf.length bytes from the connection's buffer list and keeps the rest
 * for the next call. Three queued bytes read through a two-byte array come out as 2 bytes, then 1.
 */
package it.custom.printer.api.android.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class PrinterConnectionTest {

    @Test
    public void readDataKeepsWhatDoesNotFitForTheNextRead() throws Exception {
        PrinterConnection connection = new PrinterConnection();
        connection.buffer.addAll(List.of((byte) 1, (byte) 2, (byte) 3));
        byte[] buf = new byte[2];
        assertEquals(2, connection.readData(buf));
        assertArrayEquals(new byte[]{1, 2}, buf);
        assertEquals(1, connection.readData(buf));
        assertEquals(3, buf[0]);
    }
}
