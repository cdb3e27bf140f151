/*
 * Drives the login screen. Saripaar checks the phone against a regex resource and the password for
 * at least 6 characters. The phone and an encoded password are then posted to the login endpoint.
 * On status "ok" it saves the user fields through saveAsShare, sets the module type, resumes JPush
 * and sets its alias, logs into Rongyun, and opens MainViewPageActivity. The fields are prefilled
 * from values App holds and from the extras returned by ForgetActivity and the registration flow.
 * Passwords travel and are stored as Base64 of xorEncode, and that is undone in reverse order to
 * refill the field. loginBt stays disabled from tap until an outcome arrives.
 */
package com.pelvelio.coolstart.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.MainViewPageActivity;
import com.pelvelio.coolstart.MsgActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.AfterCreate;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.util.StringUtil;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.enumtype.ModularType;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.pelvelio.coolstart.util.Base64Decoder;
import com.pelvelio.coolstart.util.Base64Encoder;
import com.pelvelio.coolstart.util.HttpDataRequests;
import com.google.gson.reflect.TypeToken;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Regex;
import com.mobsandgeeks.saripaar.annotation.TextRule;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LoginActivity extends CoolBaseActivity {
    @ViewById(R.id.login_statusbar)
    private StatusBar statusBar;

    @ViewById(R.id.cellphone)
    @Regex(patternResId = R.string.telphone_regex, order = 1, message = "手机号必须11位")
    private EditText cellPhone;

    @ViewById(R.id.user_pwd)
    @TextRule(minLength = 6, order = 2, message = "密码为6到12位")
    private EditText password;

    @ViewById(R.id.login_bt)
    private Button loginBt;
    @ViewById(R.id.login_forget)
    private Button forget;
    @ViewById(R.id.login_regist_new)
    private Button registNew;

    private Validator validator;
    private CoolDialog coolDialog;
    private Bundle bundle;
    /**
     * Read from the launching intent's extras under modularTypeKey; it stays 0 when there are no
     * extras. It is passed to ModularType.valueOf after a successful login.
     */
    private int modularType;

    private App context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cool_login);
        context = (App) getApplication();
        bundle = getIntent().getExtras();
        if (bundle != null) {
            modularType = bundle.getInt(modularTypeKey);
        }
        context = (App) getApplication();
        ViewUtils.inject(this);
    }

    @AfterCreate
    public void init() {
        statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {
            @Override
            public boolean onBack(View view) {
                finish();
                return true;
            }
        });
    }

    @AfterCreate(step = 1)
    public void setValidator() {
        validator = new Validator(this);
        validator.setValidationListener(new Validator.ValidationListener() {

            @Override
            public void preValidation() {
            }

            @Override
            public void onValidationCancelled() {
            }

            @Override
            public void onSuccess() {
                // Passing validation goes straight to the network login. loginBt stays disabled
                // until the response or error arrives.
                LoginToServer();
            }

            @Override
            public void onFailure(View failedView, Rule<?> failedRule) {
                // login() disabled the button before validating, so a failed rule must give it
                // back.
                loginBt.setEnabled(true);
                Toast.makeText(getApplicationContext(), failedRule.getFailureMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @AfterCreate(step = 3)
    public void fillShareData() {
        if (context.getCellPhone() != null) {
            cellPhone.setText(context.getCellPhone());
        }
        if (context.getUserPwd() != null) {
            // The stored value is Base64-decoded first and then passed through xorEncode, which
            // reverses the order used when it was saved.
            password.setText(StringUtil.xorEncode(Base64Decoder.decode(context.getUserPwd())));

        }
    }

    @AfterCreate(step = 4)
    public void addLinked() {
        forget.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, ForgetActivity.class);
                // FORGETPWD and REGIST are passed here, but onActivityResult handles both alike
                // and reads only the extras, whatever requestCode or resultCode it receives.
                startActivityForResult(intent, FORGETPWD);
            }
        });

        registNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegistActivityStep1.class);
                startActivityForResult(intent, REGIST);
            }
        });
    }

    private static final int FORGETPWD = 1;
    private static final int REGIST = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 注册后/忘记密码后返回的cell
        if (data != null) {
            if (data.getExtras().getString("cellphone") != null) {
                cellPhone.setText(data.getStringExtra("cellphone"));
            }
            String pwd = data.getStringExtra("pwd");
            if (pwd != null) {
                // Same decode order as fillShareData; the extra carries the Base64-of-xorEncode
                // form built by ForgetActivity.
                password.setText(StringUtil.xorEncode(Base64Decoder.decode(pwd)));
            }
        }
    }

    public void login(View v) {
        loginBt.setEnabled(false);
        // The listener set in setValidator receives the outcome, either onSuccess or onFailure.
        validator.validateAsync();
    }

    private void LoginToServer() {
        // Shown before the request. It is dismissed on success, hidden on a failed status or a
        // network error, and dismissed again in onDestroy.
        coolDialog = CoolDialog.show(this, "正在登录...", true, null);
        String url = "https://www.server.example/facade/login.do";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Type type = new TypeToken<Map<String, Object>>() {
                }.getType();
                Map<String, Object> map = (Map<String, Object>) GsonUtil.fromJson(response, type);
                Map<String, String> userMap = (Map<String, String>) map.get("user");
                // Only the exact status "ok" counts as success; anything else hides the dialog and
                // shows login_error.
                if ("ok".equals(map.get("status"))) {
                    // The user fields are saved before the JPush alias call, which reads
                    // App.getInstance().getSavedUserId().
                    saveAsShare(getUserInfo(map));
                    context.setModularType(ModularType.valueOf(modularType));
                    MsgActivity.msgStart = true;
                    JPushInterface.resumePush(getApplicationContext());
                    JPushInterface.setAlias(LoginActivity.this,App.getInstance().getSavedUserId(), new TagAliasCallback() {
                        @Override
                        public void gotResult(int i, String s, Set<String> set) {
                            // A result code of 0 is the only case that gets logged.
                            if (i == 0) {
                                Log.d("alias", s);
                            }
                        }
                    });
                    rongyun(userMap);
                    Intent intent = new Intent(LoginActivity.this, MainViewPageActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    coolDialog.dismiss();
                    startActivity(intent);
                } else {
                    coolDialog.hide();
                    Toast.makeText(getApplicationContext(), R.string.login_error, Toast.LENGTH_SHORT).show();
                }
                // Reached on both branches, so the button always comes back after a server answer.
                loginBt.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                Toast.makeText(getApplicationContext(), R.string.network_exception, Toast.LENGTH_SHORT).show();
                loginBt.setEnabled(true);
                coolDialog.hide();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("cellphone", cellPhone.getText().toString().trim());
                // Trim, apply xorEncode, take the bytes, then Base64-encode. getUserInfo builds
                // the same string for saving.
                String pwd = Base64Encoder.encode(StringUtil.xorEncode(password.getText().toString().trim()).getBytes());
                params.put("password", pwd);
                return params;
            }
        };
        addQueue(request);
    }

    /**
     * If the user has no rId, or the value is the literal text "null", a token is fetched by user
     * id, used to log in, and saved as rId. Otherwise the existing rId is used directly.
     */
    private void rongyun(final Map<String, String> userMap) {
        // 判断融云IdToken是否为null
        // 为null，向服务端请求一条
        if ((userMap.get("rId") == null) || (userMap.get("rId")).toString().equals("null")) {
            // HttpDataRequests.updateToken returns its result directly, so it runs on its own
            // thread instead of the UI thread. Failures there are only printed.
            new Thread() {
                @Override
                public void run() {
                    try {
                        String rid = HttpDataRequests.updateToken(userMap.get("id").toString());
                        context.rongyunLogin(rid);
                        Map<String, String> rMap = new HashMap<String, String>();
                        rMap.put("rId", rid);
                        saveAsShare(rMap);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        } else {
            try {
                context.rongyunLogin(userMap.get("rId").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts to the per-user updateToken URL and reads the "valuse" key of the JSON reply. It saves
     * that value as rId and logs into Rongyun with it, then dismisses any dialog and finishes the
     * activity. Errors are ignored.
     */
    public void updateToken(String userId) {
        String url = "http://www.server.example/userweb/user/" + userId + "/updateToken";
        addQueue(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                Map<String, String> map = (Map<String, String>) GsonUtil.fromJson(response, type);
                Map<String, String> userInfoMap = new HashMap<String, String>();
                userInfoMap.put("rId", map.get("valuse") != "null" ? map.get("valuse").toString() : "null");
                saveAsShare(userInfoMap);
                context.rongyunLogin(map.get("valuse") != "null" ? map.get("valuse").toString() : "null");
                if (coolDialog != null) {
                    coolDialog.dismiss();
                }
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
            }
        }));
    }

    /**
     * Turns the server reply into a string map for saveAsShare. The id, cellphone, nickName and
     * ticket values must be present, or toString throws. A missing icon or rId becomes null, and a
     * missing isVip becomes "false".
     */
    private Map<String, String> getUserInfo(Map<String, Object> map) {
        Map<String, String> userInfoMap = new HashMap<String, String>();
        Map<String, Object> userMap = (Map<String, Object>) map.get("user");
        userInfoMap.put("userId", userMap.get("id").toString());
        userInfoMap.put("cellphone", userMap.get("cellphone").toString());
        userInfoMap.put("icon", userMap.get("icon") != null ? userMap.get("icon").toString() : null);
        userInfoMap.put("nickname", userMap.get("nickName").toString());
        userInfoMap.put("isVip", userMap.get("isVip") == null ? "false" : userMap.get("isVip").toString());
        userInfoMap.put("ticket", map.get("ticket").toString());
        userInfoMap.put("rId", userMap.get("rId") != null ? userMap.get("rId").toString() : null);
        // The saved password comes from the current field, not from the server reply.
        userInfoMap.put(
                "pwd",
                Base64Encoder.encode(StringUtil.xorEncode(password.getText().toString().trim()).getBytes()));
        return userInfoMap;
    }

    @Override
    protected void onDestroy() {
        // coolDialog is null if no login was ever attempted; the empty catch absorbs the exception
        // that follows.
        try {
            coolDialog.dismiss();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

}
