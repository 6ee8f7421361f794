/*
 * Rejects any edit that leaves the watched text containing characters that
 * StringUtils.contaninsIllageChar flags, by deleting the span just typed or pasted. onTextChanged
 * records that span's start and length, and afterTextChanged removes exactly that range.
 */
package io.dcloud.H5E219DFF.listener;

import android.text.Editable;
import android.text.TextWatcher;

import io.dcloud.H5E219DFF.utils.StringUtils;

public class AccountAndPasswordTextWatcher implements TextWatcher {

    private String preValue;
    private int inputCount;
    private int inputStart;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        preValue = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        inputCount = count;
        inputStart = start;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String currValue = s.toString();
        if(StringUtils.contaninsIllageChar(currValue)){
            s.delete(inputStart,inputStart+inputCount);
        }
    }
}
