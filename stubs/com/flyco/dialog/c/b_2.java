// Stand-in for FlycoDialog (not served): second alert type; like a_2, with a style and a title that can be hidden.
package com.flyco.dialog.c;

import android.content.Context;
import android.view.View;

public class b_2 extends a_2 {

	public b_2(Context context) {
		super(context);
	}

	/** Style of the dialog. */
	public a_2 a(int style) {
		return c(style);
	}

	/** Whether the title is shown. */
	public a_2 a(boolean showTitle) {
		titleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
		return this;
	}
}
