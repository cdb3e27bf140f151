/*
 * Connects the address edit screen to its model: each request goes to IAddContractAddressModelImpl
 * with a callback that turns the reply string into a view call. The class itself is the callback
 * for adds. It reads "result" from the reply and, when that is "true", also reads "id". Loads and
 * updates use anonymous callbacks. Load errors are ignored, while add and update errors show the
 * matching error on the view.
 */
package com.pelvelio.coolstart.presenter;

import android.text.TextUtils;

import com.pelvelio.coolstart.activity.IAddContractAddressView;
import com.pelvelio.coolstart.common.pojo.YcReceiptAddress;
import com.pelvelio.coolstart.model.IAddContractAddressModel;
import com.pelvelio.coolstart.model.IAddContractAddressModelImpl;
import com.pelvelio.coolstart.util.JsonUtil;

public class AddContractAddressPresenterImpl implements AddContractAddressPresenter, GetDataCallBack {
    private IAddContractAddressView addContractAddressView;
    private IAddContractAddressModel addContractAddressModel;

    public AddContractAddressPresenterImpl(IAddContractAddressView addContractAddressView) {
        this.addContractAddressView = addContractAddressView;
        // The model is created here rather than passed in, so each presenter owns its own model
        // instance.
        addContractAddressModel = new IAddContractAddressModelImpl();
    }

    @Override
    public void confirmAddContractAddress(YcReceiptAddress ycReceiptAddress) {
        // Passing this routes the reply to onSuccess and onError below, which therefore serve only
        // the add flow.
        addContractAddressModel.submitAddContractAddress(ycReceiptAddress, this);
    }

    @Override
    public void loadContractAddress(final String recordID) {
        addContractAddressModel.getAddContractAddressById(recordID, new GetDataCallBack() {
            @Override
            public void onSuccess(String data) {
                // The raw reply string goes straight to the view, which does the parsing.
                addContractAddressView.setContractAddress(data);
            }

            @Override
            public void onError(Object anError) {

            }
        });
    }

    @Override
    public void confirmUpdateAddContractAddress(YcReceiptAddress ycReceiptAddress) {
        addContractAddressModel.updateContractAddress(ycReceiptAddress, new GetDataCallBack() {
            @Override
            public void onSuccess(String data) {
                String result = JsonUtil.parseNote(data, "result");
                // If parseNote yields null, TextUtils.equals returns false and the error branch
                // runs instead of throwing.
                if (TextUtils.equals(result, "true")) {
                    addContractAddressView.showUpdateContractAddressSuccess();
                } else {
                    addContractAddressView.showUpdateContractAddressError();
                }
            }

            @Override
            public void onError(Object anError) {
                addContractAddressView.showUpdateContractAddressError();
            }
        });
    }

    @Override
    public void onSuccess(String data) {
        String result = JsonUtil.parseNote(data, "result");
        if (TextUtils.equals(result, "true")) {
            // For a reply whose result is "true" and whose id is "42", the view receives "42" as
            // the new record id.
            String recordID = JsonUtil.parseNote(data, "id");
            addContractAddressView.showAddContractAddressSuccess(recordID);
        } else {
            addContractAddressView.showAddContractAddressError();
        }
    }

    @Override
    public void onError(Object anError) {
        addContractAddressView.showAddContractAddressError();
    }
}
