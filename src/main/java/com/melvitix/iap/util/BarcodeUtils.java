/*
 * Renders ZXing bit matrices as Android bitmaps. It makes two kinds: a CODE_128 barcode that can
 * have its text drawn under it, and a QR code whose unset modules stay transparent. For a barcode
 * with text, createBarcode encodes the bars and renders the contents through an off-screen
 * TextView's drawing cache. It then stacks the two images on one canvas with combineBitmaps. Each
 * method fills a row-major pixel array, index y * width + x, before copying it into the bitmap.
 */
package com.melvitix.iap.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

/**
 * 生成条形码或者二维码
 * 
 *
 */
public final class BarcodeUtils {
	
	/**
	 * 生成条形码,可选择是否加入数字
	 * @param context		Context，用于生成条形码加入标注信息时，创建TextView
	 * @param contents		条形码的数字
	 * @param width			条形码的宽度
	 * @param height		条形码的高度
	 * @param drawText		是否将数字加入生成的图中
	 * @return	生成的位图
	 */
	public static Bitmap createBarcode(Context context, String contents, int width, int height, boolean drawText) {
		Bitmap barcodeBitmap = encodeBarcode(contents, BarcodeFormat.CODE_128, width, height);
		if(drawText) {
			// The text image gets 40 pixels more width than the bars were asked for; with width
			// 300 and height 80, the TextView is 340 by 80.
			Bitmap textBitmap = createTextBitmap(contents, width + 40, height, context);
			// The text is drawn at y = height, so it starts just below the bars, which occupy rows
			// 0 to height - 1.
			PointF point = new PointF(0, height);
			// combineBitmaps returns null if either bitmap is null, so the caller can receive null
			// here.
			Bitmap image = combineBitmaps(barcodeBitmap, textBitmap, point);
			return image;
		} else {
			return barcodeBitmap;
		}
	}
	
	/**
	 * 生成指定大小的无背景二维码
	 * @param strContent
	 * @param size
	 * @return
	 * @throws WriterException
	 */
	public static Bitmap createQrCode(String strContent, int size) throws WriterException {
		Hashtable<EncodeHintType, String> hashtable = new Hashtable<EncodeHintType, String>();
		// 该编码提示未传给编码器
		hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// The pixel grid is sized from the returned matrix, not from size.
		BitMatrix bitMatrix = new MultiFormatWriter().encode(strContent, BarcodeFormat.QR_CODE, size, size);
		int width = bitMatrix.getWidth();
		int height = bitMatrix.getHeight();
		// A new int array is all zeros, which is fully transparent in ARGB, so only dark modules
		// need writing.
		int[] pixels = new int[width * height];
		for (int h = 0; h < height; h++) {
			for (int w = 0; w < width; w++) {
				if(bitMatrix.get(w, h)) {
					pixels[h * width + w] = Color.BLACK;
				}
			}
		}
		
		// ARGB_8888 keeps the zero alpha of the unwritten pixels; a format without alpha would
		// show them as opaque.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
	
	/**
	 * Unlike the QR path, every pixel is written as either black or white, so the result has a
	 * white background.
	 */
	private static Bitmap encodeBarcode(String contents, BarcodeFormat format, int width, int height) {
		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix matrix = null;
		try {
			matrix = writer.encode(contents, format, width, height, null);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		int beMatrixWidth = matrix.getWidth();
		int beMatrixHeight = matrix.getHeight();
		int[] pixels = new int[beMatrixWidth * beMatrixHeight];
		for(int y = 0; y < beMatrixHeight; ++y) {
			int offset = y * beMatrixWidth;
			for(int x = 0; x < beMatrixWidth; ++x) {
				pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		
		// RGB_565 has no alpha channel, which is enough here because no pixel is left transparent.
		Bitmap bitmap = Bitmap.createBitmap(beMatrixWidth, beMatrixHeight, Bitmap.Config.RGB_565);
		bitmap.setPixels(pixels, 0, beMatrixWidth, 0, 0, beMatrixWidth, beMatrixHeight);
		return bitmap;
	}
	
	/**
	 * Measuring with UNSPECIFIED lets the view size itself from setWidth, setHeight and its text.
	 * layout must follow measure, before buildDrawingCache, so the view has a size to draw at. The
	 * returned bitmap is the view's drawing cache.
	 */
	protected static Bitmap createTextBitmap(String textContents, int width, int height, Context context) {
		TextView textTest = new TextView(context);
		textTest.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		textTest.setText(textContents);
		textTest.setHeight(height);
		textTest.setGravity(Gravity.CENTER_HORIZONTAL);
		textTest.setWidth(width);
		textTest.setDrawingCacheEnabled(true);
		textTest.setTextColor(Color.BLACK);
		textTest.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		textTest.layout(0, 0, textTest.getMeasuredWidth(),
				textTest.getMeasuredHeight());
		textTest.buildDrawingCache();
		return textTest.getDrawingCache();
	}
	
	/**
	 * The canvas is wide enough for both images side by side plus 20, and tall enough for both
	 * stacked. A 300×80 barcode and 340×80 text give a 660×160 result, with the barcode at x = 20
	 * and undrawn areas left transparent.
	 */
	protected static Bitmap combineBitmaps(Bitmap first, Bitmap second, PointF point) {
		if(first == null || second == null || point == null) {
			return null;
		}
		Bitmap result = Bitmap.createBitmap(first.getWidth() + second.getWidth() + 20, 
				first.getHeight() + second.getHeight(), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(first, 20, 0, null);
		canvas.drawBitmap(second, point.x, point.y, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return result;
		
	}
}
