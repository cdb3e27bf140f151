/*
 * Routes a conversation-details link: it reads the conversation type and target id from the
 * launching URI, opens the matching details screen with the id under "userId", and closes itself
 * once it is resumed.
 */
package com.pelvelio.coolstart.chatdetails;

import android.content.Intent;
import android.os.Bundle;

import com.pelvelio.coolstart.CoolBaseActivity;

import io.rong.imlib.RongIMClient;

import java.util.Locale;

public class ChatDetailsActivity extends CoolBaseActivity {

     private Bundle bundle;
     private RongIMClient.ConversationType mConversationType;

     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          Intent intent = getIntent();
          this.bundle = new Bundle();
          if (intent.getData() != null) {
               String targetId = intent.getData().getQueryParameter("targetId");
               // The last path segment is uppercased with a fixed locale so the device language
               // can't change it, and it must equal a ConversationType name. For example,
               // ".../group?targetId=42" selects GROUP with id "42", and any other segment makes
               // valueOf throw.
               mConversationType = RongIMClient.ConversationType.valueOf(intent.getData()
                    .getLastPathSegment()
                    .toUpperCase(Locale.US));
               Intent privateInt;
               // Types without a case start nothing, and the activity still finishes in onResume.
               switch (mConversationType) {
                    case PRIVATE:
                         privateInt = new Intent(ChatDetailsActivity.this, IndividualDetActivity.class);
                         bundle.putString("userId", targetId);
                         privateInt.putExtras(bundle);
                         startActivity(privateInt);
                         break;
                    case GROUP:
                         Intent groupInt = new Intent(ChatDetailsActivity.this, GroupDetActivity.class);
                         bundle.putString("userId", targetId);
                         groupInt.putExtras(bundle);
                         startActivity(groupInt);
                         break;
                    case DISCUSSION:
                         Intent discussionInt = new Intent(ChatDetailsActivity.this,
                              DiscussionGroupDetActivity.class);
                         bundle.putString("userId", targetId);
                         discussionInt.putExtras(bundle);
                         startActivity(discussionInt);
                         break;
               }
          }
     }

     @Override
     protected void onResume() {
          // onResume follows onCreate directly, so this screen closes right after starting the
          // details screen and doesn't stay behind it.
          finish();
          super.onResume();
     }
}
