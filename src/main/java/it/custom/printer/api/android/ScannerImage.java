/*
 * Holds a scanned image and its metadata. The constructor keeps a mutable copy of the bitmap and
 * takes width and height from it. It reads bits per pixel and inclination at fixed offsets of
 * rawData, which must be at least 30 bytes long or an index exception follows. The no-argument
 * constructor leaves every field at zero or null.
 */
package it.custom.printer.api.android;

import android.graphics.Bitmap;

import it.custom.printer.api.android.logging.Logger;
import it.custom.printer.api.android.utils.ByteUtils;

public class ScannerImage {

    public int ImageWidth = 0;
    public int ImageHeight = 0;
    public Bitmap Image = null;
    public int ImageBitsPerPixel = 0;
    public int ImageNumColors = 0;
    public float ImageInclination = 0;

    public ScannerImage() {
    }

    public ScannerImage(Bitmap image, byte[] rawData) throws CustomException {
        if (image == null)
            throw new CustomException(2L, "Image file Null");

        Image = image.copy(image.getConfig(), true);

        ImageWidth = Image.getWidth();
        Logger.log("ImageWidth :" + ImageWidth);

        ImageHeight = Image.getHeight();
        Logger.log("ImageHeight :" + ImageHeight);

        ImageBitsPerPixel = rawData[28] | rawData[29] << 8;
        Logger.log("ImageBitsPerPixel :" + ImageBitsPerPixel);

        // The number of colours is two to the power of the bits per pixel, so 8 gives 256.
        ImageNumColors = 1 << ImageBitsPerPixel;
        Logger.log("ImageNumColors :" + ImageNumColors);

        int rawInclination = ByteUtils.toUnsigned(rawData[6]) | ByteUtils.toUnsigned(rawData[7]) << 8;
        // The short cast makes the 16-bit value signed, so 0xFFFF counts as -1. Dividing by 1024
        // gives a slope in radians: a raw value of 1024 gives atan2(1024, 1024), about 0.785, and
        // a raw value of 0 gives 0.
        ImageInclination = (float) Math.atan2((short) rawInclination, 1024);

        Logger.log("ImageInclination :" + ImageInclination);
    }
}
