/*
 * Reacts to JPush broadcasts according to the intent action. A registration id is ignored, and
 * custom messages and notification arrivals are only printed to standard output. Opening a
 * notification launches MyRaiseSystemInfoActivity.
 */
package com.pelvelio.coolstart.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

public class JGPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The extras bundle is only read in the custom message branch.
		Bundle bundle = intent.getExtras();
		
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            // 注册ID不做处理
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
                .getAction())) {
        	System.out.println("收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            // 自定义消息不会展示在通知栏，完全要开发者写代码去处理
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
                .getAction())) {
        	System.out.println("收到了通知");
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
                .getAction())) {
        	System.out.println("用户点击打开了通知");
        	Intent i = new Intent(context, MyRaiseSystemInfoActivity.class);
            // NEW_TASK is required because the start comes from a receiver's context, which is not
            // an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
	}

}
