/*
 * Revalidates the whole form through the shared Validator after each edit, so one instance can be
 * attached to several fields.
 */
package com.pelvelio.coolstart.login;

import android.text.Editable;
import android.text.TextWatcher;

import com.mobsandgeeks.saripaar.Validator;

/**
 * 输入框内容变化后重新校验整个表单，校验结果由 Validator 的 ValidationListener 处理（启用或禁用按钮）。
 */
public class TextChangeListener implements TextWatcher {

    private Validator validator;

    public TextChangeListener(Validator validator) {
        this.validator = validator;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs once the Editable holds the new text, so validation sees the edited value.
        validator.validateAsync();
    }
}
