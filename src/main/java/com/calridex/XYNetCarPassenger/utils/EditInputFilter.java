/*
 * Restricts an edit field to a decimal number with at most two digits after the point. Typed text
 * must be digits, and a single point is allowed only while the field has none. Edits past the
 * second decimal place are rejected.
 */
package com.calridex.XYNetCarPassenger.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditInputFilter implements InputFilter {
	Pattern pattern = Pattern.compile("[0-9]*");
	//保留两位小数
	public static final int PONTINT_LENGTH = 2;
	public static final int MAX_VALUE = 10000;


	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
							   int dstart, int dend) {
		String sourceText = dest.toString();
		System.out.println(sourceText);
		// 判断新输入的字符
		if ("".equals(source.toString())) {
			return null;
		} else {

			Matcher matcher = pattern.matcher(source);

			if (sourceText.contains(".")) {
				if (!matcher.matches()) {
					return "";
				}
			} else {
				if (!matcher.matches()&&!source.toString().equals(".")) {
					return "";
				}
			}

			if(source.toString().equals("")){

			}

			if (!sourceText.contains(".")) {
				// 没有小数点时不限制小数位数

			} else {
				// E.g. with "3.14" and the cursor at 4, 4 - 1 = 3 > 2, so the replaced span is
				// returned as it was and nothing is added.
				if (dend - sourceText.indexOf(".") > PONTINT_LENGTH) {
					return dest.subSequence(dstart, dend);
				}

			}

			// The typed text replaces any selected text.
			return source.toString();

		}

	}

}
