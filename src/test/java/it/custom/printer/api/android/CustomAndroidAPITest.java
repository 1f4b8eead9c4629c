/*
 * Registers one bonded Bluetooth device and one USB device in Robolectric's shadows. It then
 * checks that CustomAndroidAPI lists them, opens a printer driver over COM, Ethernet, USB and
 * Bluetooth, and rejects null devices with numbered errors. SetVariable is checked to switch the
 * sync flags of CommandResolver, and to log under the "CustomAndroidAPI" tag only while logging is
 * enabled.
 */
package it.custom.printer.api.android;

import static org.junit.Assert.*;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import it.custom.printer.api.android.utils.CommandResolver;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CustomAndroidAPITest {
    @Test
    public void opensPrintersListsDevicesAndSetsVariables() throws Exception {
        CustomAndroidAPI api = new CustomAndroidAPI();
        Application context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice bt = adapter.getRemoteDevice("00:11:22:33:44:55");
        // The shadow adapter reports this device as its only bonded one, which is what
        // EnumBluetoothDevices must return.
        shadowOf(adapter).setBondedDevices(Set.of(bt));
        // UsbDevice has no public constructor, so a mock is used with only its device name filled
        // in.
        UsbDevice usb = mock(UsbDevice.class);
        when(usb.getDeviceName()).thenReturn("/dev/bus/usb/001/002");
        // The second argument grants permission for the device.
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(usb, true);

        assertArrayEquals(new BluetoothDevice[]{bt}, CustomAndroidAPI.EnumBluetoothDevices());
        assertArrayEquals(new UsbDevice[]{usb}, CustomAndroidAPI.EnumUsbDevices(context));
        assertNotNull(api.getPrinterDriverCOM("/dev/ttyS1"));
        assertNotNull(api.getPrinterDriverETH("127.0.0.1"));
        assertNotNull(api.getPrinterDriverUSB(usb, context));
        assertNotNull(api.getPrinterDriverBT(bt));
        assertArrayEquals(new String[]{"127.0.0.1"}, CustomAndroidAPI.EnumEthernetDevices(1000, context));
        // A null Bluetooth device fails with "Error 2", and a null COM path with "Error 8".
        assertEquals("Error 2", assertThrows(CustomException.class, () -> api.getPrinterDriverBT(null)).getMessage());
        assertEquals("Error 8", assertThrows(CustomException.class, () -> api.getPrinterDriverCOM(null)).getMessage());

        // Logging is enabled only around the first SetVariable, so the tag must hold exactly that
        // one message.
        CustomAndroidAPI.EnableLogAPI(true);
        assertTrue(api.SetVariable("PRINT_IMAGE_SYNC", true));
        CustomAndroidAPI.EnableLogAPI(false);
        assertTrue(api.SetVariable("PRINT_BARCODE_SYNC", true));
        assertTrue(CommandResolver.printImageSync && CommandResolver.printBarcodeSync);
        assertEquals("PRINT_IMAGE_SYNC Set OK!", ShadowLog.getLogsForTag("CustomAndroidAPI").get(0).msg);
        assertEquals(1, ShadowLog.getLogsForTag("CustomAndroidAPI").size());
        // An unknown name, a value of the wrong type, and GetVariable even for a known name all
        // throw CustomException.
        assertThrows(CustomException.class, () -> api.SetVariable("PRINT_SPEED", true));
        assertThrows(CustomException.class, () -> api.SetVariable("PRINT_IMAGE_SYNC", "yes"));
        assertThrows(CustomException.class, () -> api.GetVariable("PRINT_IMAGE_SYNC"));
        assertEquals("2.81", CustomAndroidAPI.getAPIVersion());
    }
}
