// Stand-in for android-pdfview (not served): renders the pages of a PDF file with pdfbox-android (pure Java) and shows them stacked, scrolled by drag.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.ImageType;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PDFView extends View {

	private final List<Bitmap> pages = new ArrayList<Bitmap>();
	private float scrollPos;
	private float lastY;
	private boolean swipeEnabled = true;

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	public class Configurator {
		private final File file;
		private int defaultPage = 1;
		private boolean enableSwipe = true;

		private Configurator(File file) {
			this.file = file;
		}

		/** First page shown, 1-based. */
		public Configurator defaultPage(int page) {
			this.defaultPage = page;
			return this;
		}

		/** Whether the pages can be dragged. */
		public Configurator a(boolean enableSwipe) {
			this.enableSwipe = enableSwipe;
			return this;
		}

		/**
		 * In this stub, load() renders every page of the file to a full bitmap on the calling
		 * thread before it returns; android-pdfview instead decodes the document and renders its
		 * pages in background tasks.
		 */
		public void load() {
			swipeEnabled = enableSwipe;
			render(file, defaultPage);
		}
	}

	private void render(File file, int defaultPage) {
		for (Bitmap b : pages) {
			b.recycle();
		}
		pages.clear();
		scrollPos = 0;
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		// pdfbox reads its fonts and glyph lists from the app's assets
		PDFBoxResourceLoader.init(getContext());
		PDDocument document = null;
		try {
			document = PDDocument.load(file);
			PDFRenderer renderer = new PDFRenderer(document);
			for (int i = 0; i < document.getNumberOfPages(); i++) {
				Bitmap bitmap = renderer.renderImage(i, width / document.getPage(i).getCropBox().getWidth(), ImageType.RGB);
				if (i < defaultPage - 1) {
					scrollPos += bitmap.getHeight();
				}
				pages.add(bitmap);
			}
		} catch (IOException | RuntimeException | Error e) {
			// a file the renderer can't read or draw shows the pages drawn so far; nothing leaves the view
			Log.e("PDFView", "cannot render " + file, e);
		} finally {
			if (document != null) {
				try {
					document.close();
				} catch (IOException ignored) {
				}
			}
		}
		invalidate();
	}

	private float contentHeight() {
		float h = 0;
		for (Bitmap b : pages) {
			h += b.getHeight();
		}
		return h;
	}

	/**
	 * This stub handles only a one-finger vertical drag; it has no pinch zoom, which
	 * android-pdfview offers.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!swipeEnabled) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				scrollPos -= event.getY() - lastY;
				lastY = event.getY();
				scrollPos = Math.max(0, Math.min(scrollPos, Math.max(0, contentHeight() - getHeight())));
				invalidate();
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float top = -scrollPos;
		for (Bitmap b : pages) {
			if (top + b.getHeight() > 0 && top < getHeight()) {
				canvas.drawBitmap(b, 0, top, null);
			}
			top += b.getHeight();
		}
	}
}
