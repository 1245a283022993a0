/*
 * Reads an image file into a Bitmap, recompresses it as JPEG or PNG at quality 100, and returns
 * the bytes as text from ByteEncoder.encode. A null or empty path, an undecodable file, or an
 * error during compression or encoding all give a null result instead of an exception.
 */
package com.melvitix.iap.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melvitix.framework.util.ByteEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 图片编码工具
 *
 */

public class BitmapUtils {
	/**
	 * Returns null when the file cannot be decoded, and swallows any exception the decoder throws.
	 */
	private static Bitmap decodeBitmap(String filename) {
		Bitmap decodeBitmap = null;
		try {

			decodeBitmap = BitmapFactory.decodeFile(filename);
		} catch (Exception e) {

		}
		return decodeBitmap;
	}

	public static String encodeImageToBase64(String path, String type) {
		String finalEncode = null;

		Bitmap mBitmap = null;

		if (path != null && path.length() > 0) {
			mBitmap = BitmapUtils.decodeBitmap(path);
		}
		if (mBitmap != null) {
			ByteArrayOutputStream baos = null;
			try {
				baos = new ByteArrayOutputStream();
				// Only "png" selects PNG; "jpg", null and any other value all produce JPEG.
				if ("jpg".equals(type))
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				else if ("png".equals(type)) {
					mBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				} else
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.flush();
				baos.close();
				byte[] bitmapBytes = baos.toByteArray();
				finalEncode = ByteEncoder.encode(bitmapBytes);
			}
            catch (Exception e) {
            } finally {
                try {
                    baos.flush();
                    baos.close();
                }
                catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
		}
		return finalEncode;
	}
}
