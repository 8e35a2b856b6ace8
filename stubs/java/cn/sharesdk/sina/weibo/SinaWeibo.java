// Plain stand-in for the ShareSDK sign-in service, written for this app: the Weibo platform name.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
