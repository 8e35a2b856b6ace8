/*
 * Holds a Crouton background colour; the private constructor limits styles to the constants
 * declared here.
 */
package com.mitalin.nearby.customToast;

/**
 * Crouton的样式：背景颜色
 */
public class Style {
	public static final Style ALERT = new Style(0xffcc0000);

	final int backgroundColor;

	private Style(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
}
