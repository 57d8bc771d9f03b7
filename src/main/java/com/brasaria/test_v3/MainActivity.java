/*
 * Brasaria_Entry.getInstance supplies the SDK facade for every call. The listener given to
 * Brasaria_Init handles the init, login, logout and exit events. On login it stores the token,
 * parses the user id and name from JSON, then reports the role twice. initGame turns the
 * enabled-interface JSON into three flags that gate the switch, logout and user-center buttons,
 * then inflates the layout and wires all six buttons to onClick. Pay callbacks write the order id
 * into a field. Each lifecycle override forwards to the SDK after its superclass call.
 */
package com.brasaria.test_v3;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.R;
import brasaria.tools.android.logs.Logs;

/**
 * Demo host activity. It builds its UI only after the SDK reports init success, passes lifecycle
 * events on to Brasaria_Entry, and drives login, pay and account actions from buttons.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Both version strings are passed to Brasaria_Init in onCreate.
     */
    private static final String gameVer = "1.0.0";//客户游戏版本，版本名称
    private static final String gameResVer = "0001";//客户游戏版本，为了更新做的标记


    /**
     * Fixed test role data sent with both Brasaria_SetGameInfo calls after login.
     */
    private static final String ServerName = "游戏1服";
    private static final String ServerId = "001";
    private static final String RoleName = "测试角色";
    private static final String RoleId = "1000";
    private static final String RoleLv = "10";
    private static final String RoleVipLv = "3";

    private Button mButton_login, mButton_pay, mButton_exit;
    private Button mButton_switchaccount, mButton_logout, mButton_ucenter;

    /**
     * Session values written by the login and pay callbacks; they stay null until those callbacks
     * fire.
     */
    private String Brasaria_Token = null;
    private String Brasaria_OrderId = null;
    private String Brasaria_UNAME = null;
    private String Brasaria_UID = null;

    /**
     * Feature flags default to false and are set only in initGame when the SDK reports the
     * matching interface as exactly "Enabled"; nothing resets them to false.
     */
    private boolean canlogout;
    private boolean canswitchaccount;
    private boolean cangocenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before any content exists; the content view itself is created later
        // in initGame.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //打开SDK调试日志
        Brasaria_Entry.getInstance(MainActivity.this).SetLogs(true);

        //创建界面前，请先调用SDK的初始化接口，在回调接口里创建界面
        Brasaria_Entry.getInstance(MainActivity.this).Brasaria_Init("1", gameVer, gameResVer, new Brasaria_CallBackListener() {

            // Left empty, so an account switch does not update Brasaria_Token, Brasaria_UID or
            // Brasaria_UNAME.
            @Override
            public void Brasaria_SwitchingAccount(boolean Success, String tokenId, String userInfo) {
                //切换账号的回调
            }

            @Override
            public void Brasaria_LoginSuccess(String tokenId, String userData) {
                Logs.i("info", "MainActivity, tokenId == " + tokenId + ", user data == " + userData + "");

                Brasaria_Token = tokenId;//游戏需要保存该登录token

                // If userData is not valid JSON or lacks a key, the exception is printed and any
                // field not yet assigned keeps its earlier value, while the token above is already
                // stored and role info is still reported.
                try {
                    JSONObject json_ = new JSONObject(userData);
                    Brasaria_UID = json_.getString("id");
                    Brasaria_UNAME = json_.getString("userName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //登录成功后上报角色信息
                Brasaria_Entry.getInstance(MainActivity.this).Brasaria_SetGameInfo(1, ServerName, ServerId, RoleName, RoleId, RoleLv, RoleVipLv);

                //登录后，可以调用Ourpalm_SetGameInfo更新角色扩展信息
                Brasaria_Entry.getInstance(MainActivity.this).Brasaria_SetGameInfo(2, ServerName, ServerId, RoleName, RoleId, RoleLv, RoleVipLv);
                Toast.makeText(MainActivity.this, "登陆成功", Toast.LENGTH_LONG).show();
            }

            @Override
            public void Brasaria_LoginFail(int code) {
                // Login failure only shows a toast and leaves the token and user fields as they
                // were.
                Toast.makeText(MainActivity.this, "登陆失败, code == " + code, Toast.LENGTH_LONG).show();
            }

            @Override
            public void Brasaria_LogoutSuccess() {
                // Logout success only shows a toast; the stored token, UID and name are not
                // cleared.
                Toast.makeText(MainActivity.this, "注销成功！！！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void Brasaria_LogoutFail(int code) {
                Toast.makeText(MainActivity.this, "注销失败, code == " + code, Toast.LENGTH_LONG).show();
            }


            // initGame, and with it the whole UI, runs only from this callback; Brasaria_InitFail
            // below does nothing, so the activity then has no content view.
            @Override
            public void Brasaria_InitSuccess() {
                initGame();
            }
            @Override
            public void Brasaria_InitFail(int code) {
            }
            @Override
            public void Brasaria_ExitGame() {
                // Finishing the activity and then killing its own process ends the app outright.
                // This is the only place in this class that finishes the activity, reached from
                // both the Back key and the exit button via the SDK.
                MainActivity.this.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    /**
     * Called only from Brasaria_InitSuccess. It expects Brasaria_GetEnableInterface to return a
     * JSON object with string fields UserCenter, SwitchAccount and Logout, read in that order.
     */
    private void initGame() {
        String enable = Brasaria_Entry.getInstance(MainActivity.this).Brasaria_GetEnableInterface();
        Logs.i("info", "enable == " + enable);
        // getString throws on the first missing key, so later checks are skipped. For example
        // {"UserCenter":"Enabled"} sets cangocenter, then throws at SwitchAccount, leaving the
        // other two flags false. The exception is printed and the UI is built anyway.
        try {
            JSONObject json_ = new JSONObject(enable);
            String UserCenter = json_.getString("UserCenter");
            if ("Enabled".equals(UserCenter)) {
                cangocenter = true;
                Logs.i("info", "cangocenter = true");
            }

            String SwitchAccount = json_.getString("SwitchAccount");
            if ("Enabled".equals(SwitchAccount)) {
                canswitchaccount = true;
                Logs.i("info", "canswitchaccount = true");
            }

            String Logout = json_.getString("Logout");
            if ("Enabled".equals(Logout)) {
                canlogout = true;
                Logs.i("info", "canlogout = true");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The layout id comes from the imported brasaria.android.pay.R, while every view id below
        // uses the fully qualified com.brasaria.buliangren.mi.R.
        setContentView(R.layout.brasaria_account_ui_autoloading);
        LinearLayout demo = findViewById(com.brasaria.buliangren.mi.R.id.linearlayout_demo);
        // nextInt(2) yields only 0 or 1, so each of the two backgrounds has an even chance on
        // every init.
        int n = new Random().nextInt(2);
        if(n == 0){
            demo.setBackgroundResource(R.drawable.brasaria_float_on);
        }else if(n == 1){
            demo.setBackgroundResource(R.drawable.brasaria_float_on_left);
        }
        // Buttons are wired only after init success, and onClick compares the clicked view against
        // these fields.
        mButton_login = findViewById(com.brasaria.buliangren.mi.R.id.button_login);
        mButton_login.setOnClickListener(this);
        mButton_pay = findViewById(com.brasaria.buliangren.mi.R.id.button_pay);
        mButton_pay.setOnClickListener(this);
        mButton_exit = findViewById(com.brasaria.buliangren.mi.R.id.button_exit);
        mButton_exit.setOnClickListener(this);

        mButton_switchaccount = findViewById(com.brasaria.buliangren.mi.R.id.button_switch);
        mButton_switchaccount.setOnClickListener(this);
        mButton_logout = findViewById(com.brasaria.buliangren.mi.R.id.button_logout);
        mButton_logout.setOnClickListener(this);
        mButton_ucenter = findViewById(com.brasaria.buliangren.mi.R.id.button_center);
        mButton_ucenter.setOnClickListener(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logs.i("info", "onKeyDown=========================");

        // Only the first key-down of a held Back key is consumed, and repeats fall through to
        // super. Back never finishes the activity itself. The SDK decides, and exits through the
        // Brasaria_ExitGame callback.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Brasaria_Entry.getInstance(MainActivity.this).Brasaria_ExitGame(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dispatches by comparing the clicked view with the stored button references. Switch account,
     * logout and user center first check their flags from initGame and show a toast when the
     * channel does not enable them. Login, pay and exit always call the SDK.
     */
    @Override
    public void onClick(View view) {

        if (view == mButton_login) {
            Brasaria_Entry.getInstance(MainActivity.this).Brasaria_Login();
        }
        else if (view == mButton_pay) {

            // All order parameters are fixed test values. The price "100" is passed both as the
            // second argument and again as the last one, and the CP order id is empty.
            String Brasaria_SvrId = "0001";
            String Brasaria_ProductId = "1";
            String Brasaria_ProductName = "测试-商品名称";
            String Brasaria_Count = "1";
            String Brasaria_ProductDesc = "测试-商品描述";
            String Brasaria_CpOrderId = "";
            String Brasaria_price = "100";

            Brasaria_Entry.getInstance(MainActivity.this).Brasaria_Pay(Brasaria_SvrId, Brasaria_price, Brasaria_ProductId,
                    Brasaria_ProductName, Brasaria_Count, Brasaria_ProductDesc, Brasaria_CpOrderId, "10",
                    new Brasaria_PaymentCallBack() {
                        @Override
                        public void Brasaria_PaymentSuccess(int code, String ssid, String pbid) {
                            Logs.i("info", "Brasaria_PaymentSuccess, code = " + code + " ,ssid = " + ssid + " ,pbid = " + pbid);
                            Toast.makeText(MainActivity.this, "花钱成功了。。。*_*", Toast.LENGTH_SHORT).show();
                            // Both order success and payment success overwrite Brasaria_OrderId
                            // with ssid, so it holds the ssid of the latest of either callback.
                            Brasaria_OrderId = ssid;

                        }

                        @Override
                        public void Brasaria_PaymentFail(int code, String ssid, String pbid) {
                            // A failure only logs and shows a toast; Brasaria_OrderId keeps
                            // whatever an earlier order or payment success stored.
                            Logs.i("info", "Brasaria_PaymentFail, code = " + code + " ,ssid = " + ssid + " ,pbid = " + pbid);
                            Toast.makeText(MainActivity.this, "支付失败了", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void Brasaria_OrderSuccess(int code, String ssid, String pbid) {
                            Logs.i("info", "Brasaria_OrderSuccess, code = " + code + " ,ssid = " + ssid + " ,pbid = " + pbid);
                            Toast.makeText(MainActivity.this, "下单成功了", Toast.LENGTH_SHORT).show();
                            Brasaria_OrderId = ssid;

                        }
                    }, "测试-我是扩展参数", Brasaria_price);

        }
        else if (view == mButton_exit) {
            // The exit button runs the same SDK exit flow as the Back key; the app ends only if
            // the SDK then calls Brasaria_ExitGame.
            Brasaria_Entry.getInstance(MainActivity.this).Brasaria_ExitGame(true);
        }
        else if (view == mButton_switchaccount) {
            if (canswitchaccount) {
                Brasaria_Entry.getInstance(MainActivity.this).Brasaria_SwitchAccount();
            } else {
                Toast.makeText(MainActivity.this, "当前渠道SDK不需要切换账号功能", Toast.LENGTH_SHORT).show();
            }
        }
        else if (view == mButton_logout) {
            if (canlogout) {
                // 调用SDK注销接口
                Brasaria_Entry.getInstance(MainActivity.this).Brasaria_Logout();
            } else {
                Toast.makeText(MainActivity.this, "当前渠道SDK不需要账号注销功能", Toast.LENGTH_SHORT).show();
            }

        }
        else if (view == mButton_ucenter) {
            if (cangocenter) {
                Brasaria_Entry.getInstance(MainActivity.this).Brasaria_GoCenter();
            } else {
                Toast.makeText(MainActivity.this, "当前渠道SDK不需要用户中心或者论坛功能", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    protected void onPause() {
        // Each lifecycle override calls super first, then forwards the same event to
        // Brasaria_Entry.
        super.onPause();
        Logs.i("info", "onPause");
        Brasaria_Entry.getInstance(MainActivity.this).Brasaria_onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logs.i("info", "onRestart");
        Brasaria_Entry.getInstance(MainActivity.this).Brasaria_onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logs.i("info", "onResume");
        Brasaria_Entry.getInstance(MainActivity.this).Brasaria_onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logs.i("info", "onStart");
        Brasaria_Entry.getInstance(MainActivity.this).Brasaria_onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logs.i("info", "onStop");
        Brasaria_Entry.getInstance(MainActivity.this).Brasaria_onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logs.i("info", "onDestroy");
        Brasaria_Entry.getInstance(MainActivity.this).Brasaria_onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code, result code and Intent are forwarded unchanged, so results delivered to
        // this activity also reach the SDK.
        super.onActivityResult(requestCode, resultCode, data);
        Logs.i("info", "onActivityResult");
        Brasaria_Entry.getInstance(MainActivity.this).Brasaria_onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // This runs only for configuration changes the activity declares it handles itself; those
        // are passed on to the SDK as well.
        super.onConfigurationChanged(newConfig);
        Logs.i("info", "onConfigurationChanged");
        Brasaria_Entry.getInstance(MainActivity.this).Brasaria_onConfigurationChanged(newConfig);

    }

}
