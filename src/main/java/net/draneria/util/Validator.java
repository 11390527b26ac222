/*
 * Form checks on EditText contents, all working on trimmed text. The batch methods take parallel
 * arrays and stop at the first failing field, showing that field's tip with Msg.alert. The empty
 * batch returns true on failure, while the length batch returns false on failure.
 */
package net.draneria.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import net.draneria.base.Msg;

/**
 * 
 * 表单验证
 *
 */

public class Validator {

	/**
	 * Editext 不允许为空
	 * 
	 * @param et
	 * @return
	 */
	public static boolean isEmpty(Context context, EditText et) {
		return TextUtils.isEmpty(et.getText().toString().trim());
	}
	
	public static boolean isEmptyBatch(Context context, EditText [] ets, String [] tips) {
		// tips must be at least as long as ets, since they are indexed together.
		boolean bad = false;
		for(int i = 0; i < ets.length; ++i) {
			if (isEmpty(context, ets[i])) {
				Msg.alert(context, tips[i]);
				bad = true;
				break;
			}
		}
		return bad;
	}

	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str != null ? str.trim() : str);
	}

	public static boolean limitLength(Context context, EditText et, int maxLength) {
		return et.getText().toString().trim().length() <= maxLength;
	}
	
	public static boolean limitLengthBatch(Context context, EditText [] ets, int [] maxLengths, String [] tips) {
		for(int i = 0; i < ets.length; ++i) {
			if(!limitLength(context, ets[i], maxLengths[i])) {
				// The alert adds the limit after the tip, e.g. a limit of 20 ends in "长度不能超过20".
				Msg.alert(context, tips[i] + "长度不能超过" + maxLengths[i]);
				return false;
			}
		}
		return true;
	}
	
	void isEmptyShow() {
	}
	
	/**
	 * 按增量计算角标数量，负增量时结果不小于0
	 * @param origin
	 * @param delta
	 * @return
	 */
	public static String formatBadgeNum(String origin, String delta) {
		String result = origin;
		// A negative delta is added and clamped at zero: origin "3" and delta "-5" give "0".
		if (delta != null && delta.startsWith("-")) {
			int originNum = TextUtils.isEmpty(origin) ? 0 : Integer.valueOf(origin);
			int deltaNum = Integer.valueOf(delta);
			int resultNum = originNum + deltaNum;
			if (resultNum < 0) {
				resultNum = 0;
			}
			
			result = String.valueOf(resultNum);
		} else {
			// A non-negative delta is not added; origin "3" and delta "2" give "3", and only an
			// empty origin is replaced by delta.
			if (TextUtils.isEmpty(origin)) {
				result = delta;
			}
		}
		
		return result;
	}
}
