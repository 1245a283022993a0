/*
 * Static helpers start or finish an Activity and set a slide transition right after the call, so
 * the animation applies to that switch. A lazily created singleton also keeps a list of registered
 * activities. finishAllActivities finishes all of them together and then empties the list.
 */
package com.melvitix.iap.util;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import cn.zyt.mobile.R;

/**
 * 页面跳转/关闭（带页面切换动画），并可登记一组页面以便一起关闭
 */
public class ActivityUtils {

	private static ActivityUtils instance;

	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ActivityUtils getInstance() {
		if (instance == null) {
			instance = new ActivityUtils();
		}
		return instance;
	}

	/**
	 * 打开页面，新页面从右侧进入
	 */
	public static void startActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.activity_animation_in_from_right,
				R.anim.activity_animation_out_to_left);
	}

	/**
	 * 关闭页面，页面向右侧退出
	 */
	public static void finishActivity(Activity activity) {
		activity.finish();
		activity.overridePendingTransition(R.anim.activity_animation_in_from_left,
				R.anim.activity_animation_out_to_right);
	}

	/**
	 * 重新打开当前页面
	 */
	public static void restart(Activity activity) {
		activity.recreate();
	}

	/**
	 * 登记页面
	 */
	public synchronized void addActivity(Activity activity) {
		// Duplicates are skipped, so registering the same page twice keeps one entry.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * 关闭所有登记的页面
	 */
	public synchronized void finishAllActivities() {
		// Pages that are already finishing are skipped, so finish() is not called on them a second
		// time.
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Emptied after the loop, so later registrations start a new group.
		activities.clear();
	}
}
