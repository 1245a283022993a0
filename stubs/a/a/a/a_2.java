// Stand-in for Luban image compressor (not served): compresses a picture into the cache dir with BitmapFactory/Bitmap.compress.
package a.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class a_2 {

	/** Gear 3: longer side at most 1280 px, JPEG quality 60; other gears: longer side at most 1920 px, quality 80. */
	public static final int THIRD_GEAR = 3;

	private final Context context;
	private File file;
	private int gear = THIRD_GEAR;
	private b listener;

	private a_2(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static a_2 a(Context context) {
		return new a_2(context);
	}

	public a_2 a(File file) {
		this.file = file;
		return this;
	}

	public a_2 a(int gear) {
		this.gear = gear;
		return this;
	}

	public a_2 a(b listener) {
		this.listener = listener;
		return this;
	}

	/** Starts compressing in the background; the listener hears of it on the main thread. */
	public void a() {
		final Handler main = new Handler(Looper.getMainLooper());
		final File source = file;
		final b l = listener;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.a();
				}
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				File out = null;
				Throwable error = null;
				try {
					out = compress(source);
				} catch (Throwable e) {
					error = e;
				}
				final File result = out;
				final Throwable failure = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (l == null) {
							return;
						}
						if (failure != null) {
							l.a(failure);
						} else {
							l.a(result);
						}
					}
				});
			}
		}, "luban").start();
	}

	private File compress(File source) throws IOException {
		if (source == null || !source.isFile()) {
			throw new IOException("no such file: " + source);
		}
		// This stub uses fixed sizes and qualities; Luban's third gear instead works out the
		// target size from the picture's aspect ratio.
		int maxSide = gear == THIRD_GEAR ? 1280 : 1920;
		int quality = gear == THIRD_GEAR ? 60 : 80;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(source.getPath(), options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > maxSide * 2) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
		if (bitmap == null) {
			throw new IOException("not an image: " + source);
		}
		int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer > maxSide) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSide / longer,
					bitmap.getHeight() * maxSide / longer, true);
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		File dir = new File(context.getCacheDir(), "luban_disk_cache");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		File target = new File(dir, System.currentTimeMillis() + "_" + source.getName().replaceAll("\\.[^.]*$", "") + ".jpg");
		OutputStream os = new FileOutputStream(target);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
		} finally {
			os.close();
			bitmap.recycle();
		}
		return target;
	}
}
