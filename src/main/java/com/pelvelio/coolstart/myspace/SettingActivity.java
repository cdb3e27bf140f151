/*
 * Settings screen for a logged-in user, built on CoolBaseActivity. onCreate reads the passed User,
 * then ViewUtils.inject binds the @ViewById fields, and the @AfterCreate methods wire the logout
 * prompt (step 1) and the status bar back action (step 2). Public methods taking a View open the
 * about, feedback, privacy and profile screens, open the app store page or clear cached files. A
 * profile edit started with request code 5 sets isChangeProfile when it returns data, and the back
 * action then hands flag 1 with RESULT_OK to the caller. onResume closes the screen once the App
 * holds no saved user id.
 */
package com.pelvelio.coolstart.myspace;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.AfterCreate;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.CoolWebActivity;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.enumtype.ModularType;
import com.pelvelio.coolstart.login.LoginActivity;
import com.pelvelio.coolstart.util.FileUtils;

public class SettingActivity extends CoolBaseActivity {

    @ViewById(R.id.loginout)
    private Button loginout;
    @ViewById(R.id.setting_statusbar)
    private StatusBar statusBar;

    private FileUtils fileUtils;
    private User user;
    /**
     * Becomes true only in onActivityResult, for request code 5 with non-null data, and is read by
     * the back handler to decide whether to set a result.
     */
    private boolean isChangeProfile;
    /**
     * The Application cast to App, shared by the logout steps and the session check in onResume.
     */
    private App context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cool_settings_activity);
        this.fileUtils = new FileUtils(this);
        // May be null when the caller sent no "user" extra; it is passed on unchanged to
        // MyProfileActivity.
        this.user = (User) getIntent().getSerializableExtra("user");
        this.context = (App) getApplication();

        // Runs after setContentView so the views referenced by the @ViewById ids already exist in
        // the layout.
        ViewUtils.inject(this);
    }

    @AfterCreate(step = 1)
    private void setLoginOutListener() {
        loginout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in the inherited coolDialog field so that onDestroy can dismiss it if the
                // screen closes while the prompt is open.
                coolDialog = CoolDialog.showPrompt(
                        v.getContext(), true,
                        "退出登录",
                        "亲，确定退出星酷么?",
                        "取消", "确定");
                View view = coolDialog.getPanel();

                view.findViewById(R.id.prompt_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        coolDialog.hide();
                        coolDialog.dismiss();
                    }
                });
                view.findViewById(R.id.prompt_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        coolDialog.hide();
                        coolDialog.dismiss();
                        // Shared data is cleared and LoginActivity started before the session
                        // teardown below, so the login screen opens even if that teardown throws.
                        deleteShare();
                        Intent intent = new Intent();
                        intent.setClass(SettingActivity.this, LoginActivity.class);
                        startActivity(intent);
                        // The three steps run in order, and the first exception skips the rest. It
                        // is only printed, so finish is still reached.
                        try{
                            JPushInterface.stopPush(getApplicationContext());
                            context.rongyunlogout(false);
                            context.setModularType(ModularType.DISCOVER);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        finish();

                    }
                });
            }

        });
    }

    @AfterCreate(step = 2)
    private void setBackListener(){
        statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {
            @Override
            public boolean onBack(View v) {
                // Without a returned profile edit no result is set, so the caller gets the default
                // cancelled result.
                if(isChangeProfile){
                    Intent intent = new Intent();
                    intent.putExtra("flag", 1);
                    setResult(RESULT_OK, intent);
                }
                finish();
                return true;
            }
        });
    }
    /**
     * 关于
     */
    public void aboutCoolstar(View v) {
        Intent intent = new Intent(this, AboutCoolstar.class);
        startActivity(intent);
    }

    /**
     * 意见反馈
     */
    public void opinion(View v) {
        Bundle b = new Bundle();
        b.putString("url", "http://www.apphost.example/facade/resources/starcool_yijian.html");
        b.putString("title", "意见反馈");
        Intent intent = new Intent(this, CoolWebActivity.class);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * 隐私协议
     */
    public void privacy(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("url", "http://www.apphost.example/facade/resources/yingsi.html");
        bundle.putString("title", "隐私协议");
        Intent intent = new Intent(this, CoolWebActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 评分
     */
    public void score(View v) {
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // Added because the store page is opened as its own task rather than on top of this
        // screen's stack.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplication(), "未找到应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 清理缓存
     */
    public void clean(View view) {
        // The return of deleteFile is not checked, so the "cleared" toast appears even if nothing
        // was deleted.
        fileUtils.deleteFile();
        Toast.makeText(getApplication(), "已清理", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        // Checked on every return to the foreground. For example, if the saved user id was cleared
        // while this screen was hidden, the App switches to DISCOVER and this screen closes.
        if(context.getSavedUserId() == null){
            ((App) getApplicationContext()).setModularType(ModularType.DISCOVER);
            finish();
        }
        super.onResume();
    }
    /**
     * 修改个人资料
     */
    public void changeProfile(View v) {
        Intent intent = new Intent();
        intent.setClass(this, MyProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", this.user);
        intent.putExtras(bundle);
        startActivityForResult(intent, 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any return with data from request 5 counts as a changed
        // profile, while a return without data leaves the flag untouched.
        if (data != null) {
            switch (requestCode) {
                case 5:
                    isChangeProfile = true;
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    protected void onDestroy() {
        try {
            // Any exception from dismiss is printed so that super.onDestroy still runs.
            coolDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
