/*
 * Builds ScannerCardData from raw bytes and ScannerImage from a bitmap plus a raw header, then
 * checks the decoded fields. It also checks that a short, odd-length or null input throws
 * CustomException.
 */
package it.custom.printer.api.android;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScannerDataTest {

    @Test
    public void decodesCardPointsAndImageHeadersAndRefusesBadInput() throws Exception {
        // Byte 0 is the card id, read unsigned as 130. The 4 and 0 that follow announce four point
        // bytes, which become the points (1,2) and (200,4). A 200 stays 200, not -56.
        ScannerCardData card = new ScannerCardData(new byte[]{(byte) 130, 4, 0, 1, 2, (byte) 200, 4});
        assertEquals(130, card.iCardID);
        assertEquals(2, card.cPoints.length);
        assertEquals(200, card.cPoints[1].A);
        assertEquals(4, card.cPoints[1].B);
        // {7, 4} ends before the point data, and {7, 4, 0, 1, 2, 3} has only three point bytes
        // where four are announced.
        for (byte[] raw : new byte[][]{null, {7, 4}, {7, 4, 0, 1, 2, 3}})
            assertThrows(CustomException.class, () -> new ScannerCardData(raw));

        byte[] raw = new byte[30];
        // A slope of -1 corresponds to an angle of -π/4 radians, which the assertion below
        // expects.
        raw[7] = (byte) 0xFC; // inclination -1024/1024
        // 8 bits per pixel also gives 2^8 = 256 colours.
        raw[28] = 8;
        ScannerImage image = new ScannerImage(Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888), raw);
        // Width and height come from the 3×2 bitmap, not from the raw header.
        assertEquals(3, image.ImageWidth);
        assertEquals(2, image.ImageHeight);
        assertEquals(8, image.ImageBitsPerPixel);
        assertEquals(256, image.ImageNumColors);
        assertEquals(-Math.PI / 4, image.ImageInclination, 1e-6);
        assertThrows(CustomException.class, () -> new ScannerImage(null, raw));
    }
}
