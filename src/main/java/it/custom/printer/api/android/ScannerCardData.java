/*
 * Parses a card record from the scanner. Byte 0 is the card id, and bytes 1–2 are a little-endian
 * byte count. That many following bytes are read in pairs, and each pair becomes a CardDataPoint.
 * The whole input is kept as a copy in bOriginalBuffer. A null input, one shorter than three
 * bytes, or a count larger than the bytes present throws CustomException 2.
 */
package it.custom.printer.api.android;

import it.custom.printer.api.android.utils.ByteUtils;

public class ScannerCardData {

	public int iCardID = 0;
	public CardDataPoint [] cPoints = null;	
	public byte [] bOriginalBuffer = null;
	
	public class CardDataPoint {
		public int A = 0;
		public int B = 0;
		public CardDataPoint(int a, int b) {
			A = a;
			B = b;			
		}
	}
	
	public ScannerCardData(byte [] rawData)
		throws CustomException {
		if (rawData == null)
			throw new CustomException(2L,"Card Data Null");		
		if (rawData.length < 3)
			throw new CustomException(2L,"Card Data Length");
				
		bOriginalBuffer = new byte[rawData.length];
		System.arraycopy(rawData, 0, bOriginalBuffer, 0, rawData.length);
		
		iCardID = ByteUtils.toUnsigned(rawData[0]);			

		
		// For example, bytes 1 and 2 of 0x06, 0x00 give 6, which yields 3 points taken from
		// indices 3–8.
		int iNumBytes = ByteUtils.toUnsigned(rawData[1]) | ByteUtils.toUnsigned(rawData[2]) << 8;

		// An odd count drops its last byte: 7 gives 3 points.
		int iNumPoints = iNumBytes/2;
		// This keeps the loop inside rawData. Extra bytes after the points are allowed and
		// ignored.
		if (iNumPoints * 2 > rawData.length - 3)
			throw new CustomException(2L,"Card Data Length");
		cPoints = new CardDataPoint[iNumPoints];
		for (int iIndex = 0; iIndex < iNumPoints; iIndex++) {
			byte PbyteA = rawData[3 +(2*iIndex)];
			byte PbyteB = rawData[4 +(2*iIndex)];
			int a = ByteUtils.toUnsigned(PbyteA);
			int b = ByteUtils.toUnsigned(PbyteB);
			CardDataPoint point = new CardDataPoint(a, b);
			cPoints[iIndex] = point;
		}
	}

}
