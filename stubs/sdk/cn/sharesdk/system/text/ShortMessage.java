/*
 * Stand-in for ShareSDK's SMS platform (cn.sharesdk.system.text.ShortMessage); YaoQingFriend uses
 * its NAME. Not the real SDK.
 */
package cn.sharesdk.system.text;

/**
 * The SMS share platform.
 */
public class ShortMessage {
	public static final String NAME = "ShortMessage";
}
