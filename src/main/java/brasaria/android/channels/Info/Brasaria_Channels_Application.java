/*
 * Application subclass that prepares the app process before any activity runs. In
 * attachBaseContext it installs the crash handler and MultiDex. In onCreate it initializes the
 * Xiaomi MiCommplatform SDK with an app id and key read from the manifest meta-data. SDK init runs
 * only in the process whose name equals the package name, so other processes of the same app skip
 * it.
 */
package brasaria.android.channels.Info;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import brasaria.android.c.Brasaria_CrashHandler;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Channels_Application extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("msg", "Brasaria_Channels_Application is Start");
        Init(this);
        Log.i("msg", "Brasaria_Channels_Application is End");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Log.i("msg", "Brasaria_Channels_Application attachBaseContext");
        Seldelin_attachBaseContext(base);
    }

    private static String appId, appKey;

    public static void Init(Context con) {
        // getCurProcessName returns null when no running process matches this pid, and
        // equals(null) is false, so Init then does nothing.
        if (con.getPackageName().equals(getCurProcessName(con))) {
            Log.i("msg", "Init");
            // readGameID fills the static appId and appKey, so it has to run before they are read
            // below.
            readGameID(con);
            MiAppInfo appInfo = new MiAppInfo();
            appInfo.setAppId(appId.trim());//填写应用id
            appInfo.setAppKey(appKey.trim());//填写应用appKey
            MiCommplatform.Init(con, appInfo);
        }
    }

    /**
     * Finds the current process name by matching this pid against ActivityManager's running
     * processes, and returns null if none matches.
     */
    private static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                Log.i("msg", appProcess.processName);
                return appProcess.processName;
            }
        }
        return null;
    }

    private static void readGameID(Context con) {
        try {
            // GET_META_DATA is required for metaData to be populated.
            ApplicationInfo appInfo = con.getPackageManager()
                    .getApplicationInfo(con.getPackageName(), PackageManager.GET_META_DATA);
            appId = appInfo.metaData.getString("appId");
            appKey = appInfo.metaData.getString("appKey");
            Logs.i("info", "appId=" + appId);
            // 元数据中的值带有3个字符的前缀
            appId = appId.substring(3);
            appKey = appKey.substring(3);
            Log.i("info", "appId=" + appId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void Seldelin_attachBaseContext(Context base) {
        Log.i("msg", "Brasaria_Channels_Application Seldelin_attachBaseContext");
        // The crash handler is set up before MultiDex.install, both on the base context, because
        // this runs before onCreate.
        Brasaria_CrashHandler.getInstance().init(base);
        MultiDex.install(base);
    }
}
