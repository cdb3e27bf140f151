/*
 * Collects a recipient name, phone number, city and street address, then creates a new receipt
 * address or updates an existing one, depending on whether an "id" extra was passed in. initData
 * picks the mode, and in edit mode the presenter calls setContractAddress to fill the form. The
 * city row starts CitySelectActivity with request code 1, and onActivityResult writes the chosen
 * city id into the shared receiptAddress. Save runs addAddress, which validates the fields and
 * hands receiptAddress to the presenter; the presenter's success callbacks set RESULT_OK and
 * finish.
 */
package com.pelvelio.coolstart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.City;
import com.pelvelio.coolstart.common.pojo.YcReceiptAddress;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.compment.city.BaseCityDate;
import com.pelvelio.coolstart.compment.city.CitySelectActivity;
import com.pelvelio.coolstart.presenter.AddContractAddressPresenterImpl;
import com.pelvelio.coolstart.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class AddContractAddressActivity extends CoolBaseActivity implements
        IAddContractAddressView, View.OnClickListener {

    /**
     * These annotated views stay null until ViewUtils.inject runs in onCreate, so nothing may
     * touch them before then.
     */
    @ViewById(R.id.statusBar)
    private StatusBar statusBar;

    @ViewById(R.id.btn_addContractAddress_save)
    private Button btn_addContractAddress_save;

    @ViewById(R.id.ll_AddContractAddress_city)
    private LinearLayout ll_AddContractAddress_city;

    @ViewById(R.id.ll_AddContractAddress_recipientName)
    private LinearLayout ll_AddContractAddress_recipientName;

    @ViewById(R.id.ll_AddContractAddress_recipientNum)
    private LinearLayout ll_AddContractAddress_recipientNum;

    @ViewById(R.id.ll_AddContractAddress_address)
    private LinearLayout ll_AddContractAddress_address;

    @ViewById(R.id.et_AddContractAddress_recipientName)
    private EditText et_AddContractAddress_recipientName;

    @ViewById(R.id.et_AddContractAddress_recipientNum)
    private EditText et_AddContractAddress_recipientNum;

    @ViewById(R.id.tv_AddContractAddress_city)
    private TextView tv_AddContractAddress_city;

    @ViewById(R.id.et_AddContractAddress_address)
    private EditText et_AddContractAddress_address;

    /**
     * Created in initData with this activity as its view, so its replies come back through the
     * show and set callbacks below.
     */
    private AddContractAddressPresenterImpl presenter;

    /**
     * One object is carried through the whole screen: the city id is set when a city is picked,
     * and name, phone and address only at save time.
     */
    private YcReceiptAddress receiptAddress = new YcReceiptAddress();

    /**
     * Non-null selects edit mode. At save it is parsed with Integer.valueOf, so it must be numeric
     * text such as "12", or a NumberFormatException is thrown.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcontractaddress);
        // Injection has to follow setContentView, which creates the views, and come before
        // initData, which already uses statusBar.
        ViewUtils.inject(this);
        initData();
        initEvent();
    }

    private void initData() {
        presenter = new AddContractAddressPresenterImpl(this);
        id = getIntent().getStringExtra("id");

        // An empty receiptAddress is ready at once in both modes; in edit mode setContractAddress
        // replaces it with the presenter's reply.
        if (id != null) {
            statusBar.setMainText(getString(R.string.updateContractAddress));
            presenter.loadContractAddress(id);
        } else {
            statusBar.setMainText(getString(R.string.addContractAddress));
            receiptAddress = new YcReceiptAddress();
        }

    }

    private void initEvent() {

        statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {

            @Override
            public boolean onBack(View view) {
                finish();
                return true;
            }
        });

        btn_addContractAddress_save.setOnClickListener(this);
        ll_AddContractAddress_city.setOnClickListener(this);
        ll_AddContractAddress_recipientName.setOnClickListener(this);
        ll_AddContractAddress_recipientNum.setOnClickListener(this);
        ll_AddContractAddress_address.setOnClickListener(this);
    }

    /**
     * Reads the four inputs and stops at the first missing one, checking in the order name, phone,
     * city, address, with one toast each. The local cityId holds the city label text, not an id;
     * the real id was put into receiptAddress by onActivityResult.
     */
    private void addAddress() {
        String name = et_AddContractAddress_recipientName.getText().toString();
        String phoneNum = et_AddContractAddress_recipientNum.getText()
                .toString();
        String cityId = tv_AddContractAddress_city.getText().toString();
        String address = et_AddContractAddress_address.getText().toString();

        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(cityId)
                || TextUtils.equals(cityId, "未填写")) {
            Toast.makeText(this, "您所在城市不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(address)) {
            Toast.makeText(this, "收货地址不能为空", Toast.LENGTH_SHORT).show();
        } else {
            receiptAddress.setName(name);
            receiptAddress.setAddress(address);
            receiptAddress.setContactCode(phoneNum);
            // Without an id a new address is created; with id "12", setId(12) is applied first and
            // the update call is used instead.
            if (id == null) {
                presenter.confirmAddContractAddress(receiptAddress);
            } else {
                receiptAddress.setId(Integer.valueOf(id));
                presenter.confirmUpdateAddContractAddress(receiptAddress);
            }
        }
    }

    /**
     * Called by the presenter with the id of the new record. Only when the caller passed a
     * "noAddress" extra is that id handed to saveAsShare under "addressId". The filled
     * receiptAddress goes back to the caller in the "address" extra.
     */
    @Override
    public void showAddContractAddressSuccess(String id) {
        Toast.makeText(this, "添加合同地址成功", Toast.LENGTH_SHORT).show();
        if (getIntent().getStringExtra("noAddress") != null) {
            Map<String, String> map = new HashMap<>();
            map.put("addressId", id);
            saveAsShare(map);
        }
        Intent intent = new Intent();
        intent.putExtra("address", receiptAddress);
        AddContractAddressActivity.this.setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void showAddContractAddressError() {
        Toast.makeText(this, "添加合同地址失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Parses the presenter's JSON into a new receiptAddress and copies its fields into the form.
     * The city label is looked up from the stored city id through BaseCityDate, because the record
     * holds only the id.
     */
    @Override
    public void setContractAddress(String response) {
        receiptAddress = JsonUtil.parseObject(response, YcReceiptAddress.class);
        if (receiptAddress != null) {
            et_AddContractAddress_recipientName.setText(receiptAddress
                    .getName());
            et_AddContractAddress_recipientNum.setText(receiptAddress
                    .getContactCode());

            et_AddContractAddress_address.setText(receiptAddress.getAddress());
            tv_AddContractAddress_city.setText(BaseCityDate.getCityById(
                    receiptAddress.getCityId(), this));
        }

    }

    /**
     * Unlike the add path, this result carries no data intent, so the caller only learns that
     * something changed.
     */
    @Override
    public void showUpdateContractAddressSuccess() {
        Toast.makeText(this, "修改合同地址成功", Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showUpdateContractAddressError() {
        Toast.makeText(this, "修改合同地址失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_AddContractAddress_recipientName:
                letEditTextFocus(et_AddContractAddress_recipientName);
                break;
            case R.id.ll_AddContractAddress_recipientNum:
                letEditTextFocus(et_AddContractAddress_recipientNum);
                break;
            case R.id.ll_AddContractAddress_city:
                Intent intent = new Intent(AddContractAddressActivity.this,
                        CitySelectActivity.class);
                Bundle bundle = new Bundle();
                // The current id is passed so the picker can start at it; before any city is known
                // the bundle stays empty.
                if (receiptAddress.getCityId() != null) {
                    bundle.putString("cityId", receiptAddress.getCityId());
                }
                intent.putExtras(bundle);
                // Request code 1 is the case handled in onActivityResult.
                startActivityForResult(intent, 1);
                break;
            case R.id.ll_AddContractAddress_address:
                letEditTextFocus(et_AddContractAddress_address);
                break;
            case R.id.btn_addContractAddress_save:
                addAddress();
                break;
            default:
                break;
        }

    }

    /**
     * Moves focus to the field and toggles the soft keyboard, so tapping while the keyboard is
     * already shown can hide it.
     */
    private void letEditTextFocus(EditText et) {
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, as on a cancelled pick, leaves the city untouched; resultCode itself is
        // not checked.
        if (data != null) {
            Bundle bundle;
            switch (requestCode) {

                case 1:
                    String province;
                    String city;
                    String cityId;
                    bundle = data.getExtras();
                    // The key is spelled "provice", matching what the picker puts in.
                    province = bundle.getString("provice");
                    city = bundle.getString("city");
                    cityId = bundle.getString("cityId");
                    City cityObject = new City();
                    // The unrestricted choice shows the placeholder, which addAddress then
                    // rejects. Any other choice needs a numeric cityId, because Integer.valueOf
                    // throws on anything else.
                    if ("不限".equals(province)) {
                        tv_AddContractAddress_city.setText("未填写");
                    } else {
                        cityObject.setProvince(province);
                        cityObject.setCityName(city);
                        cityObject.setCityId(Integer.valueOf(cityId));
                        tv_AddContractAddress_city.setText(province + " "
                                + city);
                    }
                    // The id is stored in both branches; this is the value that reaches the
                    // presenter at save time.
                    receiptAddress.setCityId(cityId);
                    break;

            }
        }
    }
}
