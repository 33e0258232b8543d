// Stand-in for ShareSDK's one-key share theme that its share pages are built with (plain type).
package cn.sharesdk.onekeyshare;

public class tcp43er48gtut {
}
