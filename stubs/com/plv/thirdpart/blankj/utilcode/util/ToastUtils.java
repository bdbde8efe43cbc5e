// Stand-in for the live vendor SDK (a sign-in service that no registry serves): see README.md, "Stand-ins".
// The vendor's copy of blankj's ToastUtils: hands on to blankj's.
package com.plv.thirdpart.blankj.utilcode.util;

public class ToastUtils {
    public static void showShort(CharSequence text) {
        com.blankj.utilcode.util.ToastUtils.showShort(text);
    }

    public static void showShort(int resId) {
        com.blankj.utilcode.util.ToastUtils.showShort(resId);
    }
}
