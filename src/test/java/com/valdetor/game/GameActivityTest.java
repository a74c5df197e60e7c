/*
 * Drives GameActivity under Robolectric on the main thread and checks the calls the game makes
 * into Android: identity, device state, orientation, recording, volume, permissions, network,
 * restart and activity results. Each test starts the activity with launch(), which resolves the
 * class from the manifest's launcher intent. It then calls GameActivity's static methods and reads
 * the outcome from Robolectric shadows. GameActivity keeps static state such as gameActivity, Uuid
 * and mHandler, so tests that wait on Uuid clear it first. Work posted from other threads runs
 * only when the main looper is idled, which await and luaCalls do.
 */
package com.valdetor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /** Starts the app the way Android does, from the manifest's launcher entry. */
    static GameActivity launch() throws Exception {
        // The launch intent names the manifest's launcher activity; asSubclass throws
        // ClassCastException if that class is not a GameActivity.
        Intent intent = launcherIntent();
        Class<?> launched = Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible, so onCreate's work and the
        // first resume are done before the test sees the activity.
        return (GameActivity) Robolectric.buildActivity(launched.asSubclass(GameActivity.class), intent).setup().get();
    }

    /**
     * The restart and reboot tests compare against this intent, so they check for the same
     * component the package manager resolves for the app.
     */
    static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Lets other threads answer, and the main thread run what they post, until done. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about five seconds plus idling time. It
        // returns without failing if the condition never holds, so the caller's next assertion is
        // what fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling runs, on this test thread, anything other threads posted to the main looper,
            // such as messages to mHandler.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the advertising-ID thread to answer and Uuid to be set. */
    static void awaitUuid() throws InterruptedException {
        // Uuid is empty at this point only if the caller cleared it, so callers reset it before
        // launch.
        await(() -> !GameActivity.Uuid.isEmpty());
    }

    /** The Lua globals called so far, as the engine stand-in logged them. */
    static List<String> luaCalls() {
        // Idles first so that Lua calls queued on the main looper are logged before the log is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = new ArrayList<>();
        // The bridge logs each call as name(value) under this tag, so entries read like
        // OnBatteryChange(57), in call order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void startSetsUuidFromDeviceProperties() throws Exception {
        // Cleared so that awaitUuid waits for the value this launch sets, not one left in the
        // static field.
        GameActivity.Uuid = "";
        GameActivity activity = launch();
        assertSame(activity, GameActivity.gameActivity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // Masks just the two hide flags, so the check holds whatever other visibility flags are
        // also set.
        int hidden = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        assertEquals(hidden, activity.getWindow().getDecorView().getSystemUiVisibility() & hidden);
        awaitUuid();
        // Expects the device-based UUID for ChannelName rather than a hash of an advertising ID.
        assertEquals(UUIDMgr.getCustomAndoirdID(activity.getApplicationContext(), GameActivity.ChannelName), GameActivity.Uuid);
    }

    @Test
    public void identityComesFromAdvertisingIdOrDevice() throws Exception {
        GameActivity.Uuid = "";
        GameActivity activity = launch();
        awaitUuid();
        // Set after launch; getRawAndoirdID returns the new value, so it reads the setting on each
        // call.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", GameActivity.getRawAndoirdID());
        // Checks CreateMD5Str against a fixed lowercase hex digest for "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", UUIDMgr.CreateMD5Str("abc"));

        // Feeds an advertising ID through the handler. The expected UUID is the digest of the
        // prefix and the ID joined, here "ValdeTor38400000-8cf0".
        GameActivity.mHandler.sendMessage(Message.obtain(GameActivity.mHandler, GameActivity.MSG_GPS_ADID, "38400000-8cf0"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UUIDMgr.CreateMD5Str("ValdeTor38400000-8cf0"), GameActivity.getUuid());

        // This second ID is expected not to be used, leaving getUuid at the device-based ID for
        // "ValdeTor".
        GameActivity.mHandler.sendMessage(Message.obtain(GameActivity.mHandler, GameActivity.MSG_GPS_ADID, "00000000-0000"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UUIDMgr.getCustomAndoirdID(activity, "ValdeTor"), GameActivity.getUuid());
    }

    @Test
    public void batteryAndWifiReachLua() throws Exception {
        GameActivity activity = launch();
        // The broadcasts below are expected to reach Lua only after this call registers for them.
        GameActivity.RegStateDelegate();
        // Level 57 of scale 100 is expected to give 57, sent to Lua and kept for getBatteryValue
        // as the string "57".
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("scale", 100));
        assertTrue(luaCalls().contains("OnBatteryChange(57)"));
        assertEquals("57", GameActivity.getBatteryValue());

        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off, the state change is expected to report level 0 to Lua.
        wifi.setWifiEnabled(false);
        activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        assertTrue(luaCalls().contains("OnWiFiStateChange(0)"));

        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // With Wi-Fi on and this connection info set, an RSSI of -50 is expected to be reported as
        // level 4.
        shadowOf(info).setRssi(-50);
        shadowOf(wifi).setConnectionInfo(info);
        activity.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        assertTrue(luaCalls().contains("OnWiFiStateChange(4)"));
    }

    @Test
    public void orientationFollowsTheGivenCode() throws Exception {
        GameActivity activity = launch();
        // Code 2 gives portrait and 3 full sensor, and an unlisted code such as 9 also gives
        // sensor; code 1 restores the sensor-landscape start state.
        GameActivity.setOrientation(2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        GameActivity.setOrientation(3);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        GameActivity.setOrientation(9);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        GameActivity.setOrientation(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void voiceRecordingNeedsTheAudioPermission() throws Exception {
        GameActivity activity = launch();
        // Clears the cached grant. The permission is not held yet, so rcdSd asks for RECORD_AUDIO
        // and returns false.
        GameActivity.voice_grantd = false;
        assertFalse(GameActivity.rcdSd("chat.m4a"));
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Nothing started recording, so endSd returns an empty path.
        assertEquals("", GameActivity.endSd());

        // Once the permission is granted, rcdSd succeeds even though voice_grantd is still false,
        // so it checks the permission itself.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(GameActivity.rcdSd("chat.m4a"));
        // recordChat puts a bare file name in the app's files folder.
        String path = new File(activity.getFilesDir(), "chat.m4a").getAbsolutePath();
        ShadowMediaRecorder recorder = shadowOf(VijetaSoundMgr.mRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(path, recorder.getOutputPath());
        // endSd stops the recorder and returns its path; the second call finds no recorder and
        // returns "".
        assertEquals(path, GameActivity.endSd());
        assertEquals("", GameActivity.endSd());
    }

    @Test
    public void playbackVolumeIsRestored() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Volume 3 is set before launch, so it is the level onPlayRecord saves.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        GameActivity activity = launch();
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Playback raises music to the maximum, and onPlayRecordFinished puts back the saved 3.
        GameActivity.onPlayRecord();
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        GameActivity.onPlayRecordFinished();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The volume changes to 5 and a volume-up key is pressed before the next playback. The
        // level restored afterwards is 5, so the saved volume is taken at each onPlayRecord and
        // not kept from the first.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        GameActivity.onPlayRecord();
        GameActivity.onPlayRecordFinished();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void storagePermissionIsRequestedUntilHeld() throws Exception {
        GameActivity activity = launch();
        // Without WRITE_EXTERNAL_STORAGE, the call asks for it and returns false; after the grant
        // it returns true.
        assertFalse(GameActivity.openXiangJiQuanxian());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(GameActivity.openXiangJiQuanxian());
    }

    @Test
    public void proxyMeansVpnTransport() throws Exception {
        GameActivity activity = launch();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // Wi-Fi transport alone is expected to count as no proxy.
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        assertFalse(GameActivity.useProxy());
        // Adds VPN to the object already given to the shadow, with no second set call, and expects
        // useProxy to see it.
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        assertTrue(GameActivity.useProxy());
    }

    @Test
    public void rebootSetsAlarmWithLauncherIntentAndKillsProcess() throws Exception {
        GameActivity activity = launch();
        // RebotApp is expected to schedule an alarm and kill the process; ShadowProcess only
        // records the kill, so the test keeps running.
        GameActivity.RebotApp();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowPendingIntent pending = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation);
        // filterEquals compares action, data, type, class, package and categories but not extras,
        // so the alarm must target the launcher entry.
        assertTrue(launcherIntent().filterEquals(pending.getSavedIntent()));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void restartStartsNewTaskThenExits() throws Exception {
        GameActivity activity = launch();
        SecurityManager previous = System.getSecurityManager();
        // checkPermission is left empty so installing this manager and other checked calls are
        // allowed. Only checkExit throws, which turns System.exit into an exception the test can
        // catch.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // restartGame must start the new task before it exits, or getNextStartedActivity below
            // finds nothing.
            GameActivity.restartGame();
            fail("restartGame did not exit");
        } catch (SecurityException expected) {
            // The message carries the exit status, which shows the exit code was 0.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restores the previous manager so later code can exit normally.
            System.setSecurityManager(previous);
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The flags must equal those that makeRestartActivityTask sets for the launcher component.
        assertEquals(Intent.makeRestartActivityTask(launcherIntent().getComponent()).getFlags(), started.getFlags());
        assertEquals(launcherIntent().getComponent(), started.getComponent());
    }

    @Test
    public void vibrationTimeIsInTenthsOfASecond() throws Exception {
        GameActivity activity = launch();
        // The argument counts tenths of a second, so 5 gives 500 ms.
        GameActivity.callVibrator(5);
        assertEquals(500, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void storagePathEndsWithSlashOrIsEmpty() throws Exception {
        launch();
        // Mounted storage gives the directory with a trailing slash; unmounted storage gives "".
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory() + "/", GameActivity.getExternalStorageDirectory());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals("", GameActivity.getExternalStorageDirectory());
    }

    @Test
    public void clipboardRoundTrips() throws Exception {
        launch();
        // An empty clipboard reads as "", not null.
        assertEquals("", GameActivity.getClipboardContent());
        assertTrue(GameActivity.copyToClipboard("invite-42"));
        assertEquals("invite-42", GameActivity.getClipboardContent());
    }

    @Test
    public void activityResultsGoToPictureManager() throws Exception {
        VijetaPictureMgr pictures = mock(VijetaPictureMgr.class);
        // getInstance is mocked before launch so that onCreate's init call reaches the mock; the
        // static mock ends with the try block.
        try (MockedStatic<VijetaPictureMgr> mocked = mockStatic(VijetaPictureMgr.class)) {
            mocked.when(VijetaPictureMgr::getInstance).thenReturn(pictures);
            GameActivity activity = launch();
            verify(pictures).init(activity);
            Intent data = new Intent();
            // Request code 7, the result code and the same data Intent must reach the manager
            // unchanged.
            activity.onActivityResult(7, Activity.RESULT_OK, data);
            verify(pictures).onActivityResult(7, Activity.RESULT_OK, data);
        }
    }
}
