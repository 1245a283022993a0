// Stand-in for the R class of the pay UI resource library (not served): the same styleable as the app's R (res/values/stubsui.xml).
package cn.mobile.pay.ui.res;

public final class R {

	public static final class styleable {
		public static final int[] RechargeResultView = cn.zyt.mobile.R.styleable.RechargeResultView;
		public static final int RechargeResultView_topOffset = cn.zyt.mobile.R.styleable.RechargeResultView_topOffset;
		public static final int RechargeResultView_bottomMargin = cn.zyt.mobile.R.styleable.RechargeResultView_bottomMargin;
		public static final int RechargeResultView_textSize = cn.zyt.mobile.R.styleable.RechargeResultView_textSize;
		public static final int RechargeResultView_endRadius = cn.zyt.mobile.R.styleable.RechargeResultView_endRadius;
		public static final int RechargeResultView_color = cn.zyt.mobile.R.styleable.RechargeResultView_color;
		public static final int RechargeResultView_circleRadius = cn.zyt.mobile.R.styleable.RechargeResultView_circleRadius;
		public static final int RechargeResultView_textOffset = cn.zyt.mobile.R.styleable.RechargeResultView_textOffset;
	}
}
