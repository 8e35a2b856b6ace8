/*
 * Holds app-wide mutable state: the industry dictionary list and the user's latitude and longitude
 * as strings, all empty until set.
 */
package com.mitalin.nearby.staticData;

import com.mitalin.nearby.bean.DictionaryBean;

import java.util.ArrayList;

public class StaticData {
	public static ArrayList<DictionaryBean> INDUSTRY_TYPE = new ArrayList<DictionaryBean>();
	public static String mylatitude = "";
	public static String mylongitude = "";
}
