// Stand-in for the Umeng SDK's UmengUpdateAgent (update check). Here the check never finds an update, so it shows nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	static boolean updateOnlyWifi;

	public static void setUpdateOnlyWifi(boolean onlyWifi) { updateOnlyWifi = onlyWifi; }
	public static void update(Context context) {}
}
