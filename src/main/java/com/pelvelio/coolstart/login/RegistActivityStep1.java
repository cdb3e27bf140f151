/*
 * Runs the first registration step. The phone number is validated against the telphone_regex
 * resource and then posted to ask for a registration SMS. On answer "2" it opens
 * RegistActivityStep2 with the phone number and FLAG_ACTIVITY_FORWARD_RESULT, then finishes.
 * nextStep is made unclickable on tap and becomes clickable again on a validation failure, on a
 * "1" or "0" answer, or on a network error.
 */
package com.pelvelio.coolstart.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.AfterCreate;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.compment.StatusBar;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Regex;

import java.util.HashMap;
import java.util.Map;

public class RegistActivityStep1 extends CoolBaseActivity {

    @ViewById(R.id.regist_statusbar)
    private StatusBar statusBar;
    @ViewById(R.id.cellphone)
    @Regex(patternResId = R.string.telphone_regex, order = 1, message = "请输入正确手机号码")
    private EditText cellphone;
    @ViewById(R.id.next_step)
    private Button nextStep;

    private Validator validator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cool_regist_step1);
        ViewUtils.inject(this);
    }

    @AfterCreate
    public void addListener() {
        statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {
            @Override
            public boolean onBack(View view) {
                finish();
                return true;
            }
        });
    }

    @AfterCreate(step = 1)
    public void nextListener() {
        validator = new Validator(this);
        // Lets the phone field take focus.
        cellphone.setFocusable(true);
        validator.setValidationListener(new Validator.ValidationListener() {

            @Override
            public void preValidation() {
            }

            @Override
            public void onValidationCancelled() {
            }

            @Override
            public void onSuccess() {
                sendMessage();
            }

            @Override
            public void onFailure(View failedView, Rule<?> failedRule) {
                nextStep.setClickable(true);
                Toast.makeText(getApplicationContext(), failedRule.getFailureMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        nextStep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Blocks repeat taps while validation and the request are pending. Each failure
                // path below restores clickability.
                v.setClickable(false);
                validator.validateAsync();
            }
        });
    }

    public void sendMessage() {
        String url = "http://www.server.example/facade/sendRegistMessage";
        addQueue(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // "2" means the code was sent, "1" shows phone_registed_error, and "0" shows
                // login_message_error. Any other body leaves the button unclickable.
                if ("2".equals(result)) {
                    Intent intent = new Intent();
                    // Passes the untrimmed text, while the request body sends the trimmed number.
                    intent.putExtra("cellphone", cellphone.getText().toString());
                    intent.setClass(RegistActivityStep1.this, RegistActivityStep2.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT); // the login screen gets the account back
                    startActivity(intent);
                    // Finishing removes this step from the back stack, so leaving step 2 does not
                    // come back here.
                    finish();
                }
                if ("1".equals(result)) {
                    nextStep.setClickable(true);
                    Toast.makeText(getApplicationContext(), R.string.phone_registed_error, Toast.LENGTH_SHORT).show();
                }
                if ("0".equals(result)) {
                    nextStep.setClickable(true);
                    Toast.makeText(getApplicationContext(), R.string.login_message_error, Toast.LENGTH_SHORT).show();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                nextStep.setClickable(true);
                Toast.makeText(getApplicationContext(), R.string.network_exception, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Volley reads this when it builds the POST body, so the value is the field's text
                // at send time.
                params.put("cellphone", cellphone.getText().toString().trim());
                return params;
            }
        });

    }
}
