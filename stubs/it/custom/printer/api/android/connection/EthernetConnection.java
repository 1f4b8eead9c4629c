/* Stand-in for the Custom printer library's Ethernet connection (no registry serves it; the printer is a device). */
package it.custom.printer.api.android.connection;

import android.content.Context;

import it.custom.printer.api.android.CustomException;

import java.util.LinkedHashSet;
import java.util.Set;

public class EthernetConnection extends MemoryConnection {
    /** The addresses at which printers were opened, in order. */
    private static final Set<String> opened = new LinkedHashSet<>();

    /**
     * The addresses at which printers were opened. Discovering printers on a network needs a
     * printer network, which this machine lacks, so no time is spent waiting for answers.
     */
    public static synchronized String[] enumDevices(int timeout, Context context) throws CustomException {
        return opened.toArray(new String[0]);
    }

    /** Opens the printer at the address and port and answers its model; -1 when no address is given. */
    @Override
    public int connect(String address, int port) throws CustomException {
        if (address == null)
            return -1;
        synchronized (EthernetConnection.class) {
            opened.add(address);
        }
        return open(address + ":" + port);
    }
}
