package com.valdetor.game;

import android.app.Activity;

/**
 * Keeps the web page's activity while it is open.
 */
public class VijetaWebFrame {

    public static Activity mActivity = null;

    public static void initActy(Activity activity) {
        mActivity = activity;
    }
}
