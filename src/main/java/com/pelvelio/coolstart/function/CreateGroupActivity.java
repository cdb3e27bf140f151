/*
 * Collects a new group's name, brief and optional icon, then hands all three to
 * CreateGroupAddFriendsActivity. A saripaar Validator checks the two annotated text fields after
 * each edit and turns the create button on or off. The icon comes from a camera capture or from
 * ChoosePicActivity, and either way passes through CutImageActivity. The cropped path is kept in
 * groupIconUrl and decoded into the round image view. onActivityResult tells these steps apart by
 * request code: 0 for the next screen, then CAMERA, ALBUM and CUTIMAGE.
 */
package com.pelvelio.coolstart.function;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelvelio.coolstar.choosepic.ChoosePicActivity;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.RoundImageView;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.login.TextChangeListener;
import com.pelvelio.coolstart.myspace.CutImageActivity;
import com.pelvelio.coolstart.util.FileUtils;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.TextRule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class CreateGroupActivity extends CoolBaseActivity {

    /**
     * Request codes for the three icon steps. They must differ from each other and from 0, which
     * onActivityResult uses for the next-step screen.
     */
    private static final int CUTIMAGE = 3;

    private static final int CAMERA = 1;
    private static final int ALBUM = 2;

    /**
     * The file the camera writes into. It is replaced on each camera tap and read back in the
     * CAMERA result branch.
     */
    private File photo;

    /**
     * Null until a crop result arrives, and passed on as it stands, so the next screen can get
     * null.
     */
    private String groupIconUrl; // 群图标的存储路径

    private Bitmap iconBitmap;

    @ViewById(R.id.createGroup_top)
    private StatusBar statusBar;

    private App app;
    /**
     * The name must be 1 to 12 characters long.
     */
    @TextRule(maxLength = 12, minLength = 1, order = 0)
    @ViewById(R.id.creategroupName)
    private EditText creategroupName; // 群名称
    /**
     * The brief must be 1 to 200 characters long.
     */
    @TextRule(maxLength = 200, minLength = 1, order = 0)
    @ViewById(R.id.creategroupBrief)
    private EditText creategroupBrief; // 群简介

    private boolean hasUploadIcon = false;
    @ViewById(R.id.createBut)
    private Button createBut; // 创建群提交按钮

    private Validator validator;

    @ViewById(R.id.groupIcon)
    private RoundImageView groupIcon;
    private CoolDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cool_function_group_create_activity);
        ViewUtils.inject(this);
        // The validator reads the @TextRule annotations on this activity's fields.
        validator = new Validator(this);
        app = (App) getApplication();
        validator.setValidationListener(new Validator.ValidationListener() {

            @Override
            public void preValidation() {

            }


            @Override
            public void onSuccess() {
                // A pass enables the button and gives it the active background. A failure below
                // reverses both, so the button state always follows the latest validation.
                createBut.setEnabled(true);
                createBut.setBackgroundResource(R.drawable.cool_shape);
            }


            @Override
            public void onFailure(View failedView, Rule<?> failedRule) {
                createBut.setEnabled(false);
                createBut.setBackgroundResource(R.drawable.cool_input_shape);
            }


            @Override
            public void onValidationCancelled() {

            }
        });

        // A single listener built on the validator serves both fields, so an edit in either one
        // re-checks both rules.
        TextChangeListener listener = new TextChangeListener(validator);
        creategroupName.addTextChangedListener(listener);
        creategroupBrief.addTextChangedListener(listener);

        // Runs once at start so the button matches the fields at once. Two empty fields fail
        // minLength 1, so the button starts disabled.
        validator.validateAsync();
        statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {

            @Override
            public boolean onBack(View v) {
                finish();
                return true;
            }
        });
    }

    public void nextstepClick(View view) {

        // The three bundle keys match those read in CreateGroupAddFriendsActivity.onCreate.
        // Request code 0 lets onActivityResult pick up its "close" reply.
        Intent intent = new Intent(CreateGroupActivity.this, CreateGroupAddFriendsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("creategroupName", creategroupName.getText().toString());
        bundle.putString("creategroupBrief", creategroupBrief.getText().toString());
        bundle.putString("groupIconUrl", groupIconUrl);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);

    }

    public void groupIcon(View view) {
        // A new dialog is made on each tap and kept in the field, so the CUTIMAGE branch can hide
        // it once an icon is set.
        dialog = new CoolDialog(CreateGroupActivity.this, R.style.Custom_Progress);
        dialog.show(R.layout.cool_profile_change_icon);
        View panel = dialog.getPanel();
        Button cancel = (Button) panel.findViewById(R.id.change_icon_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.hide();
            }
        });
        Button camera = (Button) panel.findViewById(R.id.change_icon_camera);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A fresh output file for each capture. Passing its Uri as EXTRA_OUTPUT makes the
                // camera store the full image there.
                photo = FileUtils.getOutFile(getApplicationContext());
                Uri uri = Uri.fromFile(photo);
                intent.putExtra("orientation", 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, CAMERA);
            }
        });
        Button album = (Button) panel.findViewById(R.id.change_icon_album);
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent();

                    intent.setClass(CreateGroupActivity.this, ChoosePicActivity.class);
                    startActivityForResult(intent, ALBUM);
                } catch (Exception e) {
                    // A failure to open the picker is only logged, and the dialog stays open.
                    Log.e("Tag", "", e);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request except CAMERA needs a reply intent, because a capture with EXTRA_OUTPUT
        // may return none. So data is non-null in the 0, ALBUM and CUTIMAGE branches.
        if (data != null || requestCode == CAMERA) {
            switch (requestCode) {
                case 0: // the group was created in the next step
                    // The next screen sets "close" only after the group was created. Any other
                    // return keeps this form open for another try.
                    if (data.getBooleanExtra("close", false)) {
                        finish();
                    }
                    break;
                case ALBUM:
                    Intent intent = new Intent();
                    // The picked path goes to the crop screen unchanged, and the cropped file
                    // comes back under CUTIMAGE.
                    intent.putExtra("filePath", data.getStringExtra("filePath"));

                    intent.setClass(CreateGroupActivity.this, CutImageActivity.class);

                    startActivityForResult(intent, CUTIMAGE);

                    break;
                case CAMERA:
                    // RESULT_OK is required because a cancelled capture leaves nothing in photo to
                    // crop.
                    if (photo != null && resultCode == RESULT_OK) {

                        Intent cropIntent = new Intent();
                        cropIntent.putExtra("filePath", photo.getAbsolutePath());
                        cropIntent.setClass(CreateGroupActivity.this, CutImageActivity.class);
                        startActivityForResult(cropIntent, CUTIMAGE);

                    }
                    break;
                case CUTIMAGE:
                    // A new crop replaces any earlier icon path, and that path is what
                    // nextstepClick sends on.
                    groupIconUrl = data.getStringExtra("filePath");

                    Log.e("groupIconUrl", groupIconUrl);
                    if (data != null && groupIconUrl != null) {
                        try {
                            // Decodes the cropped file at full size. A missing file only prints a
                            // trace and leaves the previous image in place.
                            Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(groupIconUrl)));
                            groupIcon.setImageBitmap(bitmap);

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                        if (dialog != null) {
                            dialog.hide();
                        }
                    }

                    break;
            }
        }
    }

}
