/*
 * Opens /dev/ptmx as a pseudo-terminal master through SerialPort, finds its slave's number in
 * /proc/self/fdinfo and opens that /dev/pts device as the peer. It then writes "hello" on the
 * master and reads it back on the peer. After both ports are closed, a write on the master must
 * return -1. The test needs the /proc and /dev/pts layout of Linux.
 */
package custom.android_serialport_api;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Under Robolectric like ImpressaoTest, so that one class loader loads the native library. */
@RunWith(RobolectricTestRunner.class)
public class SerialPortTest {

    @Test
    public void carriesBytesBothWaysOverAPseudoTerminal() throws Exception {
        SerialPort master = new SerialPort(new File("/dev/ptmx"), 115200, SerialPort.NON_BLOCKING);
        // The peer's number is only known once the master is open, which is why the master is
        // opened first.
        SerialPort peer = new SerialPort(new File("/dev/pts/" + ptyIndex()), 115200, SerialPort.NON_BLOCKING);
        // The line settings are changed on the peer only; the test checks that the bytes still
        // arrive unchanged.
        peer.setParameters(9600, 8, SerialPort.PARITY_NONE, 1);
        assertEquals(5, master.WriteBuf("hello".getBytes()));
        assertEquals("hello", read(peer, 5));
        peer.Close();
        master.Close();
        assertEquals(-1, master.WriteBuf(new byte[1]));
    }

    /** The pseudo-terminal whose master this process holds, from /proc/self/fdinfo. */
    private static String ptyIndex() {
        // Every descriptor of this process is scanned. A descriptor can close between the listing
        // and the read, so that read's IOException is ignored.
        for (File fd : new File("/proc/self/fdinfo").listFiles()) {
            try {
                for (String line : Files.readAllLines(fd.toPath())) {
                    // "tty-index:" is exactly 10 characters, so substring(10) keeps only the
                    // number.
                    if (line.startsWith("tty-index:"))
                        return line.substring(10).trim();
                }
            } catch (IOException closedMeanwhile) {
            }
        }
        throw new AssertionError("no pseudo-terminal master open");
    }

    private static String read(SerialPort port, int size) throws InterruptedException {
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // The port is non-blocking, so an empty read returns at once. The loop retries up to 200
        // times, 10 ms apart, and asks only for the bytes still missing, so it never collects more
        // than size.
        for (int i = 0; i < 200 && got.size() < size; i++) {
            byte[] b = new byte[size - got.size()];
            int n = port.ReadBuf(b);
            if (n > 0)
                got.write(b, 0, n);
            else
                Thread.sleep(10);
        }
        return got.toString();
    }
}
