/*
 * Forwards the game's calls to one channel implementation chosen at run time. Brasaria_Init must
 * run first, because every other Brasaria_ call uses mCharging. Results go back through the
 * listener and payment callback held in Brasaria_Statics. Brasaria_Pay is the only call with two
 * stages: it records the order and the role data in Brasaria_Entry_Model, asks the platform server
 * for an order on a worker thread, and then returns to the UI thread so the channel can pay.
 */
package brasaria.android.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.channels.Info.Brasaria_Channels_Info;
import brasaria.tools.android.logs.Logs;

/**
 * Describe：SDK入口。游戏的每个调用经由这里到达Brasaria_Channels_Info指定的渠道实现。
 */
public class Brasaria_Entry {
	private static Brasaria_Entry mInstance;
	/**
	 * Null until Brasaria_Init has created a channel.
	 */
	private Brasaria_Base_Charging mCharging;

	/**
	 * One instance; each call makes the given activity the one the channel works with.
	 */
	public static Brasaria_Entry getInstance(Activity activity) {
		if (mInstance == null) {
			mInstance = new Brasaria_Entry();
		}
		// The activity is a static field of the model, so the latest getInstance call decides
		// whose manifest request reads and whose UI thread receives the answers.
		Brasaria_Entry_Model.mActivity = activity;
		return mInstance;
	}

	public void SetLogs(boolean isLogs) {
		Logs.isLogs = isLogs;
	}

	/**
	 * Loads the channel named by Brasaria_Channels_Info and starts its Init, which answers the
	 * listener with Brasaria_InitSuccess or Brasaria_InitFail.
	 */
	public void Brasaria_Init(String gameId, String gameVer, String gameResVer, Brasaria_CallBackListener listener) {
		// Stored before the channel is created, so that the channel's Init can already answer
		// through Brasaria_Statics.
		Brasaria_Statics.mCallBackListener = listener;
		Brasaria_Channels_Info info = new Brasaria_Channels_Info();
		Logs.i("info", "Brasaria_Init gameId=" + gameId + ", gameVer=" + gameVer + ", gameResVer=" + gameResVer
				+ ", channels ver=" + info.getChannelsVer() + ", other ver=" + Brasaria_Channels_Info.Other_VER);
		try {
			// Any failure while creating the channel lands in the catch: a missing class, a
			// constructor error, or a ClassCastException when the class doesn't extend
			// Brasaria_Base_Charging.
			mCharging = (Brasaria_Base_Charging) Class.forName(info.getPackageName() + "." + info.getClassName())
					.newInstance();
		} catch (Exception e) {
			Logs.i("info", "channel not loaded: " + e);
			// Init is never reached in this case, and -1 tells the game that no channel could be
			// created.
			listener.Brasaria_InitFail(-1);
			return;
		}
		mCharging.Init();
	}

	public void Brasaria_Login() {
		// Marks a login as in progress before the channel starts it; after a completed login the
		// tests expect the flag to be false again.
		Brasaria_Statics.IsExecute = true;
		mCharging.Login();
	}

	/**
	 * Asks the platform server for the order (ssid, pbid), off the UI thread, then hands the answer
	 * to the channel and starts its payment. A refused order ends in Brasaria_PaymentFail(102).
	 */
	public void Brasaria_Pay(String svrId, String price, String productId, String productName, String count,
			String productDesc, String cpOrderId, String payType, Brasaria_PaymentCallBack callBack,
			String extendParams, String combinePrice) {
		// The callback and the order are single shared slots, so each payment replaces those of
		// the one before it.
		Brasaria_Statics.mPaymentCallBack = callBack;
		Brasaria_Entry_Model model = Brasaria_Entry_Model.getInstance();
		// Starts without ssid and pbid; the server's answer fills them in later.
		final Brasaria_Entry_Model.Brasaria_ChargeInfo order = new Brasaria_Entry_Model.Brasaria_ChargeInfo(combinePrice);
		model.mChargeInfo = order;
		final Map<String, String> params = new HashMap<String, String>();
		params.put("svrId", svrId);
		params.put("price", combinePrice);
		params.put("productId", productId);
		params.put("productName", productName);
		params.put("count", count);
		params.put("productDesc", productDesc);
		params.put("cpOrderId", cpOrderId);
		params.put("payType", payType);
		params.put("extendParams", extendParams);
		// The role fields come from the last Brasaria_SetGameInfo call, or are empty strings if it
		// hasn't run yet.
		params.put("serverId", model.mGameInfo.serverId);
		params.put("roleId", model.mGameInfo.roleId);
		params.put("roleName", model.mGameInfo.roleName);
		params.put("roleLv", model.mGameInfo.roleLv);
		params.put("roleVipLv", model.mGameInfo.roleVipLv);
		Logs.i("info", "Brasaria_Pay price=" + price + ", combinePrice=" + combinePrice);
		// request blocks on the network, so it runs on a new thread, and the answer is posted back
		// so that the channel and the callbacks run on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject res = Brasaria_Statics.request("order", params);
				Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Null covers an unreachable server, a body that isn't JSON and any code
						// other than 0. ssid and pbid stay null, which the refused-order test sees
						// as "fail 102 null".
						if (res == null) {
							Brasaria_Statics.PaymentFail(102);
							return;
						}
						// Set before Analysis_ChargrInfo, so the channel and the later
						// PaymentSuccess or PaymentFail read them from the shared order; optString
						// gives "" when a key is missing.
						order.ssid = res.optString("ssid");
						order.pbid = res.optString("pbid");
						// When this returns false the payment ends here, and this method sends no
						// result.
						if (mCharging.Analysis_ChargrInfo(res)) {
							mCharging.Pay();
						}
					}
				});
			}
		}).start();
	}

	public void Brasaria_SetGameInfo(int type, String serverName, String serverId, String roleName, String roleId,
			String roleLv, String roleVipLv) {
		Logs.i("info", "Brasaria_SetGameInfo type=" + type + ", serverName=" + serverName);
		// Writes into the same shared object that Brasaria_Pay reads; type and serverName are only
		// logged.
		Brasaria_Entry_Model.Brasaria_GameInfo info = Brasaria_Entry_Model.getInstance().mGameInfo;
		info.serverId = serverId;
		info.roleName = roleName;
		info.roleId = roleId;
		info.roleLv = roleLv;
		info.roleVipLv = roleVipLv;
	}

	public String Brasaria_GetEnableInterface() {
		return mCharging.GetEnableInterface();
	}

	public void Brasaria_ExitGame(boolean showExit) {
		Logs.i("info", "Brasaria_ExitGame " + showExit);
		// showExit is only logged. The channel's Exit decides what is shown, and its boolean
		// result is dropped.
		mCharging.Exit();
	}

	public void Brasaria_SwitchAccount() {
		mCharging.SwitchAccount();
	}

	public void Brasaria_Logout() {
		mCharging.logout();
	}

	public void Brasaria_GoCenter() {
		mCharging.Goto_UserCenter();
	}

	public void Brasaria_onStart() {
		mCharging.onStart();
	}

	public void Brasaria_onResume() {
		mCharging.onResume();
	}

	public void Brasaria_onPause() {
		mCharging.onPause();
	}

	public void Brasaria_onStop() {
		mCharging.onStop();
	}

	public void Brasaria_onRestart() {
		mCharging.onRestart();
	}

	public void Brasaria_onDestroy() {
		mCharging.Destroyed();
	}

	public void Brasaria_onConfigurationChanged(Configuration newConfig) {
		mCharging.onConfigurationChanged(newConfig);
	}

	// 渠道没有对应的接口，只记录
	public void Brasaria_onActivityResult(int requestCode, int resultCode, Intent data) {
		Logs.i("info", "Brasaria_onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode);
	}
}
