/*
 * Form screen that creates a new announcement or, when started with a nonzero "announcementId"
 * extra, loads and edits an existing one. onCreate reads the id and binds the views. The
 * @AfterCreate methods then hide the VIP prompt, prefill the form, build the validator and wire
 * the back and publish controls. Price, resource types, city and dates come from picker
 * activities: each is launched after a 200 ms delay and returns through onActivityResult, keyed by
 * the request-code constants. Publishing validates the form asynchronously, guards against
 * duplicate sends with isSend, posts the fields as form parameters and closes the screen with
 * RESULT_OK on success.
 */
package com.pelvelio.coolstart.myspace;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.AfterCreate;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.City;
import com.pelvelio.coolstart.common.pojo.Announcement;
import com.pelvelio.coolstart.common.pojo.Profession;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.ScrollviewEdit;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.compment.city.BaseCityDate;
import com.pelvelio.coolstart.compment.city.CitySelectActivity;
import com.pelvelio.coolstart.compment.time.CoolSelectedTimeActivity;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.pelvelio.coolstart.util.GpsUtil;
import com.pelvelio.coolstart.util.ProfessonUtil;
import com.google.gson.reflect.TypeToken;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnounceMentPublish extends CoolBaseActivity{
    /**
     * Request codes for the picker activities; onActivityResult switches on them, so each value
     * only has to be distinct.
     */
    private static final int PRICE = 1;
    private static final int TYPES = 3;
    private static final int STARTDAY = 4;
    private static final int ENDDAY = 6;
    private static final int CITY = 5;
    @ViewById(R.id.announcement_title)
    @TextRule(maxLength = 50, minLength = 1, message = "输入活动标题且不超过50个字符", order = 1)
    private EditText title;
    @ViewById(R.id.announcement_price)
    @TextRule(maxLength = 7, minLength = 1, message = "请输入正确的报价", order = 2)
    private EditText price;
    @ViewById(R.id.announcement_address)
    @TextRule(maxLength = 200, minLength = 1, message = "请输入活动地址", order = 3)
    private EditText address;
    @ViewById(R.id.announcement_time)
    @Required(order = 4, message = "请输入活动开始时间")
    private EditText time;
    @ViewById(R.id.announcement_end_time)
    @Required(order = 5, message = "请输入活动结束时间")
    private EditText endTime;
    @ViewById(R.id.announcement_types)
    @Required(order = 6, message = "请输入通告需求的资源类型")
    private EditText types;
    @ViewById(R.id.announcement_city)
    private EditText cityText;
    @ViewById(R.id.announcement_description)
    @TextRule(minLength = 20, message = "简单描述下活动是做什么,不少于20字", order = 7)
    private EditText description;
    @ViewById(R.id.apply_v)
    private LinearLayout applyV;
    @ViewById(R.id.scrollView)
    private ScrollView scrollView;
    @ViewById(R.id.scrollEidt)
    private ScrollviewEdit scrollEdit;
    @ViewById(R.id.announcement_publish_btn)
    private Button publishBt;

    @ViewById(R.id.announcement_publish_statusbar)
    private StatusBar statusbar;
    private Validator validator;
    /**
     * Stays null for a new announcement until types are chosen. It is handed to the types picker,
     * and the loaded copy supplies the profession list when editing.
     */
    private Announcement announcement;
    /**
     * Holds the chosen professions. publishToServer sends every entry, so it must have been filled
     * by loading or by the types picker before publishing.
     */
    private List<Profession> list;
    /**
     * 0 until the city is found by location, loaded, or picked; sent as "cityId".
     */
    private int cityId=0;
    /**
     * 0 means a new announcement. A positive id makes initData load the record and publishToServer
     * include "id".
     */
    private long announcementId = 0;
    private CoolDialog dialog;
    /**
     * Set when a valid submission starts and cleared only when it fails, so repeated taps during a
     * request send nothing more.
     */
    private boolean isSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cool_announcement_add);
        // Defaults to 0 when the extra is absent, which selects the create path.
        announcementId = this.getIntent().getLongExtra("announcementId", 0);
        ViewUtils.inject(this);
        // With no key listener the start-time field takes no typing, so its text only comes from
        // the date picker or the loaded record.
        time.setKeyListener(null);
        // Gives the description editor its enclosing scroll view.
        scrollEdit.setParent_scrollview(scrollView);
    }

    @AfterCreate
    private void isVip() {
        String isVip = getKeyFromShare("isVip");
        // Only the exact string "true" hides applyV; a missing or other value leaves it visible.
        if ("true".equals(isVip)) {
            applyV.setVisibility(View.GONE);
        }
    }
    @AfterCreate
    private void initData(){
        // For a new announcement the city is guessed from a public IP lookup service; when
        // editing, the stored record fills the form instead.
        if(announcementId == 0) {
            String url = "http://pv.sohu.com/cityjson";
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (response != null) {
                                // Turns the lookup response into a province and city, shows both,
                                // and maps the pair to a numeric city id.
                                City city = GpsUtil.getGpsAddress(response);
                                cityText.setText(city.getProvince()+" "+city.getCityName());
                                cityId=Integer.parseInt(BaseCityDate.getCityIdByName(city.getProvince(), city.getCityName(), getApplicationContext()));
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: ", error.getMessage());
                    Toast.makeText(getApplicationContext(), R.string.network_exception,
                            Toast.LENGTH_SHORT).show();
                }
            });
            addQueue(stringRequest);
        }else{
            //修改信息
            String url = "http://www.app-server.example/facade/queryAnnouncementById.do";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (response != null) {
                                Type type = new TypeToken<Announcement>() {
                                }.getType();
                                // Kept in the field so a later visit to the types picker receives
                                // the existing selection.
                                announcement= (Announcement) GsonUtil.fromJson(response, type);
                                title.setText(announcement.getTitle());
                                // A stored price of 0 is shown as the self-quote text "自报价", which
                                // publishToServer turns back into "0" (0 → "自报价" → "0").
                                price.setText(announcement.getPrice()==0?"自报价":""+announcement.getPrice());
                                address.setText(announcement.getAddress());
                                time.setText(announcement.getAnnouncementtime());
                                endTime.setText(announcement.getAnnouncementEndtime());
                                cityText.setText(BaseCityDate.getCityById(""+announcement.getCityId(),getApplicationContext()));
                                // cityId and list are copied from the record so that publishing
                                // without changes resends the original city and professions.
                                cityId=announcement.getCityId();
                                list=announcement.getProfessionList();
                                types.setText(ProfessonUtil.listToString(announcement.getProfessionList()));
                                description.setText(announcement.getContent());
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: ", error.getMessage());
                    Toast.makeText(getApplicationContext(), R.string.network_exception,
                            Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    // The record is looked up by its id, sent as a form parameter.
                    map.put("id", "" + announcementId);
                    return map;
                }
            };
            addQueue(stringRequest);
        }
    }
    @AfterCreate
    private void initValidator(){
        validator=new Validator(this);
        validator.setValidationListener(new Validator.ValidationListener() {
            @Override
            public void preValidation() {
            }

            @Override
            public void onValidationCancelled() {
            }

            @Override
            public void onSuccess() {
                // The guard stops a second successful validation from sending again while the
                // first request is in flight, for example after a quick double tap.
                if(!isSend) {
                    isSend=true;
                    dialog = CoolDialog.show(AnnounceMentPublish.this, "正在发布，请稍候", false, null);
                    dialog.show();
                    publishToServer();
                }
            }

            @Override
            public void onFailure(View failedView, Rule<?> failedRule) {
                Toast toast=Toast.makeText(getApplicationContext(), failedRule.getFailureMessage(),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // Turns the controls back on after the touch-down on the publish button disabled
                // them, so the user can correct the field named in the toast.
                disableBt(true);
            }
        });
    }
    @AfterCreate
    private void setBackListener() {
        this.statusbar.setOnBackEvent(new StatusBar.OnBackEventListener() {
            @Override
            public boolean onBack(View view) {
                finish();
                return true;
            }
        });
    }

    /**
     * Each picker launcher works the same way: disable all controls, wait 200 ms on the main
     * thread, start the picker for a result, then enable the controls again.
     */
    public void choosePrice(View view) {
        disableBt(false);
        new Handler().postDelayed(new Runnable() {

            public void run() {
                Intent intent = new Intent();
                // Passes the current price text, which may be empty or the self-quote text.
                intent.putExtra("price", price.getText().toString());
                intent.setClass(AnnounceMentPublish.this, PriceSetActivity.class);
                AnnounceMentPublish.this.startActivityForResult(intent, PRICE);
                disableBt(true);
            }
        }, 200);
    }

    public void chooseTypes(View view) {
        disableBt(false);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                // Passes the current announcement, which is null for a new form where no types
                // have been chosen yet.
                intent.putExtra("announcement", announcement);
                intent.setClass(AnnounceMentPublish.this, TypesSetActivity.class);
                AnnounceMentPublish.this.startActivityForResult(intent, TYPES);
                disableBt(true);
            }
        }, 200);
    }
    public void chooseCity(View view) {
        disableBt(false);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Passes the current id as a string, "0" when no city is known.
                    bundle.putString("cityId", ""+cityId);
                    intent.putExtras(bundle);
                    intent.setClass(AnnounceMentPublish.this, CitySelectActivity.class);
                    AnnounceMentPublish.this.startActivityForResult(intent, CITY);
                }catch (Exception e){
                    Log.e("AnnounceMentPublish", "城市选择启动出错", e);
                }
                disableBt(true);
            }
        }, 200);
    }
    public void chooseStartDay(View v) {
        disableBt(false);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intentTime = new Intent(AnnounceMentPublish.this,
                        CoolSelectedTimeActivity.class);
                Calendar calendar = Calendar.getInstance();
                Bundle threebun = new Bundle();
                threebun.putInt("initVal1", calendar.get(Calendar.YEAR));
                // Calendar.MONTH is zero-based, so January is sent as 0; the value is passed
                // unchanged.
                threebun.putInt("initVal2", calendar.get(Calendar.MONTH));
                threebun.putInt("initVal3", calendar.get(Calendar.DAY_OF_MONTH));
                threebun.putInt("addYear", 1);
                intentTime.putExtras(threebun);
                AnnounceMentPublish.this.startActivityForResult(intentTime, STARTDAY);
                disableBt(true);
            }
        }, 200);
    }
    public void chooseEndDay(View v) {
        disableBt(false);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intentTime = new Intent(AnnounceMentPublish.this,
                        CoolSelectedTimeActivity.class);
                Calendar calendar = Calendar.getInstance();
                Bundle threebun = new Bundle();
                threebun.putInt("initVal1", calendar.get(Calendar.YEAR));
                threebun.putInt("initVal2", calendar.get(Calendar.MONTH));
                threebun.putInt("initVal3", calendar.get(Calendar.DAY_OF_MONTH));
                threebun.putInt("addYear", 1);
                intentTime.putExtras(threebun);
                AnnounceMentPublish.this.startActivityForResult(intentTime, ENDDAY);
                disableBt(true);
            }
        }, 200);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker that returns no data, such as one that was backed out of, leaves the form
        // unchanged.
        if (data != null) {
            switch (requestCode) {
                case PRICE:
                    // The "self" flag wins over any price string and shows the self-quote text,
                    // which publishing sends as "0".
                    if (data.getBooleanExtra("self", false)) {
                        price.setText(R.string.announcement_price_self);
                    } else {
                        price.setText(data.getStringExtra("price"));
                    }
                    break;
                case TYPES:
                    // Replaces the whole list with up to five professions read from the extras
                    // profession0 to profession4, skipping missing keys; extras 2 and 4 alone give
                    // a two-entry list.
                    list=new ArrayList<Profession>();
                    for (int i = 0; i < 5; i++) {
                        if (data.getSerializableExtra("profession" + i) != null) {
                            list.add((Profession)data.getSerializableExtra("profession" + i));
                        }
                    }
                    // A new form gets an announcement object here so the chosen list is kept and
                    // handed back to the types picker next time.
                    if(announcement == null) {
                        announcement=new Announcement();
                    }
                    announcement.setProfessionList(list);
                    types.setText(ProfessonUtil.listToString(list));
                    break;
                case STARTDAY:
                    String year = data.getExtras().getString("returnVal1");
                    String month = data.getExtras().getString("returnVal2");
                    String day = data.getExtras().getString("returnVal3");
                    // Joins the three returned strings with hyphens; this text is what gets sent
                    // as "announcementtime".
                    time.setText(year + "-" + month + "-" + day);
                    break;
                case ENDDAY:
                    String endyear = data.getExtras().getString("returnVal1");
                    String endmonth = data.getExtras().getString("returnVal2");
                    String endday = data.getExtras().getString("returnVal3");
                    endTime.setText(endyear + "-" + endmonth + "-" + endday);
                    break;
                case CITY:
                    // The picker returns the id as a string, parsed here; province and city names
                    // are shown separated by a space.
                    cityId=Integer.parseInt(data.getExtras().getString("cityId"));
                    String provice = data.getExtras().getString("provice");
                    String city = data.getExtras().getString("city");
                    cityText.setText(provice + " " + city);
                    break;
            }
        }
    }

    @AfterCreate
    private void publishAnnouncement() {
        // The listener returns true for every event, so it consumes the touches and publishing is
        // driven only from here.
        publishBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Touch-down disables all controls; they come back on validation failure,
                        // on a failed send, or after the result is handled.
                        disableBt(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Runs the annotated rules in order; results go to the listener set up in
                        // initValidator.
                        validator.validateAsync();
                        break;
                }
                return true;
            }
        });
    }


    /**
     * The same endpoint serves create and edit; an edit is marked only by the extra "id"
     * parameter.
     */
    private void publishToServer() {
        String url = "http://www.app-server.example/facade/addAnnouncement.do";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handlePublishResult(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                VolleyLog.e("Error: ", error.getMessage());
                Toast.makeText(getApplicationContext(), R.string.network_exception,
                        Toast.LENGTH_SHORT).show();
                isSend = false;
                disableBt(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("title", title.getText().toString());
                map.put("content", description.getText().toString());
                // An empty price is left out of the request; the self-quote text becomes "0" and
                // any other text is sent as typed.
                if(price.getText().toString().length()>0){
                    if ("自报价".equals(price.getText().toString())) {
                        map.put("price", "0");
                    } else {
                        map.put("price", price.getText().toString());
                    }
                }
                if(announcementId > 0){
                    map.put("id", ""+announcementId);
                }
                map.put("address", address.getText().toString());
                map.put("cityId", cityId + "");
                map.put("userId", getSavedUserId());
                map.put("announcementtime", time.getText().toString());
                map.put("announcementEndtime", endTime.getText().toString());
                // Professions go as indexed keys, so two entries give "professionList[0].id" and
                // "professionList[1].id".
                for(int i=0;i<list.size();i++){
                    map.put("professionList["+i+"].id",list.get(i).getId());
                }
                return map;
            }
        };
        addQueue(stringRequest);
    }

    private void handlePublishResult(String str) {
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        // The reply is parsed as a JSON object and its "result" value compared as a string, so the
        // boolean true and the string "true" both count as success.
        Map<String, Object> result = (Map<String, Object>) GsonUtil.fromJson(str, type);
        if (result.get("result").toString().equals("true")) {
            Intent intent = new Intent();
            // flag 3 is returned to the calling screen with RESULT_OK before this screen closes.
            intent.putExtra("flag",3);
            setResult(RESULT_OK, intent);
            dialog.dismiss();
            finish();
        } else {
            dialog.dismiss();
            // Clearing the guard lets the user publish again after a rejected submission.
            isSend = false;
            Toast.makeText(getApplicationContext(), "发布通告失败", Toast.LENGTH_SHORT).show();
        }
        disableBt(true);
    }

    /**
     * false blocks taps on every form field and the publish button while a picker launches or a
     * submission runs; true restores them.
     */
    private void disableBt(boolean able) {
        this.time.setClickable(able);
        this.endTime.setClickable(able);
        this.types.setClickable(able);
        this.title.setClickable(able);
        this.price.setClickable(able);
        this.address.setClickable(able);
        this.cityText.setClickable(able);
        this.description.setClickable(able);
        this.publishBt.setClickable(able);
    }
}
