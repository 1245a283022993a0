// Stand-in for GalleryFinal (not served): theme colours of the gallery screens.
package cn.finalteam.galleryfinal;

public class ThemeConfig {

	/**
	 * Kept with no getters; GalleryFinal's ThemeConfig returns each colour to the gallery screens.
	 */
	private final int[] colors;

	private ThemeConfig(int[] colors) {
		this.colors = colors;
	}

	public static class Builder {
		private final int[] colors = new int[8];

		public Builder a(int color) { colors[0] = color; return this; }

		public Builder b(int color) { colors[1] = color; return this; }

		public Builder c(int color) { colors[2] = color; return this; }

		public Builder d(int color) { colors[3] = color; return this; }

		public Builder e(int color) { colors[4] = color; return this; }

		public Builder f(int color) { colors[5] = color; return this; }

		public Builder g(int color) { colors[6] = color; return this; }

		public Builder h(int color) { colors[7] = color; return this; }

		public ThemeConfig build() {
			return new ThemeConfig(colors.clone());
		}
	}
}
