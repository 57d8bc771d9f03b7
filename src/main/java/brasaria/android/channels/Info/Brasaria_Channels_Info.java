/*
 * Holds fixed channel data: the package and class name of the channel's payment entry, plus the
 * channel and platform version strings. The first, second and fourth are exposed through instance
 * getters, and Other_VER is read only as a public constant.
 */
package brasaria.android.channels.Info;

/**
 * Describe：渠道和平台版本号信息
 */
public class Brasaria_Channels_Info {
	// 小米渠道支付入口包名
	private static final String PackageName = "brasaria.android.channels.XiaoMi";
	// 小米渠道支付入口类名
	private static final String ClassName = "Brasaria_XiaoMi_Charging";
	// 渠道的支付版本号
	public static final String Other_VER = "1.5.6_11391";
	// 联运版本号
	public static final String CHANNELS_VER = "10017.012";

	public String getPackageName() {
		return PackageName;
	}

	public String getClassName() {
		return ClassName;
	}

	public String getChannelsVer() {
		return CHANNELS_VER;
	}
}
