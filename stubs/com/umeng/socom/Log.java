// Stand-in for the Umeng SDK's com.umeng.socom.Log: only the switch for the SDK's own logging, which the app sets.
package com.umeng.socom;

public class Log {
	public static boolean LOG;
}
