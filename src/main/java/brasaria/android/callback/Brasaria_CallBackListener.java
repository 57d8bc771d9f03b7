/*
 * Failures carry an int code, for example -1 when the channel class can't be created and 10 when
 * the server login check fails.
 */
package brasaria.android.callback;

/**
 * Describe：SDK回调接口，初始化、登录、注销、切换账号和退出游戏的结果
 */
public interface Brasaria_CallBackListener {

	void Brasaria_InitSuccess();

	void Brasaria_InitFail(int code);

	/**
	 * tokenId is the server answer's token, and userData is its userData object as JSON text.
	 */
	void Brasaria_LoginSuccess(String tokenId, String userData);

	void Brasaria_LoginFail(int code);

	void Brasaria_LogoutSuccess();

	void Brasaria_LogoutFail(int code);

	void Brasaria_SwitchingAccount(boolean Success, String tokenId, String userInfo);

	void Brasaria_ExitGame();
}
