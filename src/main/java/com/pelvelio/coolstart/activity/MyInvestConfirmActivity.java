/*
 * Confirms an investment in one level of a project. The project and level come from extras. The
 * user picks a share count between 1 and the level's surplus and a contract address, then the code
 * submits a YcPayRecord through the presenter. The address comes either from setMyContractAddress
 * or from the address screens via onActivityResult. The confirm button stays disabled from submit
 * until either result callback turns it back on. A "true" result opens the pay result screen with
 * the same record and closes this one.
 */
package com.pelvelio.coolstart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.pojo.YcLevels;
import com.pelvelio.coolstart.common.pojo.YcPayRecord;
import com.pelvelio.coolstart.common.pojo.YcReceiptAddress;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.presenter.MyInvestConfirmPresenterImpl;
import com.pelvelio.coolstart.util.JsonUtil;

import java.util.List;

/**
 * 订单确认：MyInvestActivity 传来它自己的 extras（projectID、projectName）和所选档位 "ycLevels"。
 * 选份数和合同地址后提交投资记录，成功后打开支付结果页（"ycPayRecord"、"projectName"）。
 */
public class MyInvestConfirmActivity extends CoolBaseActivity implements IMyInvestConfirmView, View.OnClickListener {
    @ViewById(R.id.statusBar)
    private StatusBar statusBar;
    @ViewById(R.id.tv_myInvestConfirm_movieName)
    private TextView tv_myInvestConfirm_movieName;
    @ViewById(R.id.tv_myInvestConfirm_levelContent)
    private TextView tv_myInvestConfirm_levelContent;
    @ViewById(R.id.tv_myInvestConfirm_investAmount)
    private TextView tv_myInvestConfirm_investAmount;
    @ViewById(R.id.tv_myInvestConfirm_minus)
    private TextView tv_myInvestConfirm_minus;
    @ViewById(R.id.tv_myInvestConfirm_number)
    private TextView tv_myInvestConfirm_number;
    @ViewById(R.id.tv_myInvestConfirm_plus)
    private TextView tv_myInvestConfirm_plus;
    @ViewById(R.id.tv_myInvestConfirm_totalMoney)
    private TextView tv_myInvestConfirm_totalMoney;
    @ViewById(R.id.ll_myInvestConfirm_address)
    private LinearLayout ll_myInvestConfirm_address;
    @ViewById(R.id.tv_myInvestConfirm_addressName)
    private TextView tv_myInvestConfirm_addressName;
    @ViewById(R.id.tv_myInvestConfirm_addressPhone)
    private TextView tv_myInvestConfirm_addressPhone;
    @ViewById(R.id.tv_myInvestConfirm_address)
    private TextView tv_myInvestConfirm_address;
    @ViewById(R.id.btn_myInvestConfirm_confirm)
    private Button btn_myInvestConfirm_confirm;

    private MyInvestConfirmPresenterImpl presenter;
    private String projectID;
    private String projectName;
    private YcLevels ycLevels;
    /**
     * 购买份数，1 到剩余份数之间
     */
    private int number = 1;
    /**
     * 当前选中的合同地址，没有地址时为 null
     */
    private YcReceiptAddress address;
    private YcPayRecord ycPayRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinvest_confirm);
        ViewUtils.inject(this);
        projectID = getIntent().getStringExtra("projectID");
        projectName = getIntent().getStringExtra("projectName");
        // The level extra must be present; the views, the total and submit all read it.
        ycLevels = (YcLevels) getIntent().getSerializableExtra("ycLevels");
        tv_myInvestConfirm_movieName.setText("《" + projectName + "》");
        tv_myInvestConfirm_levelContent.setText(ycLevels.getDsc());
        // 金额以万元为单位，显示时乘以 10000
        tv_myInvestConfirm_investAmount.setText(ycLevels.getSum() * 10000.0F + "/份");
        updateNumber();
        presenter = new MyInvestConfirmPresenterImpl(this);
        presenter.getMyContractAddress();
        statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {
            @Override
            public boolean onBack(View v) {
                finish();
                return true;
            }
        });
        tv_myInvestConfirm_minus.setOnClickListener(this);
        tv_myInvestConfirm_plus.setOnClickListener(this);
        ll_myInvestConfirm_address.setOnClickListener(this);
        btn_myInvestConfirm_confirm.setOnClickListener(this);
    }

    private void updateNumber() {
        tv_myInvestConfirm_number.setText(String.valueOf(number));
        // The total is computed in float. For example, a sum of 0.5 with 3 shares gives 15000.0.
        tv_myInvestConfirm_totalMoney.setText("合计：" + ycLevels.getSum() * 10000.0F * number);
    }

    private void showAddress() {
        if (address == null) {
            tv_myInvestConfirm_addressName.setText("请添加合同地址");
            tv_myInvestConfirm_addressPhone.setText("");
            tv_myInvestConfirm_address.setText("");
        } else {
            tv_myInvestConfirm_addressName.setText(address.getName());
            tv_myInvestConfirm_addressPhone.setText(address.getContactCode());
            tv_myInvestConfirm_address.setText(address.getAddress());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_myInvestConfirm_minus:
            // The count never drops below 1.
            if (number > 1) {
                number--;
                updateNumber();
            }
            break;
        case R.id.tv_myInvestConfirm_plus:
            // The count never rises above getSurplus. With a surplus of 1 or less, plus does
            // nothing and the count stays at its starting value of 1.
            if (number < ycLevels.getSurplus()) {
                number++;
                updateNumber();
            }
            break;
        case R.id.ll_myInvestConfirm_address:
            // 还没有地址时直接去添加（添加的地址存为默认地址），否则去地址列表里选
            Intent intent;
            if (address == null) {
                intent = new Intent(this, AddContractAddressActivity.class);
                intent.putExtra("noAddress", "true");
            } else {
                intent = new Intent(this, MyContractAddressActivity.class);
                // The current address id is passed as a string so the list can mark it.
                intent.putExtra("id", String.valueOf(address.getId()));
            }
            startActivityForResult(intent, 1);
            break;
        case R.id.btn_myInvestConfirm_confirm:
            if (address == null) {
                Toast.makeText(this, "请添加合同地址", Toast.LENGTH_SHORT).show();
            } else {
                ycPayRecord = new YcPayRecord();
                ycPayRecord.setCode(projectID);
                ycPayRecord.setLevelsId(ycLevels.getId());
                ycPayRecord.setNumber(number);
                // The money field gets the per-share level sum as stored in ycLevels, not the
                // displayed total.
                ycPayRecord.setMoney(ycLevels.getSum());
                ycPayRecord.setAddress(address);
                // 等到有结果再允许提交，避免重复下单
                btn_myInvestConfirm_confirm.setEnabled(false);
                presenter.submitMyInvestData(ycPayRecord);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 地址列表选中一行时返回带id的 "address"；新添加的地址没有id（0），其余情况地址可能被改过，都重新加载
        YcReceiptAddress picked = null;
        // The request code is not checked, and a cancel or missing data leaves picked null.
        if (resultCode == RESULT_OK && data != null) {
            picked = (YcReceiptAddress) data.getSerializableExtra("address");
        }
        // For example, an id of 7 is used directly. An id of 0, or no address at all, triggers a
        // reload instead.
        if (picked != null && picked.getId() != 0) {
            address = picked;
            showAddress();
        } else {
            presenter.getMyContractAddress();
        }
    }

    /**
     * 默认地址（保存在 "addressId"）优先，否则取第一个。
     */
    @Override
    public void setMyContractAddress(String response) {
        List<YcReceiptAddress> addressList = JsonUtil.parseArray(response, YcReceiptAddress.class);
        // Resetting to null means an empty list ends in the "add address" prompt. If several ids
        // match, the last match wins.
        address = null;
        String addressId = App.getInstance().getAddressId("addressId");
        for (YcReceiptAddress receiptAddress : addressList) {
            if (TextUtils.equals(String.valueOf(receiptAddress.getId()), addressId)) {
                address = receiptAddress;
            }
        }
        if (address == null && addressList.size() > 0) {
            address = addressList.get(0);
        }
        showAddress();
    }

    @Override
    public void showAddInvestDataSuccess(String response) {
        // The button is turned back on before the result is checked, so a failed answer can be
        // retried.
        btn_myInvestConfirm_confirm.setEnabled(true);
        if (TextUtils.equals(JsonUtil.parseNote(response, "result"), "true")) {
            Intent intent = new Intent(this, PayResultActivity.class);
            // This is the record built on the most recent confirm click.
            intent.putExtra("ycPayRecord", ycPayRecord);
            intent.putExtra("projectName", projectName);
            startActivity(intent);
            // Finishing means that pressing back on the pay result screen does not return here.
            finish();
        } else {
            Toast.makeText(this, "投资失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showAddInvestDataError(Object object) {
        // Network failures also turn the button back on.
        btn_myInvestConfirm_confirm.setEnabled(true);
        Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
    }
}
