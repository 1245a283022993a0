// Stand-in for GalleryFinal (not served): feature switches of the gallery.
package cn.finalteam.galleryfinal;

public class FunctionConfig {

	/**
	 * Kept with no getters; GalleryFinal's FunctionConfig lets the gallery read each switch.
	 */
	private final boolean[] flags;

	private FunctionConfig(boolean[] flags) {
		this.flags = flags;
	}

	public static class Builder {
		private final boolean[] flags = new boolean[7];

		public Builder a(boolean on) { flags[0] = on; return this; }

		public Builder b(boolean on) { flags[1] = on; return this; }

		public Builder c(boolean on) { flags[2] = on; return this; }

		public Builder d(boolean on) { flags[3] = on; return this; }

		public Builder e(boolean on) { flags[4] = on; return this; }

		public Builder g(boolean on) { flags[6] = on; return this; }

		public FunctionConfig build() {
			return new FunctionConfig(flags.clone());
		}
	}
}
