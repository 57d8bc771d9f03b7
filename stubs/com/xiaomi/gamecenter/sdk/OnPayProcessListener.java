/* Stand-in for the Xiaomi game SDK's pay callback (see MiCommplatform). */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
	void finishPayProcess(int code);
}
