/*
 * Phone login screen: the user requests a verification code for an 11-digit number, then submits
 * it with a 4-digit code. Both requests go out through VerficationLoader and UserManager, and
 * their results arrive as broadcasts to mReceiver. mReceiver closes the wait dialog tagged
 * "verfication" or "login" that matches the result. A successful code request starts a 60-second
 * countdown on the request button, driven by mHandler reposting mRunnable every second; a
 * successful login closes the screen.
 */
package com.my.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.zw.zuji.user.UserManager;
import com.zw.zuji.user.VerficationLoader;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class LoginActivity extends Activity implements View.OnClickListener, DialogClickListener {

    /**
     * Created in onCreate before the receiver is registered, since onReceive reads its action.
     */
    private VerficationLoader mVerficationLoader;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A missing status extra counts as failure.
            boolean isSuccess = intent.getBooleanExtra("baseloader_status", false);
            if (action.equals(mVerficationLoader.getAction())) {
                DialogManager.getDialogManager().onCancel(LoginActivity.this, "verfication");
                if (isSuccess) {
                    DataCollect.getInstance(App.mContext).addEvent(LoginActivity.this, "get_verfication_success");
                    mHandler.post(mRunnable);
                } else {
                    DataCollect.getInstance(App.mContext).addEvent(LoginActivity.this, "get_verfication_failed");
                    Toast.makeText(context, App.string("login_get_verfication_failed"), Toast.LENGTH_SHORT).show();
                }
            } else if (action.equals(UserManager.getInstance(context).getAutoLoginAction())) {
                String obtain = intent.getStringExtra("obtain");
                // Auto-login broadcasts without an "obtain" value are ignored and leave the login
                // dialog open.
                if ((obtain == null) || ("".equals(obtain))) {
                    return;
                }
                DialogManager.getDialogManager().onCancel(LoginActivity.this, "login");
                // A failed login only closes the dialog; no message is shown.
                if (isSuccess) {
                    DataCollect.getInstance(App.mContext).addEvent(LoginActivity.this, "login_success");
                    Toast.makeText(context, App.string("login_success"), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(App.layout("test_activity_login"));
        findViewById(App.id("login_button_verfication")).setOnClickListener(this);
        findViewById(App.id("login_button_login")).setOnClickListener(this);
        mVerficationLoader = new VerficationLoader(App.mContext);
        IntentFilter filter = new IntentFilter();
        filter.addAction(mVerficationLoader.getAction());
        filter.addAction(UserManager.getInstance(this).getAutoLoginAction());
        registerReceiver(mReceiver, filter);
        KeyBoardHelper.controlKeyboardLayout(findViewById(App.id("login_layout_login")), findViewById(App.id("login_button_login")));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        // Removing pending callbacks stops the countdown from touching views after the activity is
        // destroyed.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == App.id("login_button_verfication")) {
            DataCollect.getInstance(LoginActivity.this).onceEvent(LoginActivity.this, "click_verfication_button");
            EditText editPhone = (EditText) findViewById(App.id("login_edit_phone"));
            String phoneNum = editPhone.getText().toString();
            // Only the length is checked, not whether the characters are digits.
            if (phoneNum.length() != 11) {
                Toast.makeText(LoginActivity.this, App.string("login_phone_err"), Toast.LENGTH_SHORT).show();
            } else {
                mVerficationLoader.getVerfication(phoneNum);
                View wait = View.inflate(this, App.layout("base_layout_wait_dialog"), null);
                // The tag must match the one cancelled in onReceive, or the wait dialog stays up.
                DialogManager.getDialogManager().onShow(this, wait, new HashMap<>(), "verfication", this);
            }
        } else if (v.getId() == App.id("login_button_login")) {
            DataCollect.getInstance(LoginActivity.this).onceEvent(LoginActivity.this, "click_login_button");
            EditText editPhone = (EditText) findViewById(App.id("login_edit_phone"));
            String phoneNum = editPhone.getText().toString();
            if (phoneNum.length() != 11) {
                Toast.makeText(LoginActivity.this, App.string("login_phone_err"), Toast.LENGTH_SHORT).show();
            } else {
                EditText editVerfication = (EditText) findViewById(App.id("login_edit_verfication"));
                String verfication = editVerfication.getText().toString();
                if (verfication.length() != 4) {
                    Toast.makeText(LoginActivity.this, App.string("login_verfication_err"), Toast.LENGTH_SHORT).show();
                } else {
                    // The result comes back as the auto-login broadcast handled in mReceiver.
                    UserManager.getInstance(this).verfy(phoneNum, verfication);
                    View wait = View.inflate(this, App.layout("base_layout_wait_dialog"), null);
                    DialogManager.getDialogManager().onShow(this, wait, new HashMap<>(), "login", this);
                }

            }
        } else if (v.getId() == App.id("login_button_close")) {
            finish();
        }
    }

    /**
     * Seconds left in the countdown; reset to 60 once it reaches zero.
     */
    private int mCurSecond = 60;
    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Button verficationButton = (Button) findViewById(App.id("login_button_verfication"));
            // Example: the first run shows 60 and schedules the next; after 60 runs mCurSecond is
            // 0, and the following run re-enables the button about 60 seconds after the code
            // request succeeded.
            if (mCurSecond != 0) {
                verficationButton.setEnabled(false);
                verficationButton.setText(new StringBuilder().append(mCurSecond).append(App.string("login_verfication_time")).toString());
                mCurSecond--;
                // Each run reposts itself a second later; only reaching zero or onDestroy ends the
                // chain.
                mHandler.postDelayed(mRunnable, 1000);
            } else {
                verficationButton.setEnabled(true);
                verficationButton.setText(App.string("login_reget_verfication"));
                mCurSecond = 60;
            }
        }
    };

    @Override
    public void onDialogItemClick(View v, String tag) {

    }
}
