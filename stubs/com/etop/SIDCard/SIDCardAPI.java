// Stand-in for Etop ID-card OCR (not served): reads the card data from a QR code in the NV21 camera frame with ZXing.
package com.etop.SIDCard;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.telephony.TelephonyManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The card carries a QR code whose UTF-8 text is the card data, fields separated by '|':
 * front side (type 1): {@code name|sex|nation|birth|address|idNumber}, so field i is result i
 * (0 name, 5 ID number); back side (type 2): {@code authority|validPeriod}, results 6 and 7.
 * A frame counts as recognised when a QR code is read and it has the field count of the side set.
 */
public class SIDCardAPI {

	private static final int FRONT_FIELDS = 6;
	private static final int BACK_FIELDS = 2;

	private boolean initialised;
	private int recogType = 1;
	private final String[] results = new String[FRONT_FIELDS + BACK_FIELDS];
	private byte[] lastFrame;
	private int lastWidth;
	private int lastHeight;
	private int direction;

	/** Checks the licence file; 0 when it is there and readable, -1 otherwise. */
	public int SIDCardKernalInit(String userId, String licPath, String licKey, int a, int b,
			TelephonyManager telephonyManager, Context context) {
		File lic = licPath == null ? null : new File(licPath);
		initialised = lic != null && lic.isFile() && lic.canRead() && lic.length() > 0;
		return initialised ? 0 : -1;
	}

	public void SIDCardKernalUnInit() {
		initialised = false;
		lastFrame = null;
	}

	/** 1 front, 2 back. */
	public void SIDCardSetRecogType(int type) {
		recogType = type;
	}

	public int SIDCardGetRecogType() {
		return recogType;
	}

	/** Reads a frame; 0 when the card data was read (its text is copied into result), else non-zero. */
	public int SIDCardRecognizeNV21(byte[] nv21, int width, int height, char[] result, int len) {
		if (!initialised) {
			return -1;
		}
		if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height) {
			return 1;
		}
		Result decoded;
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
			decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (Exception e) {
			return 2;
		}
		String text = decoded.getText();
		String[] fields = text.split("\\|", -1);
		int expected = recogType == 2 ? BACK_FIELDS : FRONT_FIELDS;
		if (fields.length != expected) {
			return 3;
		}
		int offset = recogType == 2 ? FRONT_FIELDS : 0;
		for (int i = 0; i < results.length; i++) {
			results[i] = null;
		}
		for (int i = 0; i < fields.length; i++) {
			results[offset + i] = fields[i].trim();
		}
		// QR result points are bottom-left, top-left, top-right: top-right left of top-left means the card is upside down.
		ResultPoint[] points = decoded.getResultPoints();
		direction = points != null && points.length >= 3 && points[2].getX() < points[1].getX() ? 1 : 0;
		lastFrame = nv21.clone();
		lastWidth = width;
		lastHeight = height;
		if (result != null) {
			int n = Math.min(Math.min(len, result.length), text.length());
			text.getChars(0, n, result, 0);
		}
		return 0;
	}

	/** Result field i of the last read (0 name, 5 ID number); "" when there is none. */
	public String SIDCardGetResult(int index) {
		if (index < 0 || index >= results.length || results[index] == null) {
			return "";
		}
		return results[index];
	}

	/** Copy detection cannot be done from a QR payload: every read card counts as the original (0). */
	public int SIDCardCheckIsCopy() {
		return 0;
	}

	/** 1 when the last read card was upside down, else 0. */
	public int SIDCardGetImgDirection() {
		return direction;
	}

	/** Saves the last read frame as a JPEG; 0 on success. */
	public int SIDCardSaveCardImage(String path) {
		if (lastFrame == null || path == null) {
			return -1;
		}
		YuvImage image = new YuvImage(lastFrame, ImageFormat.NV21, lastWidth, lastHeight, null);
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			OutputStream os = new FileOutputStream(file);
			try {
				image.compressToJpeg(new Rect(0, 0, lastWidth, lastHeight), 90, os);
			} finally {
				os.close();
			}
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}
}
