/*
 * Contract for the publish-raise form: the view supplies the entered YcApplyFundraising and
 * switches to a success or error layout.
 */
package com.pelvelio.coolstart.activity;

import com.pelvelio.coolstart.common.pojo.YcApplyFundraising;

/**
 * 填写集资信息
 *
 */
public interface IMyPublishRaiseView {
    void showErrorLayout();
    void showSuccessLayout();
    YcApplyFundraising getPublishRaise();
}
