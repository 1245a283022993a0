// Stand-in for Bigkoo AlertView (not served): click callback of an AlertView.
package com.bigkoo.alertview;

public interface OnItemClickListener {
	/** position: -1 = cancel button, 0.. = destructive buttons, then the other buttons, in order. */
	void onItemClick(Object alertView, int position);
}
