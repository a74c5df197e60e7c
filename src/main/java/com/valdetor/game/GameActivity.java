/*
 * Connects a cocos2d-x Lua game to Android services: orientation, immersive display, battery and
 * Wi-Fi updates, voice recording, volume, clipboard, vibration, restarts, web views and the
 * AppsFlyer and Adjust SDKs. Almost every static method works through gameActivity, which onCreate
 * sets only for the task-root instance, so these methods need onCreate to have run first. Results
 * go back to Lua through luaGlobalFunC, which runs the named global function on the GL thread.
 * When mHandler receives the advertising id, onGpsAdidCallBack derives Uuid and only then starts
 * Adjust and AppsFlyer, so Uuid can be attached as the AppsFlyer customer id.
 */
package com.valdetor.game;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.CreateOneLinkHttpTask;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Extends the cocos2d-x activity so that getGLSurfaceView and runOnGLThread are available here.
 */
public class GameActivity extends Cocos2dxActivity {

	/**
	 * Set to true by rcdSd only when the record permission is already held; endSd returns an empty
	 * string until then, and nothing in this class resets it.
	 */
	public static boolean voice_grantd = false;
	/**
	 * Stays null until a task-root onCreate runs; the static methods dereference it without a null
	 * check.
	 */
	public static GameActivity gameActivity;

	/**
	 * Request codes passed to requestPermissions; onRequestPermissionsResult branches on these
	 * same values.
	 */
	public final static int MY_PERMISSIONS_RECORD_AUDIO = 2;
	public final static int READ_PHONE_STATE = 1;
	public final static int CAMERA = 4;
	public final static int WRITE_EXTERNAL_STORAGE = 3;
	public final static int BLUETOOTH = 6;
	public final static int ACCESS_COARSE_LOCATION = 5;
	public static String voice_filename = "";

	private static WifiManager wifiManager;
	/**
	 * Signal bar from calculateSignalLevel with 5 levels, so 0 to 4, and forced to 0 while Wi-Fi
	 * is disabled or disabling.
	 */
	public static int wifilevel = 0;
	/**
	 * Music-stream volume taken in onCreate and on each volume key press; onPlayRecordFinished
	 * restores it.
	 */
	public static int defaultvolumn = 0;


	public static String ChannelName = "ValdeTor";
	public static String s_address = "";
	public static String Gpsopen = "open";

	/**
	 * Empty until onGpsAdidCallBack runs; initAf sends it to AppsFlyer as the customer user id.
	 */
	public static String Uuid = "";
	public static String AFAgentId = "";
	public static String AFChannelId = "";

	public static String getAFData() {
		return AFData;
	}

	public static String getAFOnelinkUrl() {
		return AFOnelinkUrl;
	}

	public static String getAFChannelId() {
		return AFChannelId;
	}

	public static String getAfAgentId() {
		return AFAgentId;
	}

	/**
	 * Filled in later by the generateLink response in setAppsFlyerInviteurl; it stays empty if the
	 * link fails.
	 */
	public static String AFOnelinkUrl = "";

	/**
	 * The "key=value&" string built from the last AppsFlyer conversion data.
	 */
	public static String AFData = "";
	public static String address = "";

	public static AudioManager audioManager;
	public static String isSimulatorPlatform = "open";//是否模拟器

	public static final int LOCATION_CODE = 301;
	private LocationManager locationManager;
	private String locationProvider = null;

	/**
	 * Message code for mHandler; msg.obj must carry the advertising id as a String.
	 */
	public static final int MSG_GPS_ADID = 1;

	public static String GetGpsAddress() {
		return s_address;
	}

	/**
	 * A code of 1 selects sensor landscape and 3 selects sensor; in both cases the second call
	 * replaces the first request at once. A code of 2 selects portrait, and any other value
	 * changes nothing.
	 */
	public static void setOrientation(int orientation) {

		if (orientation == 1) {
			gameActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			gameActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		if (orientation == 2) {
			gameActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		if (orientation == 3) {
			gameActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			gameActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that initializes this class.
	 */
	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d("on handler", "------------> msg.what = " + msg.what);
			if (msg.what == MSG_GPS_ADID) {
				String gps_adid = (String) msg.obj;
				Log.d("on handler", " gps_adid callback handler gps_adid =" + gps_adid);
				onGpsAdidCallBack(gps_adid);
			}
		}
	};

	/**
	 * Picks the id source. If gps_adid is empty or starts with the zero prefix, it falls back to
	 * UUIDMgr's Android-id form; otherwise it hashes ChannelName plus the id, for example MD5 of
	 * "ValdeTor" + "abc". Uuid is set before initAf because initAf reads it.
	 */
	private static void onGpsAdidCallBack(String gps_adid){
		//gps_adid获取完成吧 android_id方式制作
		if (gps_adid.equals("")||gps_adid.startsWith("0000"))
		{
			Uuid = UUIDMgr.getCustomAndoirdID(gameActivity.getApplicationContext(), ChannelName);
		} else {
			Uuid = UUIDMgr.CreateMD5Str(ChannelName+gps_adid);
		}

		Log.d("onGpsAdidCallBack", " Uuid ="+Uuid);
		initAdjustSdk();
		gameActivity.initAf();
	}
	/**
	 * Battery percentage last received by the battery receiver; it stays 0 until RegStateDelegate
	 * is called.
	 */
	public static int m_battaryValue = 0;
	private static BroadcastReceiver mBatInfoReceiver;
	private static BroadcastReceiver mWifiIntentReceiver;
	/**
	 * Last level and scale extras, with scale defaulting to 100.
	 */
	private static int intLevel = 0;
	private static int intScale = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A second instance that is not the task root stops here, so gameActivity keeps pointing
		// at the first instance.
		if (!isTaskRoot()) {
			return;
		}
		gameActivity = this;

		getGLSurfaceView().setMultipleTouchEnabled(false);
		//设置横屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		//先获取当前系统版本，19以下没有沉浸式
		int osversion = Build.VERSION.SDK_INT;

		final Window window = getWindow();
		// From KitKat on, the bars are hidden with sticky immersive mode; older versions only dim
		// them.
		if (osversion >= Build.VERSION_CODES.KITKAT) {

			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		} else {
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}

		//刘海屏适配
		if (osversion >= Build.VERSION_CODES.P) {
			//设置是否延伸到刘海区显示。这里设置为允许延伸到刘海区啦！
			window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			WindowManager.LayoutParams mWindowLayoutParam = window.getAttributes();
			mWindowLayoutParam.layoutInDisplayCutoutMode = WindowManager.LayoutParams
					.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			window.setAttributes(mWindowLayoutParam);
		}

		UUIDMgr.InitAdvertisingID();
		VijetaPictureMgr.getInstance().init(this);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Baseline volume that onPlayRecordFinished returns to.
		defaultvolumn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Does nothing until rcdSd has stored a non-empty file name.
	 */
	public static void doVoiceRecord() {
		if ("".equals(GameActivity.voice_filename)) {
			return;
		}
		VijetaSoundMgr.getInstance(false);
		VijetaSoundMgr.recordChat(GameActivity.voice_filename, "");
	}

	/**
	 * Registers receivers for battery and wifi changes that forward values to Lua. Each call
	 * replaces the pair of the call before.
	 */
	public static void RegStateDelegate() {
		Log.i("state:", "RegStateDelegate:");
		// The two receivers are always registered as a pair, so a non-null battery receiver means
		// both must be unregistered before they are replaced.
		if (mBatInfoReceiver != null) {
			gameActivity.unregisterReceiver(mBatInfoReceiver);
			gameActivity.unregisterReceiver(mWifiIntentReceiver);
		}

		mBatInfoReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
					intLevel = intent.getIntExtra("level", 0);
					intScale = intent.getIntExtra("scale", 100);
					// Integer percent; for example level 37 with scale 50 gives 3700 / 50 = 74.
					m_battaryValue = (intLevel * 100) / intScale;
					String value = "" + m_battaryValue;
					gameActivity.luaGlobalFunC("OnBatteryChange", value);
				}
			}
		};
		gameActivity.registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		wifiManager = (WifiManager) gameActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mWifiIntentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// The state is read from WifiManager, not from the intent, so both actions use the
				// current state.
				int wifiState = wifiManager.getWifiState();
				switch (action) {
					case WifiManager.WIFI_STATE_CHANGED_ACTION:
						if (wifiState != WifiManager.WIFI_STATE_DISABLED && wifiState != WifiManager.WIFI_STATE_DISABLING) {
							WifiInfo mWifiInfo = wifiManager.getConnectionInfo();
							wifilevel = WifiManager.calculateSignalLevel(mWifiInfo.getRssi(), 5);
						} else {
							wifilevel = 0;
						}
						// Lua gets the bar as a string; for example a strong signal gives "4" and
						// disabled Wi-Fi gives "0".
						gameActivity.luaGlobalFunC("OnWiFiStateChange", "" + wifilevel);
						break;
					case WifiManager.RSSI_CHANGED_ACTION:
						if (wifiState != WifiManager.WIFI_STATE_DISABLED && wifiState != WifiManager.WIFI_STATE_DISABLING) {
							WifiInfo mWifiInfo = wifiManager.getConnectionInfo();
							wifilevel = WifiManager.calculateSignalLevel(mWifiInfo.getRssi(), 5);
						} else {
							wifilevel = 0;
						}
						gameActivity.luaGlobalFunC("OnWiFiStateChange", "" + wifilevel);
						break;
				}
			}
		};

		IntentFilter wifiFilter = new IntentFilter();
		wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		wifiFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);

		gameActivity.registerReceiver(mWifiIntentReceiver, wifiFilter);
		//广播接收者，监听wifi状态:WIFI_STATE_DISABLED，WIFI_STATE_DISABLING，WIFI_STATE_ENABLED，WIFI_STATE_ENABLING，WIFI_STATE_UNKNOWN
	}

	/**
	 * Returns true only if the storage permission is already held; otherwise it starts the request
	 * and returns false, and the answer arrives later in onRequestPermissionsResult.
	 */
	public static boolean openXiangJiQuanxian() {
		boolean granted = gameActivity.requestStoragePermission(gameActivity);
		Log.i("openXiangJiQuanxian", "====");
		return granted;
	}

	/**
	 * Returns true only when the active network has a VPN transport. It returns false below
	 * Lollipop, and also when getNetworkCapabilities returns null, such as when there is no active
	 * network.
	 */
	public static boolean useProxy() {

		ConnectivityManager connectivityManager = (ConnectivityManager) gameActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 请注意，本方法仅供参考，不能保证本方法1000%能检测到VPN
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			Network network = connectivityManager.getActiveNetwork();
			NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
			if (capabilities != null) {
				boolean isvpn = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
				Log.i("network info","isvpn:"+isvpn);
				return isvpn;
			}
		}
		Log.i("network info","isvpn: android 5.0 or lower");
		return false;
	}

	/**
	 * Stores the file name first, but recording starts only if the record permission is already
	 * held. After a false return, a later grant does not start recording, so rcdSd must be called
	 * again.
	 */
	public static boolean rcdSd(String rcdname) {

		voice_filename = rcdname;
		if (gameActivity.requestVoicePermission(gameActivity)) {
			voice_grantd = true;
			doVoiceRecord();
			Log.d("GRANT", "VoiceReadBegin: granted true");
			return true;
		} else {
			Log.d("GRANT", "VoiceReadBegin: granted false");
			return false;
		}
	}

	public static String endSd() {
		// Without a granted rcdSd, no recording was started, so there is nothing to stop.
		if (!voice_grantd) {
			return "";
		}
		return VijetaSoundMgr.stopRecord();
	}

	//监听音量加减的按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {

			Log.i("onKeyDown volumn", "====");

			// Keeps the saved level equal to the user's own setting, so that volume is what gets
			// restored after playback.
			if(audioManager!=null){
				defaultvolumn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				Log.i("onKeyDown volumn", "set defaultvolumn = " +defaultvolumn);
			}

		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Raises music volume to its maximum for playback; flag 0 shows no volume UI. Pair it with
	 * onPlayRecordFinished, which puts back defaultvolumn.
	 */
	public static void onPlayRecord() {
		int maxvolumn = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxvolumn, 0);
	}

	public static void onPlayRecordFinished() {

		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, defaultvolumn, 0);
	}

	/**
	 * Schedules the launch intent through an RTC alarm 1 ms ahead, then kills the process so that
	 * the alarm relaunches the app. FLAG_CANCEL_CURRENT replaces any pending intent with the same
	 * request code.
	 */
	public static void RebotApp() {
		//获取打开APP的intent
		PendingIntent restartIntent = PendingIntent.getActivity(gameActivity, 150410, gameActivity.getPackageManager().getLaunchIntentForPackage(gameActivity.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT);

		//通过AlarmManager指定时间启动APP的intent,AlarmManager也是一个Android中的服务
		AlarmManager mgr = (AlarmManager) gameActivity.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1, restartIntent);
		//退出进程
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * makeRestartActivityTask clears the existing task; the process exits right after
	 * startActivity.
	 */
	public static void restartGame() {

		Intent i = gameActivity.getPackageManager().getLaunchIntentForPackage(gameActivity.getPackageName());
		i = Intent.makeRestartActivityTask(i.getComponent());
		gameActivity.startActivity(i);
		Runtime.getRuntime().exit(0);

	}

	public static String getSimulatorPlatform() {
		return isSimulatorPlatform;
	}

	public static String getUuid() {
		return Uuid;
	}

	public static String getBatteryValue() {
		return "" + m_battaryValue;
	}

	/**
	 * Recomputes the bar only after RegStateDelegate has set wifiManager; otherwise it returns the
	 * cached value, which starts at 0.
	 */
	public static String getWifiLvValue() {
		if (wifiManager != null) {
			WifiInfo mWifiInfo = wifiManager.getConnectionInfo();
			wifilevel = WifiManager.calculateSignalLevel(mWifiInfo.getRssi(), 5);
		}
		return "" + wifilevel;
	}

	public static String getChannelName() {
		return ChannelName;
	}

	public static String getRawGpsADID() {
		return UUIDMgr.mGpsADID;
	}

	public static String getRawAndoirdID() {
		return UUIDMgr.getAndroidId(gameActivity);
	}

	public static void setGpsopenoeclose(String flag) {
		Gpsopen = flag;
	}

	/**
	 * time is in tenths of a second, so 5 vibrates for 500 ms. Any exception is swallowed, and the
	 * call then simply does nothing.
	 */
	public static void callVibrator(int time) {
		try {
			Vibrator vibrator = (Vibrator) gameActivity.getSystemService(Context.VIBRATOR_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				vibrator.vibrate(VibrationEffect.createOneShot(time * 100, VibrationEffect.DEFAULT_AMPLITUDE));
			} else {
				vibrator.vibrate(time * 100);
			}

		} catch (Exception e) {

		}

	}

	/**
	 * Returns the storage root with a trailing slash when it is mounted, and an empty string
	 * otherwise.
	 */
	public static String getExternalStorageDirectory() {
		String SDCardPath = "";
		String sdcardState = Environment.getExternalStorageState();
		if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
			File file = Environment.getExternalStorageDirectory();
			SDCardPath = file.toString() + "/";
		} else {
			SDCardPath = "";
		}
		return SDCardPath;
	}

	public static void setAppsFlyerOneLinkID(String dev_key) {
		AppsFlyerLib.getInstance().setAppInviteOneLink(dev_key);//支持AF的地址转换,自带的安卓跳转

	}

	/**
	 * The listener turns each attribution map into "key=value&" pairs in keySet order, for example
	 * "media_source=x&af_status=y&", with a trailing '&'. setCustomerUserId runs before init and
	 * start so the id goes with the first report.
	 */
	public void initAf() {
		AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
			@Override
			public void onConversionDataSuccess(Map<String, Object> map) {
				String params = "";
				for (String att : map.keySet()) {

					params += att + "=" + map.get(att) + "&";

					if (att.equals("af_referrer_customer_id")) {
						AFAgentId = (String) map.get(att);
					}
					if (att.equals("media_source")) {
						AFChannelId = (String) map.get(att);
					}

				}
				// AF参数
				AFData = params;
				// Only conversion data updates AFData and reaches Lua; app-open attribution below
				// only updates the two ids.
				GameActivity.this.luaGlobalFunC("SendAFData",params);

			}

			@Override
			public void onConversionDataFail(String s) {

			}

			@Override
			public void onAppOpenAttribution(Map<String, String> map) {
				String params = "";
				for (String att : map.keySet()) {

					params += att + "=" + map.get(att) + "&";

					if (att.equals("af_referrer_customer_id")) {
						AFAgentId = map.get(att);
					}
					if (att.equals("media_source")) {
						AFChannelId = map.get(att);
					}

				}

			}

			@Override
			public void onAttributionFailure(String s) {

			}
		};
		AppsFlyerLib.getInstance().setCustomerUserId(Uuid);
		// 统计user_guid
		// 初始化AF
		AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, this);
		AppsFlyerLib.getInstance().setAppInviteOneLink(AF_ONELINK_KEY);
		// af上报
		AppsFlyerLib.getInstance().start(this);
	}

	/**
	 * Posts the copy to the UI thread and returns true as soon as it is posted, before the clip is
	 * set; exceptions thrown inside run are not caught here.
	 */
	public static boolean copyToClipboard(String message) {
		try {
			Runnable action = new Runnable() {
				@Override
				public void run() {
					ClipboardManager mClipboard = (ClipboardManager) gameActivity.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData mClip = ClipData.newPlainText("Copied Text", message);
					mClipboard.setPrimaryClip(mClip);
				}
			};
			gameActivity.runOnUiThread(action);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static String getClipboardContent() {
		ClipboardManager mClipboard = (ClipboardManager) gameActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		if (mClipboard != null) {
			ClipData clipData = mClipboard.getPrimaryClip();
			// Only the text of the first clip item is returned; an empty or missing clip gives an
			// empty string.
			if (clipData == null || clipData.getItemCount() <= 0) return "";
			ClipData.Item item = clipData.getItemAt(0);
			if (item == null) return "";
			CharSequence text = item.getText();
			if (TextUtils.isEmpty(text)) return "";
			return text.toString();
		} else {
			return "";
		}
	}

	public static String getAppsFlyerUId() {
		return AppsFlyerLib.getInstance().getAppsFlyerUID(gameActivity);
	}

	/**
	 * params must be non-empty "key=value" pairs joined by '&', and each pair needs an '='. A
	 * duplicate key keeps its last value, and "a=b=c" stores a as "b".
	 */
	public static void appsFlyerTrackEvent(String eventName, String params) {
		String[] values = params.split("&");
		Map<String, Object> eventValues = new HashMap<String, Object>();
		for (String s : values) {
			String[] paramValues = s.split("=");
			eventValues.put(paramValues[0], paramValues[1]);
		}
		AppsFlyerRequestListener requestListener = new AppsFlyerRequestListener() {
			@Override
			public void onSuccess() { }
			@Override
			public void onError(int i, String s) { }
		};
		AppsFlyerLib.getInstance().logEvent(gameActivity, eventName, eventValues, requestListener);
	}

	public static void adjustTrackEvent(String eventName, String params) {
		AdjustSdk.shared();
		AdjustSdk.adjustTrackEvent(eventName, params);
	}

	public static String getAdjustAttrbutionData() {
		AdjustSdk.shared();
		return AdjustSdk.getAdjustAttrbutionData();
	}

	/**
	 * The channel is always set; each other field is applied only when it is non-empty. chlparam
	 * uses the same "key=value&" format as appsFlyerTrackEvent, and the link arrives
	 * asynchronously in AFOnelinkUrl.
	 */
	public static void setAppsFlyerInviteurl(String channelName, String chlid, String campaignName, String referrerName, String referrerImageUrl, String appInviteUplink, String chlparam) {
		CreateOneLinkHttpTask.ResponseListener listen = new CreateOneLinkHttpTask.ResponseListener() {
			@Override
			public void onResponse(String link) {
				AFOnelinkUrl = link;
			}

			@Override
			public void onResponseError(String s) {
			}
		};

		LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(gameActivity);
		linkGenerator.setChannel(channelName);
		if (!chlid.equals("")) {
			linkGenerator.setReferrerCustomerId(chlid);
		}
		if (!campaignName.equals("")) {
			linkGenerator.setCampaign(campaignName);
		}
		if (!referrerName.equals("")) {
			linkGenerator.setReferrerName(referrerName);
		}
		if (!referrerImageUrl.equals("")) {
			linkGenerator.setReferrerImageURL(referrerImageUrl);
		}
		if (!appInviteUplink.equals("")) {
			linkGenerator.setBrandDomain(appInviteUplink);
		}

		if (!chlparam.equals("")) {
			String[] values = chlparam.split("&");
			Map<String, String> userParams = new HashMap<String, String>();
			for (String s : values) {
				String[] paramValues = s.split("=");
				userParams.put(paramValues[0], paramValues[1]);
			}
			linkGenerator.addParameters(userParams);
		}
		linkGenerator.generateLink(gameActivity, listen);
	}

	/**
	 * The early returns fire only when the result says granted but a fresh check disagrees.
	 * Record-audio results never reach super, and all other codes fall through to super. A grant
	 * here does not replay the action that asked for it.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == READ_PHONE_STATE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
				&& checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		if (requestCode == CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
				&& checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		if (requestCode == WRITE_EXTERNAL_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
				&& checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		if (requestCode == MY_PERMISSIONS_RECORD_AUDIO) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onDestroy() {
		// Only the instance stored in gameActivity registered the receivers; nulling them keeps a
		// later RegStateDelegate from unregistering them twice.
		if (gameActivity == this && mBatInfoReceiver != null) {
			unregisterReceiver(mBatInfoReceiver);
			unregisterReceiver(mWifiIntentReceiver);
			mBatInfoReceiver = null;
			mWifiIntentReceiver = null;
		}
		super.onDestroy();
	}


	/**
	 * Callable from any thread, including the broadcast receivers. The Lua call is posted to the
	 * GL thread, and exceptions from it are printed rather than passed back.
	 */
	public void luaGlobalFunC(final String funName, final String message) {
		this.runOnGLThread(new Runnable() {
			public void run() {
				try {
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(funName, message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Each request method returns true when the permission is already held. Otherwise it asks with
	 * the matching request code and returns false, and the user's answer arrives in
	 * onRequestPermissionsResult.
	 */
	@SuppressLint("UseCheckPermission")
	public boolean requestReadPhoneState(Activity activity) {
		int permissionState = activity.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
		if (permissionState != PackageManager.PERMISSION_GRANTED) {
			activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE);
			return false;
		}
		return true;
	}

	@SuppressLint("UseCheckPermission")
	public boolean requestStoragePermission(Activity activity) {
		int permissionState = activity.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionState != PackageManager.PERMISSION_GRANTED) {
			activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE);
			return false;
		}
		return true;
	}

	@SuppressLint("UseCheckPermission")
	public boolean requestCameraPermission(Activity activity) {
		int permissionState = activity.checkCallingOrSelfPermission(Manifest.permission.CAMERA);
		if (permissionState != PackageManager.PERMISSION_GRANTED) {
			activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA);
			return false;
		}
		return true;
	}

	@SuppressLint("UseCheckPermission")
	public boolean requestVoicePermission(Activity activity) {
		int permissionState = activity.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO);
		if (permissionState != PackageManager.PERMISSION_GRANTED) {
			activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_RECORD_AUDIO);
			return false;
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * VijetaWebMain reads these four extras under the keys given here.
	 */
	public static void StartupWebView(String url, String title, String hideloading, int func) {
		Intent intent = new Intent(gameActivity, VijetaWebMain.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("hideloading", hideloading);
		intent.putExtra("func", func);
		gameActivity.startActivity(intent);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// The picture manager sees every activity result before super does.
		VijetaPictureMgr.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Both keys are passed to AppsFlyer in initAf.
	 */
	private static final String AF_DEV_KEY = "";

	private static final String AF_ONELINK_KEY = "";

	/**
	 * Called from onGpsAdidCallBack just before initAf, after Uuid is set.
	 */
	public static void initAdjustSdk() {
		AdjustSdk.shared().init(gameActivity);
	}

    /**
     * Fetches the location manager again on each call, stores it in locationManager, and reports
     * whether the GPS provider is enabled.
     */
    private Boolean isLocationServiceEnabled(Context context){
        locationManager =(LocationManager) getSystemService(LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Same as the method above, but for the network provider.
     */
    private Boolean isLocationServiceEnablednetwork(Context context){
        locationManager =(LocationManager) getSystemService(LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

}
