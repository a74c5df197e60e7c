package com.valdetor.game;

import android.app.Activity;
import android.content.Intent;

/**
 * Receives the game activity's results. It answers only requests that it started itself, and it
 * starts none yet, so every result passes on.
 */
public class VijetaPictureMgr {

    private static VijetaPictureMgr mInstance = null;
    private Activity mActivity = null;

    public static VijetaPictureMgr getInstance() {
        if (mInstance == null) {
            mInstance = new VijetaPictureMgr();
        }
        return mInstance;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
