package com.valdetor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /** Starts the app the way Android does, from the manifest's launcher entry. */
    static GameActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> launched = Class.forName(intent.getComponent().getClassName());
        return (GameActivity) Robolectric.buildActivity(launched.asSubclass(GameActivity.class), intent).setup().get();
    }

    /** Lets the advertising-ID thread answer and the main thread run its message. */
    static void awaitUuid() throws InterruptedException {
        for (int i = 0; i < 500 && GameActivity.Uuid.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startSetsUuidFromDeviceProperties() throws Exception {
        GameActivity.Uuid = "";
        GameActivity activity = launch();
        assertSame(activity, GameActivity.gameActivity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        awaitUuid();
        assertEquals(UUIDMgr.getCustomAndoirdID(activity.getApplicationContext(), GameActivity.ChannelName), GameActivity.Uuid);
    }
}
