/*
 * Host fix: Robolectric's own ViewAnimator shadow keeps the displayed child in a copy of its own, which ViewSwitcher's
 * getNextView never reads, so a TextSwitcher's setText always fills the same child and every other text shows blank.
 * This shadow implements nothing, so ViewAnimator's own code runs, as on a phone.
 */
package cn.zyt.mobile;

import android.widget.ViewAnimator;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(ViewAnimator.class)
public class ShadowRealViewAnimator extends ShadowViewGroup {
}
