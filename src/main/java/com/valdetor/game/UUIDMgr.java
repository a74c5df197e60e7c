/*
 * Derives a device identifier by joining a caller-supplied code, many Build fields, a serial code
 * read from system properties and the Android ID into one string, then hashing it to MD5 hex.
 * Separately, it fetches the advertising ID on a background thread and posts it to
 * GameActivity.mHandler. getCustomAndoirdID drives the first path by calling TryGetSerailCode,
 * getAndroidId and CreateMD5Str in turn. The static mGpsADID is written by the worker thread and
 * stays "" until a lookup succeeds.
 */
package com.valdetor.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Description:
 *
 *  Builds a hashed device ID from build properties, the serial code and
 *  the Android ID, and fetches the Google advertising ID.
 *
 * Usage:
 *
 * In App Startup situation:
 *    UUIDMgr.InitAdvertisingID();
 */

public class UUIDMgr {

    /**
     * Written only by the worker thread in InitAdvertisingID; a lookup that throws leaves the
     * earlier value in place.
     */
    public static String mGpsADID = "";

    /**
     * Hashes the string's bytes with MD5 and writes each of the 16 digest bytes as two hex digits,
     * giving 32 characters; returns null only when the platform has no MD5 provider.
     */
    @SuppressLint("DefaultLocale")
    public static String CreateMD5Str(String str)
    {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] md5 = digest.digest(str.getBytes());
            String md5Str="";
            for(byte b : md5)
            {
                // Masking turns a negative byte such as -1 into 255, so toHexString yields "ff"
                // rather than the sign-extended "ffffffff".
                int check=b & 0xff;
                String hexstring=Integer.toHexString(check);
                // A byte below 16, such as 10, gives the single digit "a"; padding it to "0a"
                // keeps every byte two characters wide.
                if(hexstring.length()==1)
                    hexstring="0"+hexstring;
                md5Str+=hexstring;
            }
            return md5Str.toLowerCase();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs on a new thread because the advertising ID lookup blocks and must not run on the main
     * thread. The finally block always posts MSG_GPS_ADID, so after a failure the handler gets the
     * previous value, which is "" on the first run.
     */
    public static void InitAdvertisingID()
    {
        Log.d("Google gps_adid" , "InitAdvertisingID enter");
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The context comes from the static GameActivity.gameActivity, so that field
                    // has to be set before this thread runs.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(GameActivity.gameActivity.getApplicationContext());
                    Log.d("Google gps_adid" , "Get AdvertisingIdInfo Success");

                    String adId = adInfo.getId();
                    boolean isLimitTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
                    Log.d("Google gps_adid","adsid = " + adId);
                    Log.d("Google gps_adid","isLimitTrackingEnabled = " + isLimitTrackingEnabled);
                    // Reached only when the lookup succeeded; the limit-tracking flag is logged
                    // but not stored.
                    mGpsADID = adId;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (GooglePlayServicesNotAvailableException e)
                {
                    e.printStackTrace();
                }
                catch (GooglePlayServicesRepairableException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // Always report the current ID to the main thread
                    Log.d("Google gps_adid" , "sendMessage to mainthread, adsid = " + mGpsADID );
                    // The ID travels in obj under MSG_GPS_ADID, and sendMessage queues it so the
                    // handler reads it on its own thread.
                    Message msg = new Message();
                    msg.what = GameActivity.MSG_GPS_ADID;
                    msg.obj = mGpsADID;
                    GameActivity.mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Calls android.os.SystemProperties.get through reflection, trying four property keys in turn
     * and then Build.SERIAL, and stops at the first non-empty value. Any reflection failure is
     * caught, and the method then returns "".
     */
    public static String TryGetSerailCode()
    {
        String serial="";

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // The Class object is passed as the receiver; for a static method, invoke ignores the
            // receiver.
            String value = (String) get.invoke(c, "gsm.sn1");
            if (value.equals(""))
                value = (String) get.invoke(c, "ril.serialnumber");
            if (value.equals(""))
                value = (String) get.invoke(c, "ro.serialno");
            if (value.equals(""))
                value = (String) get.invoke(c, "sys.serialnumber");
            // Build.SERIAL is the last fallback, and its value is taken even if it is empty.
            if (value.equals(""))
                value = Build.SERIAL;
            serial = value;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return serial;
    }

    /**
     * Reads the ANDROID_ID secure setting through the given context's content resolver.
     */
    public static String getAndroidId(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getCustomAndoirdID(Context context, String CompanyCode)
    {
        // Changing any part of this string, or the order of its parts, gives a different hash.
        // Build.TIME is appended as decimal text, and a null part is appended as the text "null".
        String androidid = CompanyCode+Build.BOARD + Build.BRAND + Build.DEVICE +
                Build.USER + Build.DISPLAY + Build.HOST + Build.ID +
                Build.MANUFACTURER + Build.MODEL + Build.PRODUCT +
                Build.HARDWARE + Build.FINGERPRINT + Build.VERSION.INCREMENTAL + Build.TIME + TryGetSerailCode() + getAndroidId(context);
        Log.d("getCustomAndoirdID", "androidid = "+androidid);
        // Returns the 32-character lowercase hex digest, or null if MD5 is unavailable.
        return CreateMD5Str(androidid);
    }
}
