// Stand-in for GalleryFinal (not served): the gallery's core configuration.
package cn.finalteam.galleryfinal;

import android.content.Context;

public class CoreConfig {

	/**
	 * Keeps the builder with no getters; GalleryFinal's CoreConfig exposes its settings through
	 * getters.
	 */
	private final Builder builder;

	private CoreConfig(Builder builder) {
		this.builder = builder;
	}

	public static class Builder {
		private final Context context;
		private final ImageLoader imageLoader;
		private final ThemeConfig themeConfig;
		private FunctionConfig functionConfig;
		private PauseOnScrollListener pauseOnScrollListener;

		public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
			this.context = context;
			this.imageLoader = imageLoader;
			this.themeConfig = themeConfig;
		}

		public Builder setFunctionConfig(FunctionConfig functionConfig) {
			this.functionConfig = functionConfig;
			return this;
		}

		/** Listener that pauses image loading while a gallery list scrolls. */
		public Builder a(PauseOnScrollListener listener) {
			this.pauseOnScrollListener = listener;
			return this;
		}

		public CoreConfig build() {
			return new CoreConfig(this);
		}
	}
}
