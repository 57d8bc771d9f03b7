/*
 * Only Log.i is wrapped. The switch is one static flag for the whole process, so a single SetLogs
 * call affects every caller.
 */
package brasaria.tools.android.logs;

import android.util.Log;

/**
 * Describe：SDK调试日志，Brasaria_Entry.SetLogs(true)后才输出
 */
public class Logs {
	public static boolean isLogs = false;

	public static void i(String tag, String msg) {
		if (isLogs) {
			Log.i(tag, msg);
		}
	}
}
