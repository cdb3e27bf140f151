/*
 * Shows one collage template filled with the user's chosen photos next to the user's profile
 * details, then, on the status bar's right action, captures the collage view as an image and
 * uploads it as a photo post. The number of photos picks the fragment's set of templates, and a
 * tapped template, or the first one at start, reaches getModelView, which scales its points once
 * and hands it to the frame after a short delay. Publishing builds a multipart request from list.
 * On success it passes the post id, the paths and the generated names to SendPicService before
 * finishing. onDestroy clears frame so that pending delayed work can stop.
 */
package com.pelvelio.coolstart.myspace.modelcard;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.card.PinPic;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.common.util.StringUtil;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.pelvelio.coolstart.service.SendPicService;
import com.pelvelio.coolstart.util.FileUtils;
import com.pelvelio.coolstart.util.MultipartEntity;
import com.pelvelio.coolstart.util.MultipartRequest;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class ModelCarPictureActivity extends CoolBaseActivity{
    @ViewById(R.id.model_statusbar)
    private StatusBar statusBar;
    @ViewById(R.id.frame)
    private PinPic frame;
    @ViewById(R.id.user_height)
    private TextView userHeight;
    @ViewById(R.id.user_idmeasurements)
    private TextView idmeasurements;
    @ViewById(R.id.userName)
    private TextView userName;
    @ViewById(R.id.gender)
    private ImageView gender;
    @ViewById(R.id.user_weight)
    private TextView weight;
    @ViewById(R.id.button1)
    private Button button1;
    @ViewById(R.id.description_dynamic)
    private EditText desciption;
    private User user;
    /**
     * Photo paths from the starting intent; their count is also the fragment's template type, so
     * the launcher has to supply the "filePaths" extra.
     */
    private ArrayList<String> photos = null;
    private CoolDialog uploadDialog;
    /**
     * Names generated for the files put into the multipart body, in the same order; reset on each
     * publish and handed to SendPicService after a successful upload.
     */
    private ArrayList<String> photoNames = new ArrayList<>();
    /**
     * Files to upload, rebuilt on each publish so that it holds only the captured collage; any
     * "default" entry is skipped during upload.
     */
    private LinkedList<String> list;
    // Templates whose points are already scaled to the frame's width
    private Set<Model> scaledModels = new HashSet<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cool_modelcard_three_view);
        ViewUtils.inject(this);
        user=(User)getIntent().getSerializableExtra("user");
        photos=(ArrayList<String>)getIntent().getSerializableExtra("filePaths");
        // The photo count becomes the fragment's type, so three photos give thumbnails mapped to
        // icon_3_1 through icon_3_5; a count other than 3 to 6 leaves the fragment without a view.
        ModlCardFragment contentFragment=new ModlCardFragment(ModelCarPictureActivity.this,photos.size(),photos);
        FragmentManager fm = this.getFragmentManager();
        fm.beginTransaction()
                .replace(R.id.content_frame, contentFragment)
                .commit();
        // Each tapped template is forwarded to getModelView; the fragment does not use the
        // callback's return value.
        contentFragment.setOnModelListener(new ModlCardFragment.OnModelListener() {

            @Override
            public Model getModel(Model model) {
                getModelView(model);
                return null;
            }
        });
        statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {
            @Override
            public boolean onBack(View v) {
                finish();
                return true;
            }
        });
        statusBar.setOnRightEvent(new StatusBar.OnRightEventListener() {
            @Override
            public boolean goRight(View view) {
                // Only the screenshots view is captured, not the whole window, and the saved file
                // becomes the single entry in list before publish reads it.
                View v = findViewById(R.id.screenshots);
                File picFile = saveImageToGallery(ModelCarPictureActivity.this,getViewBitmap(v));
                list = new LinkedList<String>();
                photoNames = new ArrayList<>();
                String filePath=picFile.getPath();
                list.addFirst(filePath);
                //发表动态
                publish();
                return true;
            }
        });
        initUserInfo();
        // Shows the type's first template at start; if none matched or the XML failed to load,
        // getModelView shows the missing-data toast instead.
        getModelView(contentFragment.getModelByIndex());
    }

    /**
     * 按模板数据把图片展示到界面
     * @param model
     */
    public void getModelView(final Model model){
        if(model!=null){
            // The 100 ms delay gives the frame a layout pass, so that getMeasuredWidth is not
            // still zero when it is read.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
            // The screen may have closed meanwhile: onDestroy has dropped the frame.
            if (frame == null) {
                return;
            }
            int viewWidth=frame.getMeasuredWidth();
            // Height follows width at a fixed ratio: a 678-pixel width gives 630, and a 1080-pixel
            // width gives 1003 after the int cast.
            int viewHeight=(int)(viewWidth*0.9292035398230089);//固定图片尺寸比例
                    Log.e("viewWidth",String.valueOf(viewWidth));
                    Log.e("viewHeight",String.valueOf(viewHeight));
            // Template points are laid out for a 678-wide frame; at width 1080 the rate is about
            // 1.593, so a point at x = 100 moves to about 159.
            float scaleRate=viewWidth/678f;
            frame.setMinimumHeight(viewHeight);
            // This changes the Model's own points in place, not a copy, so a template is scaled
            // only the first time it is shown.
            if (scaledModels.add(model)) {
                for (Image image : model.getImageList()) {
                    for (Point point : image.getPointList()) {
                        point.x *= scaleRate;
                        point.y *= scaleRate;
                    }
                }
            }
            frame.setCarModel((App) getApplication(), model, viewWidth, viewHeight);

            int[] location = new int[2];
            // setRegions receives the frame's top-left screen position, filled into location as x
            // then y, read after setCarModel has run.
            frame.getLocationOnScreen(location);
            frame.setRegions(location);
                }
            },100);

        }else{
            // The dialog exists only if publish has already created it.
            if (uploadDialog != null) {
                uploadDialog.dismiss();
            }
            Toast.makeText(ModelCarPictureActivity.this,"模板数据缺失",Toast.LENGTH_LONG).show();
        }
    }

    public void initUserInfo(){
        // Requires the "user" extra; a null height, measurements or weight shows the 未填写
        // placeholder, and a gender name other than 女 or 男 leaves the gender icon as laid out.
        userName.setText(user.getNickName());
        userHeight.setText(user.getHeight()==null?"未填写":user.getHeight()+" CM");
        idmeasurements.setText(user.getMeasurements()==null?"未填写":user.getMeasurements());
        if(user.getGender()!=null){
            switch(user.getGender().getName()){
                case "女":
                    gender.setImageResource(R.drawable.girl);
                    break;
                case "男":
                    gender.setImageResource(R.drawable.boy);
                    break;
                default:
                    break;
            }
        }
        weight.setText(user.getWeight()==null?"未填写":user.getWeight()+" KG");
    }


    //截屏
    public static Bitmap captureScreen(Activity activity) {
        // Enabling the decor view's drawing cache is what lets getDrawingCache return a bitmap of
        // the whole window.
        activity.getWindow().getDecorView().setDrawingCacheEnabled(true);
        return activity.getWindow().getDecorView().getDrawingCache();
    }

    /**
     * Returns the view's drawing cache after building it, or null when building throws.
     */
    private Bitmap getViewBitmap(View v) {
        Bitmap bitmap;
        try {
            v.setDrawingCacheEnabled(true);
            v.buildDrawingCache();
            bitmap = v.getDrawingCache();
        }catch(Exception e){
            e.printStackTrace();
            Log.e("bitmap","no data");
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * 上传服务图片
     */
    private void publish(){
        // 处理上传中弹出提示框
        uploadDialog = CoolDialog.show(this, "正在上传，请稍候", false, null);

        // The 50 ms delay lets the dialog draw before getMutipartEntity decodes and compresses the
        // images on this same main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String url = "https://www.app.example/facade/addAndroidPhotoDynamic.do";
                // The 200 by 200 target only affects the decode sample size; compress keeps the
                // decoded bitmap's dimensions.
                MultipartRequest request = new MultipartRequest(Request.Method.POST, url,getMutipartEntity(200,200), new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            Type type = new TypeToken<Map<String, Object>>() {
                            }.getType();
                            // A reply counts as success only when "result" is present and true;
                            // any parse or cast failure lands in the catch and shows the same
                            // failure toast.
                            Map<String, Object> map = (Map<String, Object>) GsonUtil.fromJson(response,type);
                            if (map.get("result") != null
                                    && (boolean) map.get("result") == true) {
                                Intent intent = new Intent();
                                intent.putExtra("flag", 2);
                                setResult(RESULT_OK, intent);
                                // 隐藏弹出框
                                uploadDialog.hide();
                                // dynamicId is read as a Double, e.g. 1234.0, and narrowed to
                                // 1234; sendLargPic reads list and photoNames as getMutipartEntity
                                // filled them for this request.
                                sendLargPic(((Double)map.get("dynamicId")).longValue());
                                finish();
                            } else {
                                uploadDialog.hide();
                                Toast.makeText(getApplicationContext(),"亲，上传失败了", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Log.e("tag", "完成出错", e);
                            uploadDialog.hide();
                            Toast.makeText(getApplicationContext(),"亲，上传失败了", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        uploadDialog.hide();
                        Toast.makeText(
                                getApplicationContext(), R.string.network_exception,
                                Toast.LENGTH_SHORT).show();
                    }
                });

                addQueue(request);
            }
        },50);
    }

    /**
     * Builds the upload body from every path in list except "default". Each file is decoded twice,
     * first for its bounds only and then with the sample size FileUtils chooses for the given
     * width and height, and is then re-encoded as JPEG at quality 100. A file that fails to decode
     * or compress is skipped by the catch and adds neither a part nor a name.
     */
    private MultipartEntity getMutipartEntity (int width,int high){
        MultipartEntity multipartEntity = new MultipartEntity();

        for (String filePath : list) {
            if ("default".equals(filePath)) {
                continue;
            }

            // 输出流转换成二进制流
            ByteArrayOutputStream out = null;
            try {
                // 解析bitmap大小，防止Bitmap过大，造成内存溢出
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(new FileInputStream(new File(
                        filePath)), null, options);

                // 计算inSampleSize值
                options.inSampleSize = FileUtils.calculateInSampleSize(
                        options, width, high);

                // 使用获取到的inSampleSize值再次解析图片
                options.inJustDecodeBounds = false;

                // 获取bitmap
                Bitmap bitmap = BitmapFactory.decodeStream(
                        new FileInputStream(new File(filePath)), null,
                        options);

                // 调用Bitmap的压缩方法（参数进行本地文件存储和网络传输，都可以选用JPEG的格式）
                out = new ByteArrayOutputStream();

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                // multipart上传图片到服务器.
                String fileName = StringUtil.getUUId()
                        + filePath.substring(filePath.lastIndexOf("."),
                        filePath.length());

                // The name is recorded just before its part is added, so photoNames stays in part
                // order.
                photoNames.add(fileName);
                multipartEntity.addBinaryPart(fileName, out.toByteArray());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // 分享内容
        if (desciption.getText().toString().trim().length() > 0) {
            multipartEntity.addStringPart("description", desciption.getText().toString().trim());
        }
        multipartEntity.addStringPart("userId", getSavedUserId());
        multipartEntity.addStringPart("dynamicType", "0");
        return multipartEntity;
    }


    /**
     * 开启服务传送图片
     */
    private void sendLargPic(long dynamicId){
        Intent sendIntent=new Intent();
        sendIntent.putExtra("dynamicId", dynamicId);
        sendIntent.putExtra("userId", getSavedUserId());
        sendIntent.setClass(ModelCarPictureActivity.this,
                SendPicService.class);

        //存储要传送的图片
        ArrayList<String> list = new ArrayList<>();
        for (String filePath : this.list) {
            if ("default".equals(filePath)) {
                continue;
            }
            list.add(filePath);
        }

        sendIntent.putStringArrayListExtra("photos", list);

        //存储要传送的图片名称
        sendIntent.putStringArrayListExtra("photoNames", photoNames);

        //启动传送图片的服务
        startService(sendIntent);

    }
    @Override
    protected void onDestroy() {
        // Clearing frame before the superclass call makes any still-pending getModelView runnable
        // return early.
        frame=null;
        super.onDestroy();
    }

}
