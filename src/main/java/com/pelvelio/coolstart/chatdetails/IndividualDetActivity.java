/*
 * Shows another user's profile: the avatar, a blurred and mirrored banner made from it, nickname,
 * signature, profession tags, a photo grid and a friend-action button. onCreate opens the PhotoDB
 * and ContactDB stores. Each section is filled from the local cache first, when a cached copy
 * exists. A Volley GET then refreshes it, and its response rewrites both the screen and the cache.
 * The friend button acts on friendsStatus, which only the status request sets. Adding or deleting
 * a friend shows a CoolDialog held in coolDialog, and onDestroy dismisses it.
 */
package com.pelvelio.coolstart.chatdetails;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.MainViewPageActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.ImagePattern;
import com.pelvelio.coolstart.common.pojo.Dynamic;
import com.pelvelio.coolstart.common.pojo.Photo;
import com.pelvelio.coolstart.common.pojo.Profession;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.CoolGridView;
import com.pelvelio.coolstart.compment.CoolProfession;
import com.pelvelio.coolstart.compment.FastBlur;
import com.pelvelio.coolstart.compment.RoundImageView;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.enumtype.ModularType;
import com.pelvelio.coolstart.myspace.AlbumPhotoAdapter;
import com.pelvelio.coolstart.myspace.OtherSpaceActivity;
import com.pelvelio.coolstart.myspace.ViewPictureActivity;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.pelvelio.coolstart.sqlite.ContactDB;
import com.pelvelio.coolstart.sqlite.PhotoDB;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用户信息界面
 *
 */
public class IndividualDetActivity extends CoolBaseActivity {

    /**
     * Local photo cache, opened in onCreate and closed in onDestroy. getMyphotos reads it before
     * the album request and rewrites it after a successful response.
     */
    private PhotoDB photoDB;

    /**
     * Profile on screen. It is first taken from ContactDB and then replaced by the server copy.
     * initUserInfo dereferences it, so it must be set before that call.
     */
    private User user;

    private App app;

    /**
     * Friend code returned by the server for this pair. "0" lets the button send a request, "1"
     * lets it delete the friend and "2" means a request is awaiting verification. It stays null
     * until the initUserBotton response arrives, and until then clicks on the button do nothing.
     */
    private String friendsStatus;

    /**
     * Contact cache, with the same open/close lifecycle as photoDB.
     */
    private ContactDB contactDB;

	/**
	 * Rebuilt on every album load rather than updated in place.
	 */
	private AlbumPhotoAdapter albumaAapter;
	
	private Bitmap iconBitmap;

    @ViewById(R.id.individual_top)
    private StatusBar statusBar;

	@ViewById(R.id.iheaderback)
	private LinearLayout iheaderback;

	@ViewById(R.id.userIcon)
    private RoundImageView userIcon;

    @ViewById(R.id.nickname)
    private TextView nickname;

    @ViewById(R.id.signatures)
    private TextView signatures;

    @ViewById(R.id.discover_professions)
    LinearLayout professions;

    @ViewById(R.id.userButton)
    Button userButton;

	@ViewById(R.id.heightAndmeasurements)
	private TextView heightAndmeasurements;

    @ViewById(R.id.my_photos)
    private CoolGridView gridView;

    /**
     * Album list behind the grid. The grid click handler reads it, so it must be replaced together
     * with the adapter, as both load paths do.
     */
    private List<Photo> photos;

    /**
     * Id of the profile's owner, read from the launching intent. Every URL and cache key on this
     * screen is built from it.
     */
    private  String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cool_chat_details_individual);
        // Must run right after setContentView so the @ViewById fields are bound before the setup
        // calls below use them.
        ViewUtils.inject(this);

        // The launching intent must carry extras holding a "userId" string.
        userId = this.getIntent().getExtras().getString("userId");
        photoDB = new PhotoDB(this);

        contactDB = new ContactDB(this);
        app = (App) getApplication();
        // Both stores must be open before the cache lookups in setUserInfo and getMyphotos.
        try {
            photoDB.open();
            contactDB.open();
        } catch (SQLException e){
            e.printStackTrace();
        }
        // These three calls each queue an independent request. Their responses can arrive in any
        // order and run on the main thread.
        setUserInfo();
        getMyphotos();
        setListener();
        initUserBotton();
		// Returning true reports the back event as handled after the activity is finished.
		statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {
			@Override
			public boolean onBack(View v) {
				IndividualDetActivity.this.finish();
				return true;
			}
		});

    }

    /**
     * Shows cached photos at once, then swaps in the server list. On success the user's cached
     * photos are cleared and refilled. On failure the cached grid stays and a toast appears.
     */
    public void getMyphotos(){
        photos = photoDB.findPhotoByUserId(userId);
        if (photos!= null){
            albumaAapter =  new AlbumPhotoAdapter(this.getApplicationContext(),caculatePhotoWidth(),photos,userId);
            gridView.setAdapter(albumaAapter);
        }
        String url = "http://www.appserver.example/facade/"+userId+"/queryDynamicPhotoByUserId.do";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>(){
            @Override
            public void onResponse(String s){
                Type type = new TypeToken<List<Photo>>() {
                }.getType();
                // The response body is expected to be a JSON array of Photo objects.
                photos = (List<Photo>) GsonUtil.fromJson(s,type);
                albumaAapter =  new AlbumPhotoAdapter(IndividualDetActivity.this.getApplicationContext(),caculatePhotoWidth(),photos,userId);
                gridView.setAdapter(albumaAapter);
                // Deleting before inserting makes the cache hold exactly the latest list instead
                // of piling up duplicates.
                photoDB.deletedAllPhoto(userId);
                photoDB.insertPhoto(photos,userId);

            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast toast = Toast.makeText(IndividualDetActivity.this.getApplicationContext(), R.string.network_exception, Toast.LENGTH_SHORT);
                // Anchored at top centre, then shifted 50 px left and 100 px down.
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, -50, 100);
                toast.show();
            }
        });
        this.addQueue(stringRequest);
    }

    /**
     * Same cache-then-network pattern as getMyphotos, applied to the profile. initUserInfo can
     * therefore run twice: once with the cached user and once with the server user.
     */
    public void setUserInfo(){
        user = contactDB.findUserById(userId);
        if (null != user) {
            initUserInfo();
        }
        String url = "http://www.appserver.example/userweb/user/" + userId + "/getInfo";
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Type type = new TypeToken<User>(){}.getType();
                user = (User) GsonUtil.fromJson(s, type);
                initUserInfo();
                contactDB.deleteTicketByUserId(userId);
                // Deleting this user's row before inserting keeps a single cached entry for them.
                contactDB.insertContact(user, "0");
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError volleyError){
                Toast toast = Toast.makeText(IndividualDetActivity.this.getApplicationContext(),R.string.network_exception, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, -50, 100);
                toast.show();
            }
        });
        this.addQueue(stringRequest);
    }

    /**
     * Renders user into the views and starts the banner load. It may run a second time when fresh
     * data arrives, so each step must overwrite earlier output rather than add to it.
     */
    public void initUserInfo(){
        // The icon path for size M is appended to the server base to form the image URL.
        String mImageUrl = "http://www.appserver.example/facade/" + user.getIconUrl(ImagePattern.Icon.M.getValue());
        app.getImageLoader().displayImage(mImageUrl,userIcon);
		// A null VIP flag counts as not VIP.
		userIcon.setVip(user.getIsVip()==null?false:user.getIsVip());

		//加载大图背景图
		app.getImageLoader().loadImage(mImageUrl, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {
				iheaderback.setBackgroundResource(R.drawable.user_default);
			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				IndividualDetActivity.this.setHeadBackGround(bitmap);
			}

			@Override
			public void onLoadingCancelled(String s, View view) {

			}
		});

        //设置个人信息
		nickname.setText(user.getNickName());
        signatures.setText(user.getSignature());

        // Clearing is needed because the second initUserInfo call would otherwise add a second set
        // of tags.
        professions.removeAllViews();
        for (Profession profession : user.getMyProfessions()) {
            CoolProfession viewItme = new CoolProfession(this, profession.getName(), 0);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The right margin spaces the tags apart inside the horizontal container.
            lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.profession_internal_padding);
            professions.addView(viewItme, lp);
        }

    }

    /**
     * Asks the server for the relation between the logged-in user (app.getValidateUserId) and this
     * profile. The response is a JSON object whose "valuse" entry sets both the button and
     * friendsStatus. A failure is only logged, which leaves friendsStatus null and the button
     * inert.
     */
    public void initUserBotton(){
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://www.appserver.example/userweb/user/" + app.getValidateUserId() + "/" + userId + "/queryFriendStatus", new Response.Listener<String>(){
            @Override
            public void onResponse(String response){
                Type type = new TypeToken<Map<String, String>>() {}.getType();
                Map<String, String> map = (Map<String, String>) GsonUtil.fromJson(response, type);
                String valuse = map.get("valuse");
                IndividualDetActivity.this.friendsStatus = valuse;
                // Codes other than "0", "1" and "2" leave the button's layout text unchanged.
                if (valuse.equals("0")) {
                    userButton.setText(getResources().getString(R.string.add_friends));
                }

                if (valuse.equals("1")) {
                    userButton.setText(getResources().getString(R.string.deleted_friends));
                }

                // A pending request also disables the button, so it cannot be sent twice.
                if (valuse.equals("2")) {
                    userButton.setBackgroundResource(R.drawable.cool_input_shape);
                    userButton.setClickable(false);
                    userButton.setText(getResources().getString(R.string.wait_verify));
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError volleyError){
                Log.e("Msg",volleyError.toString());
            }
        });
        addQueue(stringRequest);
    }

	public void setListener(){
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks only open the viewer when the album is non-empty and the adapter returns
				// a photo.
				Photo photo = (Photo) parent.getItemAtPosition(position);
                if (0 < photos.size()  &&  photo!= null){
                    Dynamic dynamic = new Dynamic();
                    // The viewer receives at most the first eight photos. With 12 photos, for
                    // example, photos 0–7 are passed.
                    if (photos.size() > 8){
                        List<Photo> photos8 = new ArrayList<Photo>();
                        for(int i=0;i<8;i++){
                            photos8.add(photos.get(i));
                        }
                        dynamic.setPhotoList(photos8);
                    } else {
                        dynamic.setPhotoList(photos);
                    }
                    dynamic.setUser(user);
                    Intent intent = new Intent();
                    intent.setClass(IndividualDetActivity.this,ViewPictureActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("dynamic",dynamic);//序列化
                    // The clicked grid position travels along as "index" next to the serialized
                    // Dynamic.
                    bundle.putInt("index",position);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
		});

		userIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.putExtra("userId",userId);
					intent.setClass(IndividualDetActivity.this, OtherSpaceActivity.class);
					// Any failure to start the space screen is logged instead of crashing this
					// one.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					Log.e("DiscoverAdapter", "启动他人空间出错 ", e);
				}
			}
		});

        userButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The code is read at click time, so a status of null or "2" does nothing.
                if ("0".equals(IndividualDetActivity.this.friendsStatus)) {
                    IndividualDetActivity.this.addFriends(userId);
                }

                if ("1".equals(IndividualDetActivity.this.friendsStatus)) {
                    IndividualDetActivity.this.cancelFriends(userId);
                }
            }
        });
	}

    /**
     * Sends a friend request. Any successful response switches the button to the same disabled
     * wait-verify look as code "2". The progress dialog is closed on both outcomes.
     */
    void addFriends(String userId){

        coolDialog = CoolDialog.show(this, "请稍候...", false, null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,"http://www.appserver.example/userweb/user/" + app.getValidateUserId() + "/" + userId + "/applyFriend", new Response.Listener<String>() {
            @Override
            public void onResponse(String response){
                userButton.setBackgroundResource(R.drawable.cool_input_shape);
                userButton.setClickable(false);
                userButton.setText(getResources().getString(R.string.wait_verify));
                coolDialog.hide();
                coolDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(IndividualDetActivity.this, "请求失败，请重试", Toast.LENGTH_SHORT).show();
                coolDialog.hide();
                coolDialog.dismiss();
            }
        });
        addQueue(stringRequest);
    }

    /**
     * Asks for confirmation first. Cancel only closes the prompt, and OK runs the deletion.
     */
    void cancelFriends(final String userId) {
        coolDialog = CoolDialog.showPrompt(this, true, "温馨提示", "是否删除该好友?", "取消", "确定");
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

                // coolDialog is reassigned to the progress dialog, so the response handlers and
                // onDestroy close this dialog, not the prompt.
                coolDialog = CoolDialog.show(IndividualDetActivity.this, "请稍候...", false, null);
                // The local private conversation is removed before the server call, whatever that
                // call's outcome.
                RongIM.getInstance().removeConversation(IndividualDetActivity.this, RongIMClient.ConversationType.PRIVATE, userId);
                StringRequest stringRequest = new StringRequest(Request.Method.GET,"http://www.appserver.example/userweb/user/" + app.getValidateUserId() + "/" + userId + "/cancel", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // After deletion the app returns to MainViewPageActivity, selecting
                        // CONTACT if the recorded activity name is "ContactActivity" and MSG
                        // otherwise. CLEAR_TOP drops the screens above it. With no recorded name,
                        // the app stays on this screen.
                        if (IndividualDetActivity.this.app.getActivityName() != null) {
                            if (IndividualDetActivity.this.app.getActivityName().equals("ContactActivity")) {
                                IndividualDetActivity.this.app.setModularType(ModularType.CONTACT);
                            } else {
                                IndividualDetActivity.this.app.setModularType(ModularType.MSG);
                            }
                            Intent actIntent = new Intent(IndividualDetActivity.this, MainViewPageActivity.class);
                            actIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(actIntent);
                        }
                        coolDialog.hide();
                        coolDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(IndividualDetActivity.this, "删除失败，请重试", Toast.LENGTH_SHORT).show();
                        coolDialog.hide();
                        coolDialog.dismiss();
                    }
                });
                addQueue(stringRequest);
            }
        });
    }

	/**
	 * The scale factor sx is screen width divided by bitmap width. For example, a 1080 px screen
	 * and a 180 px icon give sx = 6 and a 1080×1080 bitmap. The negative x scale mirrors it
	 * horizontally. The top rows are then cropped to the banner height and blurred with radius 20.
	 */
	private void setHeadBackGround(Bitmap bitmap){
		DisplayMetrics dm =new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float sx = dm.widthPixels/(bitmap.getWidth()+0.0f);
		Matrix m = new Matrix();
		m.postScale(-sx, sx);
		bitmap =Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		// The crop needs the scaled bitmap to be at least iactivity_i_background pixels tall, or
		// createBitmap throws.
		bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),getResources().getDimensionPixelOffset(R.dimen.iactivity_i_background));
		bitmap = FastBlur.doBlur(bitmap, 20, true);
		iheaderback.setBackgroundDrawable(new BitmapDrawable(bitmap));
	}

    /**
     * Fits four columns with five margins, one on each side and three between columns. For
     * example, width 1080 and margin 12 give (1080 − 60) / 4 = 255 px per cell, with integer
     * division dropping any remainder.
     */
    private int caculatePhotoWidth(){
        DisplayMetrics dm =new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (dm.widthPixels - getResources().getDimensionPixelOffset(R.dimen.trace_image_margin_photos) * 5) / 4;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Closes both stores opened in onCreate.
        if (photoDB != null) {
            photoDB.close();
        }
        if (null != contactDB){
            contactDB.close();
        }
        // Any exception from dismissing the dialog is printed rather than propagated out of
        // onDestroy.
        try {
            coolDialog.dismiss();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
