/*
 * Provides the shared base for the Bluetooth settings pagers: a hook for running a named command,
 * a whole-string IPv4 check, a one-button message dialog, and a text watcher for address fields.
 * The watcher works in three callbacks per edit: the first saves the old text, the second saves
 * where the change happened and its size, and the third checks the new text and, if it is invalid,
 * undoes just that change.
 */
package io.dcloud.H5E219DFF.activity.ble.pager;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import io.dcloud.H5E219DFF.activity.BasePager;
import io.dcloud.H5E219DFF.view.AlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BleBasePager extends BasePager {
	public BleBasePager(Context context) {
		super(context);
	}

	public BleBasePager(Context context, Bundle bundle) {
		super(context, bundle);
	}

	/**
	 * 设置
	 */
	public abstract void reQuestCmd(String cmd);


	public boolean isIpAddress(String str) {
		String ip = "([0-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
		Pattern pPattern = Pattern.compile(ip);
		Matcher matcher = pPattern.matcher(str);
		// matches() needs the whole string to fit, so extra text before or after an address fails.
		return matcher.matches();
	}

	protected void showDialog(String msg) {
		final AlertDialog dialog = new AlertDialog(mContext).builder();
		dialog.setTitle("提示");
		dialog.setMsg(msg).setPositiveButton(null, null);
		dialog.show();
	}

	public class IpAddressTestWatcher implements TextWatcher{
		private int inputStart;// 输入改变的位置
		private int inputCount;// 输入改变的个数
		private int inputBefore;// 输入改变前的字符个数
		private String preValue;// 改变之前的值

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			preValue = s.toString(); // 记录输入前的值
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 获取当前改变中的消息
			inputCount = count;
			inputBefore = before;
			inputStart = start;
		}

		@Override
		public void afterTextChanged(Editable s) {
			String currValue = s.toString();
			if (currValue.length()==0)
				return;

			// 使用“\\.”分割字符串
			String[] values = currValue.split("\\.");
			if (values == null)
				return;
			Log.e("Log",values.length+"");
			// split drops trailing empty parts, so "1.2." gives two parts, and "." or "..." gives
			// none.
			if (values.length > 4 || values.length == 0) {
				revertEdit(s);
				return;
			}

			// 如果长度==4 且最后一个字符为“.”
			if (values.length == 4 && currValue.endsWith(".")) {
				revertEdit(s);
				return;
			}

			// 如果以“..”结尾则不能通过
			if (!currValue.endsWith("..")) {
				for (int i=0; i<values.length; i++) {
					String value = values[i];
					// An empty part comes from a leading dot or an inner "..", as in ".1" or
					// "1..2".
					if (value == null || value.length() == 0) {
						// 不能存以“.” 起始的字符
						revertEdit(s);
						return;
					}
					// A single "0" is allowed; "01" is not.
					if (value.length() > 1 && value.startsWith("0")) {
						// 不能放置以零开头的整数
						revertEdit(s);
						return;
					}

					// A non-numeric part throws here and is reverted; the revert re-checks the
					// text, so the remaining old parts are not.
					try {
						int parseInt = Integer.parseInt(value);
						// 如果超过255，则不能通过
						if (parseInt > 255) {
							revertEdit(s);
							return;
						}
					} catch (Exception e) {
						revertEdit(s);
						return;
					}
				}
			}else{
				revertEdit(s);
			}
		}

		// 还原操作
		private void revertEdit(Editable s){
			// A shorter text is taken as a deletion, and the removed characters are put back from
			// the saved old text. Any other change, including a replacement of equal length, is
			// undone by deleting the inserted range.
			if (preValue.length() > s.length()) { // 说明是删除操作
				String str = preValue.substring(inputStart, inputStart+inputBefore);
				s.insert(inputStart, str);
			} else { // 说明是添加操作
				s.delete(inputStart, inputStart+inputCount);
			}
		}
	}
}
