/*
 * Drives MainActivity under Robolectric against the platform server, with a fresh activity for
 * each test, and checks what the buttons, the Back key and the lifecycle produce: toasts, log
 * lines, shared SDK state and what reached MiCommplatform. Tests steer the channel through
 * MiCommplatform's static result fields, and stop resets them so each test starts with a
 * successful login for uid 20001, pay code -18004 and exit code 10001.
 */
package com.brasaria.test_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.platform.PlatformServer;
import brasaria.tools.android.logs.Logs;

/** The demo screen's buttons, Back key and lifecycle, each through MainActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private PlatformServer platform;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        platform = Device.startPlatformServer();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        // Without these resets, a changed login, pay or exit code would carry over into later
        // tests.
        platform.stop();
        MiCommplatform.loginCode = 0;
        MiCommplatform.loginUid = "20001";
        MiCommplatform.payCode = -18004;
        MiCommplatform.exitCode = 10001;
    }

    private Button button(int id) {
        return activity.findViewById(id);
    }

    private String tap(int id) throws InterruptedException {
        // Returns the text of the first toast shown after the click, or null when none appears
        // within the wait.
        int toasts = ShadowToast.shownToastCount();
        button(id).performClick();
        Device.awaitToastOrFinish(activity, toasts);
        return ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : null;
    }

    private static boolean logged(String tag, String part) {
        // Matches a substring in every entry for the tag, so lines logged earlier in the test
        // count too.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initSuccessBuildsTheScreenWithSixButtons() {
        int[] ids = {com.brasaria.buliangren.mi.R.id.button_login, com.brasaria.buliangren.mi.R.id.button_pay,
                com.brasaria.buliangren.mi.R.id.button_exit, com.brasaria.buliangren.mi.R.id.button_switch,
                com.brasaria.buliangren.mi.R.id.button_logout, com.brasaria.buliangren.mi.R.id.button_center};
        for (int id : ids) {
            // Visible, labelled buttons show that init succeeded and built the screen.
            assertTrue(button(id).isShown());
            assertFalse(button(id).getText().toString().isEmpty());
        }
    }

    @Test
    public void everyStartGetsOneOfTheTwoBackgrounds() {
        // Starts the activity 24 times and requires each start to use one of the two drawables.
        for (int i = 0; i < 24; i++) {
            MainActivity started = Robolectric.buildActivity(MainActivity.class).setup().get();
            LinearLayout demo = started.findViewById(com.brasaria.buliangren.mi.R.id.linearlayout_demo);
            assertTrue(demo.getBackground() != null);
            int background = shadowOf(demo.getBackground()).getCreatedFromResId();
            assertTrue(background == brasaria.android.pay.R.drawable.brasaria_float_on
                    || background == brasaria.android.pay.R.drawable.brasaria_float_on_left);
        }
    }

    @Test
    public void setLogsTrueTurnsSdkLogsOn() {
        // The app has already turned logs on by the time onResume is logged, and that happens
        // before the test switches them off.
        assertTrue(logged("info", "onResume"));
        Brasaria_Entry.getInstance(activity).SetLogs(false);
        Logs.i("info", "silent");
        assertFalse(logged("info", "silent"));
    }

    @Test
    public void loginChecksTheXiaomiAccountWithThePlatformAndReportsTheRole() throws Exception {
        // The tap goes through the channel sign-in and then loginCheck; the expected toast is the
        // app's login success message.
        assertEquals("登陆成功", tap(com.brasaria.buliangren.mi.R.id.button_login));
        // The userData from the login answer is logged as text and carries uid 20001.
        assertTrue(logged("info", "user data == {\"id\":\"0159_20001\",\"userName\":\"player20001\"}"));
        // Role id 1000 comes from the role info the app reports after login.
        assertEquals("1000", Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId());
        assertFalse(Brasaria_Statics.IsExecute);
    }

    @Test
    public void failedSignInAndRefusedLoginCheckEndInLoginFail10() throws Exception {
        // A failed channel sign-in and, below, an empty uid both end in code 10.
        MiCommplatform.loginCode = -12;
        assertEquals("登陆失败, code == 10", tap(com.brasaria.buliangren.mi.R.id.button_login));
        MiCommplatform.loginCode = 0;
        MiCommplatform.loginUid = "";
        assertEquals("登陆失败, code == 10", tap(com.brasaria.buliangren.mi.R.id.button_login));
    }

    @Test
    public void payMakesAnOrderAndFailsOnTheUnpaidAnswer() throws Exception {
        // The default pay code -18004 ends in the failure toast; the log shows code 103 with the
        // order's ssid and a pbid starting with PB.
        assertEquals("支付失败了", tap(com.brasaria.buliangren.mi.R.id.button_pay));
        String ssid = Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId();
        assertTrue(ssid.startsWith("SS"));
        assertTrue(logged("info", "Brasaria_PaymentFail, code = 103 ,ssid = " + ssid + " ,pbid = PB"));
        // 100 cents, as the last argument of Brasaria_Pay, is 1 yuan for Xiaomi.
        assertEquals(1, MiCommplatform.getInstance().getLastBuyInfo().getAmount());
        // The order's ssid is passed to MiCommplatform as cpOrderId.
        assertEquals(ssid, MiCommplatform.getInstance().getLastBuyInfo().getCpOrderId());
    }

    @Test
    public void payCodesMapToSuccessOrderSuccessAndFail102() throws Exception {
        // Pay code 0 maps to success, -18006 to order success and -18003 to failure with code 102.
        MiCommplatform.payCode = 0;
        assertEquals("花钱成功了。。。*_*", tap(com.brasaria.buliangren.mi.R.id.button_pay));
        MiCommplatform.payCode = -18006;
        assertEquals("下单成功了", tap(com.brasaria.buliangren.mi.R.id.button_pay));
        MiCommplatform.payCode = -18003;
        assertEquals("支付失败了", tap(com.brasaria.buliangren.mi.R.id.button_pay));
        assertTrue(logged("info", "Brasaria_PaymentFail, code = 102"));
    }

    @Test
    public void refusedOrderEndsInPaymentFailWithoutXiaomiPay() throws Exception {
        final List<String> results = new ArrayList<String>();
        // Calls Brasaria_Pay directly, with combinePrice "0" as the last argument; the server
        // refuses this order and the callback records what comes back.
        Brasaria_Entry.getInstance(activity).Brasaria_Pay("0001", "0", "1", "n", "1", "d", "", "10",
                new Brasaria_PaymentCallBack() {
                    @Override
                    public void Brasaria_PaymentSuccess(int code, String ssid, String pbid) {
                        results.add("success");
                    }

                    @Override
                    public void Brasaria_PaymentFail(int code, String ssid, String pbid) {
                        results.add("fail " + code + " " + ssid);
                    }

                    @Override
                    public void Brasaria_OrderSuccess(int code, String ssid, String pbid) {
                        results.add("order");
                    }
                }, "", "0");
        // Runs the main looper until a result arrives or ten seconds pass.
        for (long end = System.currentTimeMillis() + 10000; results.isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one result: a failure with code 102 and a null ssid, since no answer ever set
        // it.
        assertEquals("[fail 102 null]", results.toString());
        // No buy info shows that the channel's Pay was never reached.
        assertNull(MiCommplatform.getInstance().getLastBuyInfo());
    }

    @Test
    public void backKeyExitsThroughTheXiaomiExitDialog() throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // true means the activity finished; the default exit code 10001 also kills the process.
        assertTrue(Device.awaitToastOrFinish(activity, ShadowToast.shownToastCount()));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void exitDialogCodeOtherThan10001KeepsTheGameRunning() throws Exception {
        // An exit code other than 10001 keeps the activity running.
        MiCommplatform.exitCode = 10002;
        button(com.brasaria.buliangren.mi.R.id.button_exit).performClick();
        // idle runs everything posted to the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void disabledSwitchLogoutAndCenterShowTheirToasts() throws Exception {
        // Each disabled interface shows its own toast when tapped.
        assertEquals("当前渠道SDK不需要切换账号功能", tap(com.brasaria.buliangren.mi.R.id.button_switch));
        assertEquals("当前渠道SDK不需要账号注销功能", tap(com.brasaria.buliangren.mi.R.id.button_logout));
        assertEquals("当前渠道SDK不需要用户中心或者论坛功能", tap(com.brasaria.buliangren.mi.R.id.button_center));
    }

    @Test
    public void enableInterfaceFlagsNameEachInterface() throws Exception {
        JSONObject json = new JSONObject(Brasaria_Statics.GetEnableInterface(true, false, true));
        assertEquals("Enabled", json.getString("UserCenter"));
        assertEquals("Disabled", json.getString("SwitchAccount"));
        assertEquals("Enabled", json.getString("Logout"));
    }

    @Test
    public void lifecycleReachesTheChannelDestroyHook() {
        // A configuration change and a full pause, stop, restart, start and resume round, each
        // forwarded to the channel.
        controller.configurationChange(new Configuration());
        controller.pause().stop().restart().start().resume();
        // onActivityResult only reaches Brasaria_Entry's log.
        activity.onActivityResult(1, 2, null);
        assertTrue(logged("info", "Brasaria_onActivityResult requestCode=1"));
        controller.pause().stop().destroy();
        // The Destroy_Channel log line shows that destroy reached the channel.
        assertTrue(logged("info", "Destroy_Channel"));
    }
}
