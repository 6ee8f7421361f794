/*
 * Undoes any edit that turns an IPv4 address field into text that cannot grow into a valid dotted
 * address. beforeTextChanged keeps the old text, and onTextChanged records where the edit began,
 * how many characters it removed and how many it added. afterTextChanged checks the new text part
 * by part and calls refresh to reverse the edit on the first failure.
 */
package io.dcloud.H5E219DFF.listener;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 实时监控用户输入的IP地址进行验证
 */
public class IpAddressTestWatcher implements TextWatcher {

    private String preValue;
    private int inputCount;
    private int inputBefore;
    private int inputStart;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        preValue = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        inputCount = count;
        inputBefore = before;
        inputStart = start;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String currValue = s.toString();

        if (currValue.length() != 0) {
            String[] values = currValue.split("\\.");
            if (values != null) {
                // Java's split drops trailing empty parts, so text made only of dots, such as
                // "..", yields zero parts.
                if (values.length > 4 || values.length == 0) {
                    refresh(s);
                } else if (values.length == 4 && currValue.endsWith(".")) {
                    refresh(s);
                } else {
                    // Needed because split turns "1.." into just ["1"], hiding the doubled dot
                    // from the loop below.
                    if(currValue.endsWith("..")){
                        refresh(s);
                        return;
                    }
                    for (int i = 0; i < values.length; i++) {
                        String value = values[i];
                        // An empty inner part comes from a leading or doubled dot, as in ".1" or
                        // "1..2".
                        if (value == null || value.length() == 0) {
                            refresh(s);
                            return;
                        }
                        // A lone "0" is allowed, but "01" or "00" is not.
                        if (value.length() > 1 && value.startsWith("0")) {
                            refresh(s);
                            return;
                        }
                        try {
                            int intValue = Integer.parseInt(value);
                            // A sign, as in "-1" or "+1", is no part of an address.
                            if (intValue > 255 || !value.matches("[0-9]+")) {
                                refresh(s);
                                return;
                            }
                        } catch (Exception e) {
                            // Non-numeric parts are rolled back here; the rollback re-checks
                            // the text, so the rest of the old parts is not.
                            refresh(s);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * A shorter text means a deletion, so the removed characters are copied back from preValue at
     * the same place. Anything else, including a replacement of equal or greater length, has its
     * inserted characters deleted. Example: in "1.2.3", deleting the "2" gives "1..3", so
     * preValue.substring(2, 3), the "2", is inserted again at index 2.
     */
    private void refresh(Editable s){
        if(preValue.length()>s.length()){ //删除
            String restoredText = preValue.substring(inputStart, inputStart + inputBefore);
            s.insert(inputStart,restoredText);
        }else { //新增
            s.delete(inputStart, inputStart + inputCount);
        }
    }
}
