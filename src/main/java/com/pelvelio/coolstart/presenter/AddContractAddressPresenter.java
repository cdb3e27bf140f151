/*
 * Presenter contract for adding a receipt address, loading one by record id, and submitting an
 * update to an existing one.
 */
package com.pelvelio.coolstart.presenter;

import com.pelvelio.coolstart.common.pojo.YcReceiptAddress;

public interface AddContractAddressPresenter {
    void confirmAddContractAddress(YcReceiptAddress ycReceiptAddress);

    void loadContractAddress(String recordID);

    void confirmUpdateAddContractAddress(YcReceiptAddress ycReceiptAddress);
}
