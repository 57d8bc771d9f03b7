/*
 * Keeps one shared handler that writes each uncaught exception to the error log and then passes it
 * on to the default handler that was installed when init first ran. Nothing happens until init
 * runs, and later init calls leave that chain as it is.
 */
package brasaria.android.c;

import android.content.Context;
import android.util.Log;

/**
 * Describe：记录未捕获的异常，再交给原来的处理器
 */
public class Brasaria_CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final Brasaria_CrashHandler mInstance = new Brasaria_CrashHandler();
	/**
	 * Null when no default handler existed before init; in that case exceptions are only logged.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static Brasaria_CrashHandler getInstance() {
		return mInstance;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init must not make this handler its own predecessor.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("Brasaria_CrashHandler", "uncaught exception in thread " + thread.getName(), ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
