/*
 * Lists everything a channel must provide. Brasaria_Entry creates the subclass by reflection
 * through a public no-argument constructor and forwards each game call and activity lifecycle
 * event to it, one method per call. The channel reports results back through the static helpers in
 * Brasaria_Statics and builds GetEnableInterface with Brasaria_Statics.GetEnableInterface.
 */
package brasaria.android.channels;

import android.content.res.Configuration;

import org.json.JSONObject;

/**
 * Describe：渠道支付入口的基类。SDK按Brasaria_Channels_Info给出的类名加载渠道实现。
 */
public abstract class Brasaria_Base_Charging {

	public abstract void Init();

	/**
	 * Brasaria_Entry ignores the returned boolean.
	 */
	public abstract boolean Login();

	public abstract void logout();

	public abstract void SwitchAccount();

	public abstract void Goto_UserCenter();

	/**
	 * Reads the platform's order answer before Pay; false stops the payment.
	 */
	public abstract boolean Analysis_ChargrInfo(JSONObject data);

	/**
	 * Runs on the UI thread, only after Analysis_ChargrInfo returned true; by then the shared
	 * order already holds ssid and pbid.
	 */
	public abstract boolean Pay();

	public abstract boolean Exit();

	public abstract boolean Action_Pause();

	/**
	 * Brasaria_Entry passes this string to the game unchanged.
	 */
	public abstract String GetEnableInterface();

	public abstract void ShowFloatFrame();

	public abstract void CloseFloatFrame();

	public abstract void Destroyed();

	public abstract void onStart();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onRestart();

	public abstract void onConfigurationChanged(Configuration newConfig);
}
