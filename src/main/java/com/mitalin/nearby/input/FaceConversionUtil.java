/*
 * Turns codes of the form [emoji_N] into inline images: each match's inner name is looked up as a
 * drawable of the app's own package and, when found, a square ImageSpan covers the whole bracketed
 * code. Codes with no such drawable stay as plain text, and text without codes comes back
 * unchanged.
 */
package com.mitalin.nearby.input;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换：把文字中的表情代码（如[emoji_1]）显示为对应的emoji_N图片
 */
public class FaceConversionUtil {
	private static final Pattern EXPRESSION = Pattern.compile("\\[(emoji_\\d+)\\]");
	private static FaceConversionUtil instance;

	/**
	 * Creates the shared instance on first call; the class keeps no state besides the compiled
	 * pattern.
	 */
	public static FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	public SpannableString getExpressionString(Context context, String str) {
		SpannableString spannableString = new SpannableString(str);
		// 20 dp in pixels: density 3.0 gives 60 px images.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		Matcher matcher = EXPRESSION.matcher(str);
		while (matcher.find()) {
			// getIdentifier returns 0 when no drawable has that name, which the next check skips.
			int resId = context.getResources().getIdentifier(matcher.group(1), "drawable", context.getPackageName());
			if (resId != 0) {
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, size, size);
				// EXCLUSIVE_EXCLUSIVE keeps text typed next to the code out of the image span.
				spannableString.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}
}
