/*
 * Builds dim-backed dialogs from layouts in the Custom_Progress style. The static show() makes a
 * loading dialog whose message view is hidden when the text is null or empty. showPrompt() fills a
 * title, a message and two button labels, each only when non-null, and sharePlatform() shows a
 * share layout. The instance methods show(int) and showInCenter(int) inflate a layout themselves
 * and keep its root as the panel, which getPanel() hands to callers so they can find views inside
 * it. Every showing method sets a 0.5 dim amount on the window.
 */
package com.pelvelio.coolstart.compment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelvelio.coolstart.R;

public class CoolDialog extends Dialog {

	private View panel;

	public CoolDialog(Context context) {
		super(context);
	}

	public CoolDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Needs a content view with R.id.message, as set by the static show(). Null or empty text
	 * leaves the view as it is, so a message hidden at creation stays hidden. Otherwise the view
	 * is made visible and its text replaced.
	 */
	public void setMessage(CharSequence message) {

		if (message != null && message.length() > 0) {
			findViewById(R.id.message).setVisibility(View.VISIBLE);
			TextView txt = (TextView) findViewById(R.id.message);
			txt.setText(message);
			txt.invalidate();
		}
	}

	public static CoolDialog show(Context context, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {

		CoolDialog dialog = new CoolDialog(context, R.style.Custom_Progress);
		dialog.setTitle("");
		dialog.setContentView(R.layout.cool_loading);
		if (message == null || message.length() == 0) {
			dialog.findViewById(R.id.message).setVisibility(View.GONE);
		} else {
			TextView txt = (TextView) dialog.findViewById(R.id.message);
			txt.setText(message);
		}
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		dialog.getWindow().setAttributes(lp);
		dialog.show();
		return dialog;
	}

	/**
	 * Shows through show(int), so the panel is set and the window is already up at the bottom at
	 * full width. The lines below then move it to the centre at 500 px wide and replace
	 * show(int)'s cancelable true with the argument.
	 */
	public static CoolDialog showPrompt(Context context, boolean cancelable, CharSequence promptTitleText, CharSequence promptMsg, CharSequence promptCancel,
			CharSequence promptOk) {
		CoolDialog dialog = new CoolDialog(context, R.style.Custom_Progress);
		dialog.show(R.layout.cool_dialog_prompt);
		View view = dialog.getPanel();
		// 添加标题
		if (promptTitleText != null) {
			TextView txt = (TextView) view.findViewById(R.id.prompt_titleText);
			txt.setText(promptTitleText);
		}
		// 添加文字信息
		if (promptMsg != null) {
			TextView txt = (TextView) view.findViewById(R.id.prompt_msg);
			txt.setText(promptMsg);
		}
		// 添加取消按钮文字信息
		if (promptCancel != null) {
			Button txt = (Button) view.findViewById(R.id.prompt_cancel);
			txt.setText(promptCancel);
		}

		// 添加第二个按钮信息
		if (promptOk != null) {
			Button txt = (Button) view.findViewById(R.id.prompt_ok);
			txt.setText(promptOk);
		}
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		lp.width = 500;
		dialog.getWindow().setAttributes(lp);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	/**
	 * Inflates resId without a parent, keeps the root in panel, and shows it cancelable, full
	 * width, at the bottom of the screen.
	 */
	public void show(int resId) {
		panel = getLayoutInflater().inflate(resId, null);
		this.setContentView(panel);
		setCancelable(true);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.gravity = Gravity.BOTTOM;
		this.getWindow().setAttributes(lp);
		this.show();
	}
	
	
	/**
	 * Same as show(int) except the window sits in the centre.
	 */
	public void showInCenter(int resId) {
		panel = getLayoutInflater().inflate(resId, null);
		this.setContentView(panel);
		setCancelable(true);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.gravity = Gravity.CENTER;
		this.getWindow().setAttributes(lp);
		this.show();
	}

	/**
	 * Null until show(int) or showInCenter(int) has run; the static show() and sharePlatform() set
	 * their content by resource id and leave it unset.
	 */
	public View getPanel() {
		return panel;
	}

	/**
	 * 弹出提示分享
	 */
	public static CoolDialog sharePlatform(Context context) {
		CoolDialog sharedialog = new CoolDialog(context, R.style.Custom_Progress);
		sharedialog.setContentView(R.layout.cool_share_platform);
		sharedialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = sharedialog.getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		sharedialog.getWindow().setAttributes(lp);
		sharedialog.show();
		return sharedialog;

	}

}
