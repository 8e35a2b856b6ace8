/*
 * Appends one input filter after any filters set from XML that strips emoji-like characters from
 * every insertion and shows a toast when it strips any. Surrogate halves, OTHER_SYMBOL characters,
 * the variation selector U+FE0F and the zero-width joiner U+200D are removed; all other characters
 * pass.
 */
package com.mitalin.nearby.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 不允许输入Emoji表情的输入框
 */
public class ContainsEmojiEditText extends EditText {

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Copying the existing filters keeps limits such as maxLength in force; setFilters alone
		// would replace them.
		InputFilter[] filters = getFilters();
		InputFilter[] all = new InputFilter[filters.length + 1];
		System.arraycopy(filters, 0, all, 0, filters.length);
		all[filters.length] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder kept = new StringBuilder();
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					if (!Character.isSurrogate(c) && Character.getType(c) != Character.OTHER_SYMBOL
							&& c != '\uFE0F' && c != '\u200D') {
						kept.append(c);
					}
				}
				// Returning null tells the framework to insert the source unchanged; returning
				// kept replaces the inserted range, so "a😀b" goes in as "ab".
				if (kept.length() == end - start) {
					return null;
				}
				Toast.makeText(getContext(), "不支持输入Emoji表情符号", Toast.LENGTH_SHORT).show();
				return kept;
			}
		};
		setFilters(all);
	}
}
