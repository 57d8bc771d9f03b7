/*
 * Stand-in for the Xiaomi game SDK's MiCommplatform (a sign-in and billing service that no registry
 * serves). It keeps the app info from Init and answers login, pay and exit on the main thread with
 * codes that a caller can set. Pay answers unpaid (-18004) unless a test's own call sets payCode.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

public class MiCommplatform {
	public static int loginCode = 0;
	public static String loginUid = "20001";
	public static int payCode = -18004;
	public static int exitCode = 10001;

	private static MiCommplatform sInstance;
	private final MiAppInfo mAppInfo;
	private MiBuyInfo mLastBuyInfo;
	private final Handler mMain = new Handler(Looper.getMainLooper());

	private MiCommplatform(MiAppInfo appInfo) {
		mAppInfo = appInfo;
	}

	public static void Init(Context context, MiAppInfo appInfo) {
		sInstance = new MiCommplatform(appInfo);
	}

	public static MiCommplatform getInstance() {
		return sInstance;
	}

	public MiAppInfo getAppInfo() {
		return mAppInfo;
	}

	public MiBuyInfo getLastBuyInfo() {
		return mLastBuyInfo;
	}

	/**
	 * Shows no login screen and ignores the activity, unlike the Xiaomi SDK, which runs its own
	 * sign-in flow before calling back.
	 */
	public void miLogin(Activity activity, final OnLoginProcessListener listener) {
		final int code = loginCode;
		final MiAccountInfo account = code == 0 ? new MiAccountInfo(loginUid, UUID.randomUUID().toString()) : null;
		mMain.post(new Runnable() {
			@Override
			public void run() {
				listener.finishLoginProcess(code, account);
			}
		});
	}

	/**
	 * Opens no payment page, unlike the Xiaomi SDK, so the result is payCode alone.
	 */
	public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
		mLastBuyInfo = buyInfo;
		final int code = payCode;
		mMain.post(new Runnable() {
			@Override
			public void run() {
				listener.finishPayProcess(code);
			}
		});
	}

	public void miAppExit(Activity activity, final OnExitListner listener) {
		final int code = exitCode;
		mMain.post(new Runnable() {
			@Override
			public void run() {
				listener.onExit(code);
			}
		});
	}
}
