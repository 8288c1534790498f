// Stand-in for ShareSDK's ShareSDK (cn.sharesdk.framework). Its platforms share nothing.
package cn.sharesdk.framework;

public class ShareSDK {

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
