/*
 * Builds each server endpoint address by appending a path to one root URL, taken from the
 * nearby.server system property when set and otherwise from the built-in default.
 */
package com.mitalin.nearby.staticData;

public class ServerUrl {
	/**
	 * Read once when the class loads, and every constant below concatenates it at that time, so
	 * changing the property afterwards changes no URL.
	 */
	public static final String RootUrl = System.getProperty("nearby.server", "http://203.0.113.10:8088/yoah/");
	public static final String LOGIN = RootUrl+"Login";//登陆
	public static final String REGISTER_GET_VERIFYCODE = RootUrl+"Regist/";//获得注册验证码
	public static final String REGISTER = RootUrl+"RegistStepOne";//注册第一步
	public static String QUERYUSERINFORMATION = RootUrl+"UserInfo/";//我的个人详情和 别人的个人详情（userid）
	public static String CHANGEINFORMATION = RootUrl+"UserBasicInfo/";//分别修改（用户名，个人说明，行业，实名）
	/**
	 * Ends with the query key, so callers append the user name directly.
	 */
	public static String SEARCHUSERBYNAME = RootUrl+"UserInfo?username=";//根据用户名查找人
	public static final String QUERYDICTINDUSTRY = RootUrl+"Dict/INDUSTRY_TYPE";//查询字典表（用户行业）
	public static final String MODIFYPWD_GET_VERIFYCODE = RootUrl+"Password/";//修改密码 获取验证码
	public static final String RESETPASS = RootUrl+"password";//重置密码
	public static final String RECOMENDBOOK = RootUrl+"RecomendBook";//推荐书籍（每日推书）
	public static String SEARBOOKBYIBSN = RootUrl+"Book/";//根据ibsn查找书
	public static final String USERAGREEMENT = RootUrl+"UserContract";//用户协议
}
