// Stand-in for GalleryFinal (not served): keeps the configuration given at start-up.
package cn.finalteam.galleryfinal;

public class GalleryFinal {

	private static CoreConfig coreConfig;

	public static void init(CoreConfig config) {
		coreConfig = config;
	}
}
