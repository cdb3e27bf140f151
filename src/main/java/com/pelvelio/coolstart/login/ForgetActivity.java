/*
 * Runs a two-step password reset. Step one posts the phone number to ask for an SMS code. When the
 * server answers "2", the step1 layout is hidden, step2 is shown, and a 60-second countdown locks
 * the resend button. Step two posts the phone number, code and new password. On result 2 it stores
 * the phone and an encoded password through App.saveAsShare, returns both to the caller with
 * RESULT_OK and finishes. The listener wiring lives in @AfterCreate methods, which nothing in this
 * class calls directly; they work on the @ViewById fields.
 */
package com.pelvelio.coolstart.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.AfterCreate;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.util.StringUtil;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.util.Base64Encoder;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Regex;

import java.util.HashMap;
import java.util.Map;

public class ForgetActivity extends CoolBaseActivity {

    @ViewById(R.id.login_forget_bar)
    private StatusBar forgetBar;
    @ViewById(R.id.login_cellphone_tip)
    private TextView cellphoneTip;
    /**
     * The pattern comes from the telphone_regex string resource. Each Validator pass decides
     * whether nextBt is usable.
     */
    @Regex(patternResId = R.string.telphone_regex, order = 1)
    @ViewById(R.id.forget_cellphone)
    private EditText cellphone;
    @ViewById(R.id.next_step1)
    private Button nextBt;
    @ViewById(R.id.login_step1)
    private LinearLayout step1;
    @ViewById(R.id.login_step2)
    private LinearLayout step2;

    @ViewById(R.id.validate_code)
    private EditText validateCode;
    @ViewById(R.id.new_password)
    private EditText newPassword;
    @ViewById(R.id.time_count)
    private Button checking;
    @ViewById(R.id.next_finish)
    private Button finishBt;
    /**
     * Created in setValidator. Its outcome only toggles nextBt's enabled state and background,
     * through the listener set there.
     */
    private Validator validator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cool_forget_activity);
        // Runs after setContentView, because the @ViewById ids refer to views in the
        // cool_forget_activity layout.
        ViewUtils.inject(this);
    }

    @AfterCreate
    public void addListener() {
        forgetBar.setOnBackEvent(new StatusBar.OnBackEventListener() {
            @Override
            public boolean onBack(View view) {
                finish();
                return true;
            }
        });

        nextBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled before the request so a second tap cannot send another SMS request. The
                // error listener in sendMessage re-enables it, and so does the validator's
                // onSuccess. On server answers "0" or "1" it stays disabled until the phone text
                // changes and validation passes again.
                nextBt.setEnabled(false);
                sendMessage();
            }
        });
    }

    @AfterCreate
    public void setValidator() {
        validator = new Validator(this);
        // The watcher is given the validator, so validation results for the phone field arrive at
        // the listener registered just below.
        cellphone.addTextChangedListener(new TextChangeListener(validator));
        validator.setValidationListener(new Validator.ValidationListener() {

            @Override
            public void preValidation() {
            }

            @Override
            public void onValidationCancelled() {
            }

            @Override
            public void onSuccess() {
                // cool_shape marks the active look; cool_input_shape is used below as the disabled
                // look.
                nextBt.setEnabled(true);
                nextBt.setBackgroundResource(R.drawable.cool_shape);
            }

            @Override
            public void onFailure(View failedView, Rule<?> failedRule) {
                nextBt.setEnabled(false);
                nextBt.setBackgroundResource(R.drawable.cool_input_shape);
            }
        });
    }

    @AfterCreate
    public void validateNewPassword() {
        // One watcher instance serves both fields, because the finish rule depends on both;
        // whichever field changes, afterTextChanged re-reads the two of them.
        TextChageListener listener = new TextChageListener();
        validateCode.addTextChangedListener(listener);
        newPassword.addTextChangedListener(listener);
    }

    private class TextChageListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Lengths here are untrimmed. For example, code "123456" with password "abc123" (6 chars)
         * enables finishBt; a 5-digit code or a 13-char password disables it.
         */
        @Override
        public void afterTextChanged(Editable s) {
            // 检查手机验证码长度是否为6，新密码长度是否为6-12
            if (validateCode.getText().toString().length() == 6 &&
                    newPassword.getText().toString().length() >= 6 && newPassword.getText().toString().length() <= 12) {
                finishBt.setEnabled(true);
                finishBt.setBackgroundResource(R.drawable.cool_shape);
            } else {
                finishBt.setEnabled(false);
                finishBt.setBackgroundResource(R.drawable.cool_input_shape);
            }
        }
    }

    /**
     * Takes a View, the signature Android requires for an android:onClick handler.
     */
    public void validateCode(View view) {
        // Blocks repeat submits. Only the error listener re-enables it; after result 0 or 1 it
        // comes back when a field edit makes the watcher's length check pass again.
        finishBt.setEnabled(false);
        String url = "https://www.server.example/facade/updatePssword";
        addQueue(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                Log.e("map", result);
                // The body is parsed as an integer: 0 means a wrong code, 1 means the update
                // failed, 2 means success. Any other integer does nothing.
                switch (Integer.valueOf(result)) {
                    case 0:
                        Toast.makeText(getApplicationContext(), R.string.login_validatecode_error, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 1:
                        Toast.makeText(getApplicationContext(), R.string.login_updatepwd_error, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 2:
                        App application = (App) getApplication();

                        String cellphoneString = cellphone.getText().toString();
                        // The stored form is Base64 of the bytes of xorEncode(trimmed password).
                        // It is the same form LoginActivity sends as its password and decodes in
                        // onActivityResult.
                        String newPasswordString =
                                Base64Encoder.encode(StringUtil.xorEncode(newPassword.getText().toString().trim())
                                        .getBytes());

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("cellphone", cellphoneString);
                        map.put("pwd", newPasswordString);
                        application.saveAsShare(map);
                        Intent data = new Intent();
                        data.putExtra("cellphone", cellphoneString);
                        data.putExtra("pwd", newPasswordString);
                        // LoginActivity.onActivityResult reads the "cellphone" and "pwd" extras
                        // and refills its fields from them.
                        setResult(RESULT_OK, data);
                        finish();
                        break;

                    default:
                        break;
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                finishBt.setEnabled(true);
                Toast.makeText(getApplicationContext(), R.string.network_exception, Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the POST body, so it reads the field values at
                // send time. The password goes out trimmed, without the xorEncode/Base64 step used
                // for storage.
                Map<String, String> params = new HashMap<String, String>();
                params.put("cellphone", cellphone.getText().toString().trim());
                params.put("code", validateCode.getText().toString().trim());
                params.put("password", newPassword.getText().toString().trim());

                return params;
            }
        });
    }

    /**
     * Holds the running countdown; each call to startTime replaces it with a new one.
     */
    private TimeCount time;

    @AfterCreate
    public void reSendMessage() {
        // The countdown button reuses sendMessage. onTick makes it unclickable while the timer
        // runs and onFinish restores it.
        checking.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    /**
     * Both the next button and the resend button call this. On a resend with answer "2", step2 is
     * already visible and the countdown simply starts again.
     */
    public void sendMessage() {
        String url = "http://www.server.example/facade//sendUpdateMessage";
        addQueue(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Log.e("map", result);
                // The body is compared as a string: "2" means sent, "1" shows
                // login_unregist_error, "0" shows login_message_error. Any other body changes
                // nothing.
                if ("2".equals(result)) {
                    step1.setVisibility(View.GONE);
                    step2.setVisibility(View.VISIBLE);
                    cellphoneTip.setText("验证码已经发送到手机：" + cellphone.getText().toString());
                    startTime();
                }
                if ("1".equals(result)) {
                    Toast.makeText(getApplicationContext(), R.string.login_unregist_error, Toast.LENGTH_SHORT)
                            .show();
                }
                if ("0".equals(result)) {
                    Toast.makeText(getApplicationContext(), R.string.login_message_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a network failure gives nextBt back here.
                nextBt.setEnabled(true);
                Toast.makeText(getApplicationContext(), R.string.network_exception, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("cellphone", cellphone.getText().toString().trim());
                return params;
            }
        });
    }

    private void startTime() {
        // Total 60000 ms with a tick every 1000 ms, so the label counts down about once per second
        // for a minute.
        time = new TimeCount(60000, 1000);
        time.start();
    }

    /**
     * An inner, non-static class, so it can change the activity's checking button directly.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the white text, the active shape and clickability so the user can ask for a
            // new code.
            checking.setTextColor(getResources().getColor(R.color.cool_white));
            checking.setText("重新获取");
            checking.setBackgroundResource(R.drawable.cool_shape);
            checking.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            checking.setTextColor(getResources().getColor(R.color.cool_time));
            checking.setClickable(false);
            checking.setBackgroundResource(R.drawable.cool_input_shape);
            // Integer division drops the fraction; for example, 45500 ms left shows "45秒后重新获取".
            checking.setText(millisUntilFinished / 1000 + "秒后重新获取");
        }
    }

}
