/*
 * Second registration step, where the user enters the SMS code and a password. onCreate reads the
 * phone number passed in the launching Intent and starts a 60-second countdown that locks the
 * resend button. Resending posts the phone number and restarts the countdown only when the server
 * replies "2". The next button runs the Saripaar rules on the code and password fields, then posts
 * the phone number and code. A reply of 2 opens RegistActivityStep3 with request code 1. When that
 * step returns result code 2, the result is passed back up and this screen closes.
 */
package com.pelvelio.coolstart.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
import com.pelvelio.coolstart.compment.CoolWebActivity;
import com.pelvelio.coolstart.compment.RoundImageView;
import com.pelvelio.coolstart.compment.StatusBar;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.TextRule;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册的第二步，输入验证码
 */
public class RegistActivityStep2 extends CoolBaseActivity {

	@ViewById(value = R.id.cellpone_tip)
	private TextView cellphoneTip;
	
	@ViewById(value = R.id.time_count)
	private Button checking;
	
	@ViewById(value = R.id.validate_code)
	@TextRule(minLength = 6, maxLength = 6, order = 1, message = "请填写正确验证码")
	private EditText validateCode;
	
	@ViewById(value = R.id.password)
	@TextRule(minLength = 6, maxLength = 12,  order = 2, message = "请填写6到12位密码")
	private EditText password;
	
	@ViewById(value = R.id.space_icon)
	private RoundImageView icon;
	
	@ViewById(value = R.id.next_step)
	private Button nextStep;
	
	@ViewById(value = R.id.protocol)
	private TextView protocal;
	
	@ViewById(value = R.id.regist_statusbar)
	private StatusBar statusBar;
	
	/**
	 * Holds the countdown most recently created by startTime; each call replaces it with a new
	 * timer.
	 */
	private TimeCount time;
	
	private String cellphone;
	
	private Validator validator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_regist_step2);
		// The phone number comes from the "cellphone" extra of the launching Intent and is reused
		// in both POST bodies and in the extras for step 3.
		cellphone = getIntent().getStringExtra("cellphone");
		ViewUtils.inject(this);
		cellphoneTip.setText("手机验证码已发送到手机："+cellphone);
		// The countdown starts at once because the tip says a code was already sent, so resend
		// stays locked for the first 60 seconds.
		startTime();
	}
	
	@AfterCreate
	private void addProtocalOperation(){
		protocal.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);   
		protocal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
        		Bundle bundle = new Bundle();
        		bundle.putString("url", "http://app-server.example/facade/resources/ruanjian.html");
        		bundle.putString("title", "注册协议");
        		Intent intent = new Intent(RegistActivityStep2.this, CoolWebActivity.class);
        		intent.putExtras(bundle);
        		startActivity(intent);
			}
		});
	}
	
	@AfterCreate
	private void initValidator() {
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
	       		 // Reached only after both text rules pass: a code of exactly 6 characters and a
	       		 // password of 6 to 12 characters.
	       		 String url = "https://app-server.example/facade/validateCode";
	    		 StringRequest request = new StringRequest(Request.Method.POST, url,
	    				 new Response.Listener<String>(){
	    					 public void onResponse(String result) {
	    						
	    						 // The reply is read as an integer: 0 means a wrong code and 2
	    						 // means go on; any other number does nothing.
	    						 switch(Integer.valueOf(result)){
	    						 case 0:
				    				//验证码错误
			    				  	Toast.makeText(getApplicationContext(), R.string.login_validatecode_error, Toast.LENGTH_SHORT).show();
			    				  	 break;
	    						 case 2:
	    							Intent intent = new Intent();
	    							intent.putExtra("cellphone", cellphone);
	    							intent.putExtra("password", password.getText().toString());
	    							intent.setClass(RegistActivityStep2.this, RegistActivityStep3.class);
	    							// Request code 1 is the value onActivityResult checks to pass
	    							// step 3's success back.
	    							startActivityForResult(intent, 1);
	    							break;
	    						}
	    					 }
	    				 },  new Response.ErrorListener(){
	    					 public void onErrorResponse(VolleyError error) {
	    						Toast.makeText(getApplicationContext(), R.string.network_exception, Toast.LENGTH_SHORT).show(); 
	    					 }
	    				 }){
	    					protected Map<String, String> getParams() throws AuthFailureError {
	    						Map<String, String> params = new HashMap<String, String>();
	    						params.put("cellphone", cellphone);
	    						// The code is trimmed here, while the 6-character rule counts the
	    						// untrimmed field text.
	    						params.put("code", validateCode.getText().toString().trim());
	    						return params;
	    					}
	    			};
	    		 addQueue(request);
			}

			@Override
			public void onFailure(View failedView, Rule<?> failedRule) {
				// Only the failed rule's message is shown; order = 1 makes the code field checked
				// before the password.
				Toast.makeText(getApplicationContext(), failedRule.getFailureMessage(), Toast.LENGTH_SHORT).show();
				
			}
		});
	}
	
	
	@AfterCreate
	public void addListener(){
		statusBar.setOnBackEvent(new StatusBar.OnBackEventListener(){

			@Override
			public boolean onBack(View v) {
				RegistActivityStep2.this.finish();
				return true;
			}
		});
	}
	
	
	@AfterCreate(step = 4)
	public void reSendMessage(){
		checking.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				// The button is locked before the request so repeated taps do not send several
				// messages. sendMessage unlocks it on replies 0 and 1 or on a network error; on
				// reply 2 the new countdown keeps it locked.
				checking.setClickable(false);
				sendMessage();
			}
		});
	}
	
	@AfterCreate(step = 5)
	public void gotoIconStep(){
		nextStep.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				// Needs initValidator to have run first so validator is set; results come back
				// through the listener set there.
				validator.validateAsync();
			}
		});
	}
	
	public void sendMessage() {
		 String url = "http://app-server.example/facade/sendRegistMessage";
		 StringRequest request = new StringRequest(Request.Method.POST, url,
				 new Response.Listener<String>(){
					 public void onResponse(String result) {
						 //若result为1，说明手机号已经注册，否在发送短信
						 if("2".equals(result)){
							 Toast.makeText(getApplicationContext(), "验证码已经发出，请注意查收", Toast.LENGTH_SHORT).show();
							 startTime();//发送短信成功，开始计时
						 }
						 if("1".equals(result)){
							 checking.setClickable(true);
							 Toast.makeText(getApplicationContext(), R.string.phone_registed_error, Toast.LENGTH_SHORT).show();
						 }
						 if("0".equals(result)){
							 checking.setClickable(true);
							 Toast.makeText(getApplicationContext(), R.string.login_message_error, Toast.LENGTH_SHORT).show();
						 }
					 }
				 },  new Response.ErrorListener(){
					 public void onErrorResponse(VolleyError error) {
						checking.setClickable(true);
						Toast.makeText(getApplicationContext(), R.string.network_exception, Toast.LENGTH_SHORT).show(); 
					 }
				 }){
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> params = new HashMap<String, String>();
						params.put("cellphone", cellphone);
						return params;
					}
			};
		 addQueue(request);
	 }

	/**
	 * Drives the look of the resend button: grey and locked while ticking, white and clickable
	 * when done.
	 */
	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {
			checking.setText("重新获取");
			checking.setTextColor(getResources().getColor(R.color.cool_white));
			checking.setBackgroundResource(R.drawable.cool_shape);
			checking.setClickable(true);
		}

		/**
		 * Whole seconds left come from integer division, e.g. 45500 ms left gives 45500/1000 = 45.
		 */
		public void onTick(long millisUntilFinished) {
			checking.setClickable(false);
			checking.setTextColor(getResources().getColor(R.color.cool_time));
			checking.setBackgroundResource(R.drawable.cool_input_shape);
			checking.setText(millisUntilFinished/1000+"秒后重新获取");
		}
	}
	
	private void startTime(){
		// 60000 ms in total, with a tick every 1000 ms, so the label counts down about one second
		// at a time.
		time = new TimeCount(60000, 1000);
		time.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 2 comes only from a successful step 3. It is forwarded with its data
		// (cellphone and pwd) to this screen's caller, and then this step closes too. Other
		// results leave the screen open.
		if(requestCode==1 && resultCode==2){
			setResult(resultCode, data);
			RegistActivityStep2.this.finish();
		}
	}
}
