/*
 * Holds the state shared by Brasaria_Entry, Brasaria_Statics and the channel: the activity set by
 * Brasaria_Entry.getInstance, the order from the latest Brasaria_Pay and the role from
 * Brasaria_SetGameInfo. Fields are package-private for writing, and channels read them through
 * getters.
 */
package brasaria.android.pay;

import android.app.Activity;

/**
 * Describe：SDK的运行数据：当前Activity、当前订单和角色信息，渠道支付时读取
 */
public class Brasaria_Entry_Model {
	private static Brasaria_Entry_Model mInstance;
	public static Activity mActivity;
	/**
	 * Null before the first Brasaria_Pay; each payment replaces it.
	 */
	public Brasaria_ChargeInfo mChargeInfo;
	public Brasaria_GameInfo mGameInfo = new Brasaria_GameInfo();

	public static Brasaria_Entry_Model getInstance() {
		if (mInstance == null) {
			mInstance = new Brasaria_Entry_Model();
		}
		return mInstance;
	}

	/**
	 * One order: the combined price in cents from Brasaria_Pay, then the platform's ssid and pbid.
	 */
	public static class Brasaria_ChargeInfo {
		/**
		 * Stays null until the order answer arrives, and stays null when the order request fails.
		 */
		String ssid;
		String pbid;
		final String combinePrice;

		Brasaria_ChargeInfo(String combinePrice) {
			this.combinePrice = combinePrice;
		}

		/**
		 * The order id is ssid; the pay test checks that the channel received it as cpOrderId.
		 */
		public String getOrderId() {
			return ssid;
		}

		public String getCombinePrice() {
			return combinePrice;
		}
	}

	/**
	 * The role info reported by Brasaria_SetGameInfo; empty until then.
	 */
	public static class Brasaria_GameInfo {
		/**
		 * Empty strings rather than null, so the order form always has a value for every role key.
		 */
		String serverId = "";
		String roleName = "";
		String roleId = "";
		String roleLv = "";
		String roleVipLv = "";

		public String getGameServerId() {
			return serverId;
		}

		public String getRoleName() {
			return roleName;
		}

		public String getRoleId() {
			return roleId;
		}

		public String getRoleLv() {
			return roleLv;
		}

		public String getRoleVipLv() {
			return roleVipLv;
		}
	}
}
