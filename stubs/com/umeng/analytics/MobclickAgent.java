// Stand-in for the Umeng SDK's MobclickAgent (usage analytics). Here nothing is collected or sent: every method does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onError(Context context) {}
	public static void onPause(Context context) {}
	public static void onResume(Context context) {}
}
