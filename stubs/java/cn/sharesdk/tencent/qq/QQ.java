// Plain stand-in for the ShareSDK sign-in service, written for this app: the QQ platform name.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
