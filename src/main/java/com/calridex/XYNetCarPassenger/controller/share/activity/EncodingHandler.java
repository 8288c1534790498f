/*
 * Turns a string into a square QR code bitmap: ZXing encodes it into a BitMatrix, each set module
 * becomes a BLACK pixel and each clear one a WITHE pixel, and the pixels are copied into an
 * RGB_565 bitmap.
 */
package com.calridex.XYNetCarPassenger.controller.share.activity;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public final class EncodingHandler {
	private static final int BLACK = 0xff000000;
	private static final int WITHE = 0x0fffffff;

	public static Bitmap createQRCode(String str, int widthAndHeight) throws WriterException {
		Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
		// The text is encoded as UTF-8 bytes, so non-ASCII characters are kept.
		hst.put(EncodeHintType.CHARACTER_SET, "utf-8");

		BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hst);

		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// Row-major layout: pixel (x, y) sits at y * width + x, so in a 480-wide matrix, (2, 1) is
		// index 482.
		int[] pixels = new int[width * height];
		for(int y=0; y<height; y++){
			for(int x=0; x<width; x++){
				if(matrix.get(x, y)){
					pixels[y*width+x] = BLACK;
				}else{
					pixels[y * width + x] = WITHE;
				}
			}
		}
		
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
