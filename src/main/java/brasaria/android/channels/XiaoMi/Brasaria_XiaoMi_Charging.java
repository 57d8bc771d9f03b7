/*
 * Connects the game-center SDK's login, payment and exit calls to the shared charging base class.
 * Init reads an app id and key from the manifest meta-data. Login and Pay start SDK flows whose
 * callbacks turn SDK result codes into private message codes and post them to two static handlers.
 * The handlers then report through Brasaria_Statics, so results arrive as messages rather than as
 * return values.
 */
package brasaria.android.channels.XiaoMi;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_XiaoMi_Charging extends Brasaria_Base_Charging {
	/**
	 * Channel id passed to Brasaria_Statics.loginCheck after a successful login.
	 */
	private static final String userPlatformId = "0159";
	/**
	 * Filled by readGameID from meta-data with the first three characters removed.
	 */
	private String appId;
	private String appKey;
	/**
	 * Created without a Looper, so it runs on the Looper of the thread that initializes this
	 * class. Only code 30000 leads to a login check; every other code reports LoginFail(10).
	 */
	private static Handler mLoginhandler = new Handler(){
		public void handleMessage(Message msg) {
			Logs.i("info", "msg.what"+msg.what);
			switch(msg.what){
			case 30000:
				Logs.i("info", "msg.what"+msg.what);
				// The object here is the JSON built in the login callback; if a key is missing,
				// getString throws and the login fails with code 10.
				JSONObject jObject=(JSONObject) msg.obj;
				try {
					Brasaria_Statics.mHashMap_Login=new HashMap<String, String>();
					Brasaria_Statics.mHashMap_Login.put("Uid", jObject.getString("userId"));
					Brasaria_Statics.mHashMap_Login.put("Session", jObject.getString("sessionKey"));
					Brasaria_Statics.loginCheck(userPlatformId);
				} catch (JSONException e) {
					Brasaria_Statics.LoginFail(10);
				}
				break;
			case 10000:
				Brasaria_Statics.LoginFail(10);
				break; 
			case 20000:
				Brasaria_Statics.LoginFail(10);
				break; 
			case 40000:
				Brasaria_Statics.LoginFail(10);
				break;
			default:
				Brasaria_Statics.LoginFail(10);
				break;
			}
			
		}
	};
	
	/**
	 * Maps codes as 60000 to success, 80000 to order success, 50000 to fail 103, and anything else
	 * to fail 102.
	 */
	private static Handler mPayhandler = new Handler(){
		public void handleMessage(Message msg) {
			Logs.i("info", "msg.what"+msg.what);
			switch(msg.what){
			case 60000:
				Brasaria_Statics.PaymentSuccess();
				break;
			case 50000:
				Brasaria_Statics.PaymentFail(103);
				break;
			case 70000:
				Brasaria_Statics.PaymentFail(102);
				break;
			case 80000:
				Brasaria_Statics.PaymentOrderSuccess();
				break;
			default:
				Brasaria_Statics.PaymentFail(102);
				break;
			}
		}
	};

	@Override
	public void Init() {
		// readGameID catches its own exceptions, so missing meta-data still leads to InitSuccess.
		try {
			readGameID();
			Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
		} catch (Exception e) {
			Brasaria_Statics.mCallBackListener.Brasaria_InitFail(-1);
		}
	}

	@Override
	public boolean Pay() {
		try {
			Logs.i("info", "Pay()!");
			MiBuyInfo online = new MiBuyInfo();
	        online.setCpOrderId(Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId());//订单ID
	        online.setCpUserInfo(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId());//CP用户信息
	        // The price string is parsed as a float, truncated, then integer-divided by 100:
	        // "1999" becomes 1999, then 19, and "50" becomes 0. A non-numeric string throws here
	        // and ends in PaymentFail(102).
	        int price=Float.valueOf(Brasaria_Entry_Model.getInstance().mChargeInfo.getCombinePrice()).intValue()/100;
	        online.setAmount(price);
	        
		    Bundle mBundle = new Bundle();
		    // balance and partyName are always sent empty.
		    mBundle.putString("balance", "");		    
		    mBundle.putString("vip", Brasaria_Entry_Model.getInstance().mGameInfo.getRoleVipLv());		    
		    mBundle.putString("lv", Brasaria_Entry_Model.getInstance().mGameInfo.getRoleLv());		    
		    mBundle.putString("partyName","");		    
		    mBundle.putString("roleName", Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName());		    
		    mBundle.putString("roleId", Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId());
		    mBundle.putString("serverName",  Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId());
		    
		    online.setExtraInfo(mBundle);
		    
		    MiCommplatform.getInstance().miUniPay(
		    			Brasaria_Entry_Model.mActivity,
		    			online, 
		            new OnPayProcessListener(){
	
						@Override
						public void finishPayProcess(int payCode) {
							Logs.i("info", "payCode="+payCode);
							// 0 maps to success, -18006 to order success, -18004 to fail 103, and
							// -18003 and every other code to fail 102.
							switch(payCode){
							case 0:
								mPayhandler.sendEmptyMessage(60000);
								break;
							case -18006:
								mPayhandler.sendEmptyMessage(80000);
								break;
							case -18004:
								mPayhandler.sendEmptyMessage(50000);
								break;
							case -18003:
								mPayhandler.sendEmptyMessage(70000);
								break;
							default:
								mPayhandler.sendEmptyMessage(70000);
								break;
							}
						}
		            });
		} catch (Exception e) {
			mPayhandler.sendEmptyMessage(70000);
		}
		
		// Always returns true; the real outcome arrives later through mPayhandler.
		return true;
	}

	@Override
	public boolean Login() {
		Logs.i("info", "login!!!!!!!!!!!!!");
		try
		{   
			MiCommplatform.getInstance().miLogin(Brasaria_Entry_Model.mActivity, new OnLoginProcessListener() {

	            @Override
	            public void finishLoginProcess(int code, MiAccountInfo userInfo) {
	            	Logs.i("info", "code1=" + code);
					// Only code 0 can lead to a login check; -106, -102, -12 and all other codes
					// each end in LoginFail(10).
					switch (code) {
					case -106:
						mLoginhandler.sendEmptyMessage(40000);
						break;
					case -102:
						mLoginhandler.sendEmptyMessage(20000);
						Logs.i("info", "code2=" + code);
						break;
					case -12:
						mLoginhandler.sendEmptyMessage(10000);
						Logs.i("info", "code2=" + code);
						break;
					case 0:
						// 登陆成功，可以获取用户的uid和sessionid
						Logs.i("info", "code2=0");
						JSONObject jsonObject = new JSONObject();
						try {
							Logs.i("info", "11111111111111111111111111111111111111");
							jsonObject.put("userId", userInfo.getUid());
							jsonObject.put("sessionKey", userInfo.getSessionId());
							// The uid and session travel as the message object, and the handler
							// reads them back by these same keys.
							mLoginhandler.obtainMessage(30000, jsonObject).sendToTarget();
						} catch (JSONException e) {
							mLoginhandler.sendEmptyMessage(20000);

						}
						break;
					default:
						mLoginhandler.sendEmptyMessage(20000);
						break;
					}
	         }

	     });
			
			// Cleared only when miLogin returns without throwing; if it throws, the flag is left
			// as it was.
			Brasaria_Statics.IsExecute=false;
		}
		catch(Exception e)
		{
			// fillInStackTrace does not print anything; the failure is reported only as message
			// 20000.
			e.fillInStackTrace();
			mLoginhandler.sendEmptyMessage(20000);
		}
		
		return true;
	}

	@Override
	public void logout() {
		Logs.i("info", "logout()!!!!!!!!!!!!!!");
	}

	@Override
	public void SwitchAccount() {
		
	}

	@Override
	public void Goto_UserCenter() {
		
	}

	/**
	 * Ignores data and always reports success.
	 */
	@Override
	public boolean Analysis_ChargrInfo(JSONObject data) {
		
		return true;
	}

	@Override
	public void Destroyed() {
		Logs.i("info", "Destroy_Channel");
	}

	@Override
	public boolean Exit() {
		MiCommplatform.getInstance().miAppExit(
				Brasaria_Entry_Model.mActivity, 
				new OnExitListner() {
					@Override
					public void onExit(int code) {
						// Only exit code 10001 ends the game, and it is posted to the UI thread;
						// any other code leaves the game running.
						if (code == 10001){

							Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Brasaria_Statics.exitGame();
								}
							});

						}
					}
				});
		// Returns at once; exiting depends on the callback.
		return true;
	}

	@Override
	public boolean Action_Pause() {
	
		return false;
	}

	@Override
	public String GetEnableInterface() {
		// Stays null if the static call throws.
		String res=null;
		try {
			res=Brasaria_Statics.GetEnableInterface( false, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return res;
	}

	@Override
	public void ShowFloatFrame() {
		
	}

	@Override
	public void CloseFloatFrame() {
		
	}
	/**
	 * Any failure is caught and printed, which can leave the fields half set. For example, if
	 * appKey is missing, appId is already stripped and appKey stays null. A value shorter than
	 * three characters also throws at substring.
	 */
	private void readGameID() {
		try {
			ApplicationInfo appInfo = Brasaria_Entry_Model.mActivity
					.getPackageManager().getApplicationInfo(
							Brasaria_Entry_Model.mActivity.getPackageName(),
							PackageManager.GET_META_DATA);
			appId = appInfo.metaData.getString("appId");
			appKey = appInfo.metaData.getString("appKey");
			Logs.i("info", "appId="+appId);
			// 元数据中的值带有三个字符的前缀
			appId=appId.substring(3);
			appKey=appKey.substring(3);
			Logs.i("info", "appId="+appId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The lifecycle hooks from here down do nothing for this channel.
	 */
	@Override
	public void onStart() {
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onStop() {
		
	}

	@Override
	public void onRestart() {
		
	}

	@Override
	public void onPause() {
	}

}
