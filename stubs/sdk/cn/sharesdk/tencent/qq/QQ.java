/*
 * Stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq.QQ); YaoQingFriend uses its NAME.
 * Not the real SDK.
 */
package cn.sharesdk.tencent.qq;

/**
 * The QQ share platform.
 */
public class QQ {
	public static final String NAME = "QQ";
}
