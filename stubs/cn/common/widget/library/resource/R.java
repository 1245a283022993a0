// Stand-in for the R class of the common widget resource library (not served): the same styleable as the app's R (res/values/stubsui.xml).
package cn.common.widget.library.resource;

public final class R {

	public static final class styleable {
		public static final int[] ContentWithSpaceEditText = cn.zyt.mobile.R.styleable.ContentWithSpaceEditText;
		public static final int ContentWithSpaceEditText_contentType = cn.zyt.mobile.R.styleable.ContentWithSpaceEditText_contentType;
	}
}
