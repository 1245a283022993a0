// Stand-in for Luban image compressor (not served): compression callbacks, delivered on the main thread.
package a.a.a;

import java.io.File;

public interface b {
	/** Compression starts. */
	void a();

	/** Compression succeeded with this file. */
	void a(File file);

	/** Compression failed. */
	void a(Throwable e);
}
