/*
 * Lets the user pick images from one device folder at a time and returns the chosen paths to the
 * caller. getImages, an @AfterCreate method, queries MediaStore on a background thread. It groups
 * the jpeg and png rows by parent folder into mImageFloders and picks mImgDir, then posts
 * updateUIRunnable to the UI thread. That runnable fills the grid through data2View and builds the
 * folder popup. Picking a folder in the popup calls selected, which rebuilds the grid and saves
 * the folder so the next launch opens it. The confirm button checks the minimum count and ends the
 * activity with either one path or a list of paths.
 */
package com.pelvelio.coolstar.choosepic;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.AfterCreate;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.compment.StatusBar;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Implements OnImageDirSelected so the folder popup can report the chosen folder back through
 * selected.
 */
public class ChoosePicActivity extends CoolBaseActivity implements
        ListImageDirPopupWindow.OnImageDirSelected {

    @ViewById(R.id.choose_status_bar)
    private StatusBar bar;
    // 图片最多选择数
    private int maxPics;
    // 图片最少选择数
    private int minPics;
    // 图片列表
    @ViewById(R.id.id_gridView)
    private GridView mGirdView;
    /**
     * Replaced each time a folder is shown; the confirm button and the count label always read
     * mSelectedImage from whichever adapter is current.
     */
    private AlbumAdapter mAdapter;
    // 当前文件夹下的图片
    private List<String> mImgs;
    // 图库
    @ViewById(R.id.count_panel)
    private LinearLayout countPanel;
    //完成按钮
    @ViewById(R.id.confirm_bt)
    private Button confirmBt;
    // 进度条
    private ProgressDialog mProgressDialog;
    // 扫描到的图片文件夹
    private List<ImageFloder> mImageFloders;
    // 已选图片数
    @ViewById(R.id.id_total_count)
    private TextView mImageCount;
    //扫描拿到所有的图片文件夹
    private HashSet<String> mDirPaths = new HashSet<String>();
    /**
     * Sum of the image counts of every folder the scan finds; it is added to from the background
     * scan thread.
     */
    int totalCount = 0;

    /**
     * Set in onCreate from the display metrics; the folder popup is 70% of it, e.g. 1920 px gives
     * (int) 1344.0 = 1344 px.
     */
    private int mScreenHeight;
    // 文件选择弹出窗
    private ListImageDirPopupWindow mListImageDirPopupWindow;
    // 文件选择旁的文本按钮
    @ViewById(R.id.id_choose_dir)
    private TextView mChooseDir;
    // 组件刷新器
    private Handler handler = new Handler();
    // 扫描到的文件夹中最多的图片数
    private int mPicsSize;
    // 展示到界面的路径保存
    private File mImgDir;

    /**
     * Folder stored by selected under "chooseAlbumPath"; if it is still a directory at scan time,
     * it is shown instead of the largest folder.
     */
    private String lastChoosePath;

    // 扫描完成后刷新界面
    private Runnable updateUIRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the UI thread through handler, which is created with the activity; the
            // dialog opened in getImages is closed before the grid and popup are built from the
            // scan results.
            mProgressDialog.dismiss();
            data2View();
            initListDirPopupWindw();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_choose_activity);
        mImageFloders = new ArrayList<ImageFloder>();
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        mScreenHeight = outMetrics.heightPixels;
        // Without extras the activity allows one image and has no minimum.
        maxPics = getIntent().getIntExtra("max", 1);
        minPics = getIntent().getIntExtra("min", 0);
        lastChoosePath = getKeyFromShare("chooseAlbumPath");
        ViewUtils.inject(this);
        // mImageCount is a @ViewById field with no other assignment in this class, so it is only
        // touched after inject.
        mImageCount.setText("0");
    }

    /**
     * Fills the grid from the folder in mImgDir; when the scan found no folder, only a toast is
     * shown and no adapter is created.
     */
    private void data2View() {
        if (mImgDir == null) {
            Toast.makeText(getApplicationContext(), "一张图片没扫描到", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // The adapter gets bare file names; the folder path is passed separately. The list keeps
        // the image files only, by the same extension filter as in selected().
        mImgs = Arrays.asList(mImgDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".jpg") || filename.endsWith(".png")
                        || filename.endsWith(".jpeg");
            }
        }));
        // Each selection change calls afterSelect, which writes the size of mSelectedImage into
        // the count label.
        mAdapter = new AlbumAdapter(getApplicationContext(), mImgs,
                R.layout.album_grid_item, mImgDir.getAbsolutePath(), maxPics);
        mAdapter.setEvent(new AlbumAdapter.SelectEvent() {
            @Override
            public void afterSelect() {
                mImageCount.setText(mAdapter.mSelectedImage.size() + "");
            }
        });
        final App app = (App) this.getApplicationContext();
        mGirdView.setAdapter(mAdapter);
        // Image loading pauses while the grid is flung but not during a plain scroll
        // (pauseOnScroll false, pauseOnFling true).
        mGirdView.setOnScrollListener(new PauseOnScrollListener(app
                .getImageLoader(), false, true));
    }

    /**
     * Builds the folder popup from mImageFloders after the scan; if the constructor throws, the
     * error is logged and mListImageDirPopupWindow stays null, which goRight treats as nothing to
     * show.
     */
    private void initListDirPopupWindw() {
        try {
            mListImageDirPopupWindow = new ListImageDirPopupWindow(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    (int) (mScreenHeight * 0.7),
                    mImageFloders,
                    LayoutInflater.from(getApplicationContext()).inflate(
                            R.layout.album_list_dir, null));
            // Restores full window opacity, undoing the dimming goRight applies when the popup
            // opens.
            mListImageDirPopupWindow
                    .setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            WindowManager.LayoutParams lp = getWindow()
                                    .getAttributes();
                            lp.alpha = 1.0f;
                            getWindow().setAttributes(lp);
                        }
                    });
            mListImageDirPopupWindow.setOnImageDirSelected(this);
        } catch (Exception e) {
            Log.e("TAG", "", e);
        }
    }

    @AfterCreate
    private void addBackListener() {
        // Back closes the activity without setting a result.
        bar.setOnBackEvent(new StatusBar.OnBackEventListener() {
            @Override
            public boolean onBack(View v) {
                finish();
                return false;
            }
        });
        bar.setOnRightEvent(new StatusBar.OnRightEventListener() {
            @Override
            public boolean goRight(View view) {
                // The popup is built once the scan has finished; before that, or with no external
                // storage, there is no folder to choose.
                if (mListImageDirPopupWindow == null) {
                    return false;
                }
                mListImageDirPopupWindow
                        .setAnimationStyle(R.style.AnimationPreview);
                // Shown at the top, anchored on the status bar; the window is then dimmed to 30%
                // until the popup is dismissed.
                mListImageDirPopupWindow.showAtLocation(bar, Gravity.TOP,
                        0, 0);

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = .3f;
                getWindow().setAttributes(lp);
                return false;
            }
        });
    }

    /**
     * Without mounted external storage only a toast is shown: no dialog, no scan, and so no grid
     * or popup.
     */
    @AfterCreate
    private void getImages() {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        mProgressDialog = ProgressDialog.show(this, null, "正在加载...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A saved folder that still exists takes precedence over the largest-folder choice
                // below, through hasShowDir.
                boolean hasShowDir = false;
                if (lastChoosePath != null) {
                    File file = new File(lastChoosePath);
                    if (file.isDirectory()) {
                        mImgDir = file;
                        hasShowDir = true;
                    }
                }
                String firstImage = null;
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = getContentResolver();
                // Only jpeg and png rows are returned, oldest modification first; each row's DATA
                // column gives the file path.
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"},
                        MediaStore.Images.Media.DATE_MODIFIED);
                while (mCursor.moveToNext()) {
                    try {
                        String path = mCursor.getString(mCursor
                                .getColumnIndex(MediaStore.Images.Media.DATA));
                        if (firstImage == null) {
                            firstImage = path;
                        }
                        File parentFile = new File(path).getParentFile();
                        if (parentFile == null) {
                            continue;
                        }

                        String dirPath = parentFile.getAbsolutePath();
                        // Only the first row seen for each folder creates an ImageFloder, so that
                        // row's path becomes the folder's first image.
                        if (!mDirPaths.contains(dirPath)) {
                            mDirPaths.add(dirPath);
                            ImageFloder imageFloder = new ImageFloder();
                            imageFloder.setDir(dirPath);
                            imageFloder.setFirstImagePath(path);
                            // The count comes from listing the folder itself, not from MediaStore
                            // rows: names ending in .jpg, .png or .jpeg, matched case-sensitively,
                            // so IMG.JPG is not counted.
                            int picSize = parentFile.list(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String filename) {
                                    return filename.endsWith(".jpg")
                                            || filename.endsWith(".png") || filename.endsWith(".jpeg");
                                }
                            }).length;
                            totalCount += picSize;
                            imageFloder.setCount(picSize);
                            mImageFloders.add(imageFloder);
                            // Keeps the folder with the most images: with folder A holding 5 and
                            // then B holding 12, mPicsSize goes 0, 5, 12 and mImgDir ends as B; on
                            // a tie the earlier folder stays.
                            if (!hasShowDir && picSize > mPicsSize) {
                                mPicsSize = picSize;
                                mImgDir = parentFile;
                            }
                        }
                    } catch (Exception e) {
                        // A row that throws, e.g. when the folder listing returns null, is logged
                        // and skipped while the scan goes on.
                        Log.e("ChoosePicActivity","加载系统相册出错",e);
                    }
                }
                mCursor.close();
                mDirPaths = null;
                // Views must be touched on the UI thread, so the results are handed over through
                // handler.
                handler.post(updateUIRunnable);
            }
        }).start();
    }

    @AfterCreate
    private void setConfirmListener() {
        confirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // A minimum of 0 turns the check off; with min 2 and one image selected, the
                    // toast appears and nothing is returned.
                    if(minPics>0 && mAdapter.mSelectedImage.size() < minPics){
                        Toast.makeText(ChoosePicActivity.this,"图片不能少于"+minPics+"张",Toast.LENGTH_SHORT).show();
                    }else if (maxPics == 1) {
                        Intent data = new Intent();
                        data.putExtra("filePath",mAdapter.mSelectedImage.get(0));
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        Intent data = new Intent();
                        data.putStringArrayListExtra("filePaths",
                                mAdapter.mSelectedImage);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }catch (Exception e){
                    // Any exception, such as get(0) on an empty selection or no adapter after a
                    // scan that found nothing, is logged and the activity stays open.
                    Log.e("ChoosePicActivity","选择图片出错",e);
                }
            }
        });
    }

    /**
     * Called by the popup when a folder is picked. The folder is saved under "chooseAlbumPath",
     * which onCreate reads back as lastChoosePath next time; the grid then gets a new adapter for
     * that folder.
     */
    @Override
    public void selected(ImageFloder floder) {
        Map<String,String> map = new HashMap<String, String>();
        map.put("chooseAlbumPath",floder.getDir());
        saveAsShare(map);
        mImgDir = new File(floder.getDir());
        mImgs = Arrays.asList(mImgDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".jpg") || filename.endsWith(".png")
                        || filename.endsWith(".jpeg");
            }
        }));
        /**
         * 文件夹的路径和图片的名称分开保存
         */
        mAdapter = new AlbumAdapter(getApplicationContext(), mImgs,
                R.layout.album_grid_item, mImgDir.getAbsolutePath(), maxPics);
        mAdapter.setEvent(new AlbumAdapter.SelectEvent() {
            @Override
            public void afterSelect() {
                mImageCount.setText(mAdapter.mSelectedImage.size() + "");
            }
        });
        mGirdView.setAdapter(mAdapter);
        mChooseDir.setText(floder.getName());
        // Dismissing fires the popup's dismiss listener, which brings the window back to full
        // opacity.
        mListImageDirPopupWindow.dismiss();
    }
}
