// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare), not served by Maven: the panel themes.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
