/*
 * Brasaria_Statics fills these from the current order. Code is 0 for success and order success,
 * and ssid and pbid stay null when the order request never got an answer.
 */
package brasaria.android.callback;

/**
 * Describe：支付结果回调，ssid和pbid为平台订单号
 */
public interface Brasaria_PaymentCallBack {

	void Brasaria_PaymentSuccess(int code, String ssid, String pbid);

	void Brasaria_PaymentFail(int code, String ssid, String pbid);

	void Brasaria_OrderSuccess(int code, String ssid, String pbid);
}
