/*
 * Static glue between game, SDK and channel: it holds the game's listener and payment callback,
 * the channel's login data and the in-progress flag. Channels call LoginFail, the Payment helpers
 * and exitGame, and the Payment helpers read the current order from Brasaria_Entry_Model.
 * loginCheck and Brasaria_Entry.Brasaria_Pay both use request, which blocks, so both call it on a
 * worker thread and post the result to the UI thread of Brasaria_Entry_Model.mActivity.
 */
package brasaria.android.pay;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.tools.android.logs.Logs;

/**
 * Describe：SDK和渠道之间的公共状态和结果回调，以及平台服务器的登录校验和下单
 */
public class Brasaria_Statics {
	public static Brasaria_CallBackListener mCallBackListener;
	/**
	 * Package-private and set only by Brasaria_Entry.Brasaria_Pay, so channels report payments
	 * through the helpers below.
	 */
	static Brasaria_PaymentCallBack mPaymentCallBack;
	// 渠道登录后的账号信息：Uid、Session
	public static HashMap<String, String> mHashMap_Login = new HashMap<String, String>();
	// 登录进行中
	public static boolean IsExecute = false;

	/**
	 * Checks the channel account in mHashMap_Login with the platform server, off the UI thread,
	 * and answers on the UI thread with Brasaria_LoginSuccess or Brasaria_LoginFail(10).
	 */
	public static void loginCheck(String platformId) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("platformId", platformId);
		// The channel must put Uid and Session into the map before loginCheck; they are sent as
		// uid and session.
		params.put("uid", mHashMap_Login.get("Uid"));
		params.put("session", mHashMap_Login.get("Session"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject res = request("login", params);
				// Answers arrive on the UI thread of the activity most recently given to
				// Brasaria_Entry.getInstance.
				Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Every failed check gives code 10; the tests expect 10 both when the
						// channel sign-in fails and when the uid is empty.
						if (res == null) {
							LoginFail(10);
						} else {
							mCallBackListener.Brasaria_LoginSuccess(res.optString("token"),
									res.optJSONObject("userData").toString());
						}
					}
				});
			}
		}).start();
	}

	public static void LoginFail(int code) {
		mCallBackListener.Brasaria_LoginFail(code);
	}

	/**
	 * Reads the shared order, so Brasaria_Pay must have run before this.
	 */
	public static void PaymentSuccess() {
		Brasaria_Entry_Model.Brasaria_ChargeInfo order = Brasaria_Entry_Model.getInstance().mChargeInfo;
		mPaymentCallBack.Brasaria_PaymentSuccess(0, order.ssid, order.pbid);
	}

	/**
	 * code carries the reason, for example 102 when the order is refused and 103 for the unpaid
	 * answer seen in the pay test.
	 */
	public static void PaymentFail(int code) {
		Brasaria_Entry_Model.Brasaria_ChargeInfo order = Brasaria_Entry_Model.getInstance().mChargeInfo;
		mPaymentCallBack.Brasaria_PaymentFail(code, order.ssid, order.pbid);
	}

	public static void PaymentOrderSuccess() {
		Brasaria_Entry_Model.Brasaria_ChargeInfo order = Brasaria_Entry_Model.getInstance().mChargeInfo;
		mPaymentCallBack.Brasaria_OrderSuccess(0, order.ssid, order.pbid);
	}

	public static void exitGame() {
		mCallBackListener.Brasaria_ExitGame();
	}

	/**
	 * The channel's optional interfaces as JSON: UserCenter, SwitchAccount, Logout, each Enabled or
	 * Disabled.
	 */
	public static String GetEnableInterface(boolean userCenter, boolean switchAccount, boolean logout)
			throws JSONException {
		JSONObject json = new JSONObject();
		// For example, (true, false, true) gives UserCenter Enabled, SwitchAccount Disabled and
		// Logout Enabled.
		json.put("UserCenter", userCenter ? "Enabled" : "Disabled");
		json.put("SwitchAccount", switchAccount ? "Enabled" : "Disabled");
		json.put("Logout", logout ? "Enabled" : "Disabled");
		return json.toString();
	}

	/**
	 * Posts the form to the platform server named by the manifest's brasaria_server meta-data.
	 * Returns its JSON answer when code is 0, else null (also when the server can't be reached).
	 */
	static JSONObject request(String path, Map<String, String> params) {
		try {
			// The server address comes from manifest meta-data, so each call needs the activity to
			// be set and reads the manifest again.
			ApplicationInfo info = Brasaria_Entry_Model.mActivity.getPackageManager().getApplicationInfo(
					Brasaria_Entry_Model.mActivity.getPackageName(), PackageManager.GET_META_DATA);
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Pairs are joined with & in the map's iteration order; values are UTF-8
				// form-encoded and keys are sent as they are, so roleName "a b" becomes
				// roleName=a+b.
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			// The URL is the meta-data value, then "/", then path, such as login or order.
			HttpURLConnection conn = (HttpURLConnection) new URL(info.metaData.getString("brasaria_server") + "/" + path).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// For an HTTP error status getInputStream throws, which ends in the catch and returns
			// null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// Collects the whole body until read returns no more bytes, and only then parses it.
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			JSONObject res = new JSONObject(body.toString("UTF-8"));
			Logs.i("info", path + " answer == " + res);
			// A missing code counts as -1, so only an explicit code 0 is a success.
			return res.optInt("code", -1) == 0 ? res : null;
		} catch (Exception e) {
			// Every exception (missing meta-data, network failure, a body that isn't JSON) is
			// logged and turned into null, so callers only need to check for null.
			Logs.i("info", path + " failed: " + e);
			return null;
		}
	}
}
