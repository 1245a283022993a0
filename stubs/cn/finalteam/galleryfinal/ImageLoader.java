// Stand-in for GalleryFinal (not served): image loading used by the gallery.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.widget.GFImageView;

public interface ImageLoader {
	/** Clears the memory cache. */
	void a();

	/** Displays the image at path in imageView, sized width x height, with defaultDrawable meanwhile. */
	void a(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height);
}
