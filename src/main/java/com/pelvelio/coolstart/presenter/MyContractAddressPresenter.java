/*
 * Presenter contract for listing the user's receipt addresses and deleting one by id.
 */
package com.pelvelio.coolstart.presenter;

public interface MyContractAddressPresenter {
    void getMyContractAddress();

    void deleteMyContractAddress(String id);
}
