/*
 * Wraps the Adjust attribution SDK for the game. shared() returns a singleton whose init stores
 * the GameActivity and then configures Adjust with listeners, a session callback parameter and
 * activity lifecycle hooks. Attribution is flattened into a "key=value&..." string and cached in a
 * static field: the attribution listener fills it and passes it to Lua through luaGlobalFunC, and
 * getAdjustAttrbutionData fetches it again while it is still empty. adjustTrackEvent turns a
 * "k=v&k=v" string into revenue, order id and callback parameters. init has to run before
 * initAdjust or any attribution callback, since both read the stored activity.
 */
package com.valdetor.game;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;

public class AdjustSdk {

    /**
     * Passed unchanged with environment to the AdjustConfig built in initAdjust.
     */
    private static String appToken = "YOUR_ADJUST_APP_TOKEN";
    private static String environment = "production";
    /**
     * Set only by init. initAdjust reads it for the config context and the Application, and the
     * attribution listener reads it to reach Lua.
     */
    private static GameActivity mAppActivity;
    /**
     * Empty string means no attribution has been cached yet. Written by the attribution listener
     * and by getAdjustAttrbutionData.
     */
    public static String mAttrbutionData = "";

    /**
     * Concatenates eleven attribution fields in a fixed order, with no trailing '&' after
     * costCurrency. Values are inserted as they are, so a null field appears as the text "null".
     * For example, trackerName "Organic" contributes "trackerName=Organic&".
     */
    public static String AdjustToQueryStr(AdjustAttribution attribution) {
        String queryStr = "";
        queryStr += "trackerToken=" + attribution.trackerToken + "&";
        queryStr += "trackerName=" + attribution.trackerName + "&";
        queryStr += "network=" + attribution.network + "&";
        queryStr += "campaign=" + attribution.campaign + "&";
        queryStr += "adgroup=" + attribution.adgroup + "&";
        queryStr += "creative=" + attribution.creative + "&";
        queryStr += "clickLabel=" + attribution.clickLabel + "&";
        queryStr += "adid=" + attribution.adid + "&";
        queryStr += "costType=" + attribution.costType + "&";
        queryStr += "costAmount=" + attribution.costAmount + "&";
        queryStr += "costCurrency=" + attribution.costCurrency ;

        Log.d("AdjustSdk","dump attribution data: " + queryStr);
        return queryStr;
    }

    /**
     * params has the form "k=v&k=v" and must not be null. For example,
     * "revenue=1.99&currency=USD&orderid=A1&level=5" gives revenue 1.99 USD, order id A1 and the
     * callback parameter level=5.
     */
    public static void adjustTrackEvent(String event_id, String params) {
        // Created before parsing, so an empty params string still tracks the bare event id.
        AdjustEvent event = new AdjustEvent(event_id);

        // params must not be null, because equals is called on it directly.
        if(!params.equals("")) {
            float revenue = 0;
            String revenue_currency = "";
            String orderid = "";
            // Each piece needs a value after '='. Something like "k" or "k=" gives a one-element
            // pair and pair[1] throws. With "a=b=c" only "b" is used as the value.
            String[] kvs = params.split("&");
            for (String kv : kvs) {
                String[] pair = kv.split("=");
                // The keys revenue, currency and orderid are consumed here. Every other key
                // becomes a callback parameter, and a repeated key is added again.
                if (pair[0].equals("revenue")) {
                    // A non-numeric value throws NumberFormatException and the event is not
                    // tracked.
                    revenue = Float.parseFloat(pair[1]);
                } else if (pair[0].equals("currency")) {
                    revenue_currency = pair[1];
                } else if (pair[0].equals("orderid")) {
                    orderid = pair[1];
                } else {
                    event.addCallbackParameter(pair[0], pair[1]);
                }
            }

            // Revenue is attached only when a currency was given. "revenue=2" alone is dropped,
            // while "currency=USD" alone sets revenue 0 in USD.
            if (revenue_currency.length() > 0) {
                event.setRevenue(revenue, revenue_currency);

                // The order id is only used together with revenue. Without a currency it is
                // ignored.
                if (orderid.length() > 0) {
                    event.setOrderId(orderid);
                }
            }
        }

        Adjust.trackEvent(event);
    }

    /**
     * Returns the cached string. If it is still empty, it asks Adjust directly and caches the
     * result. When Adjust has no attribution yet, "" is returned and the lookup is repeated on the
     * next call.
     */
    public static String getAdjustAttrbutionData() {
        if (mAttrbutionData.equals("")) {
            Log.d("AdjustSdk", "getAdjustAttrbutionData null ,get Attrbution again");
            AdjustAttribution attribution = Adjust.getAttribution();
            if (attribution != null) {
                mAttrbutionData = AdjustToQueryStr(attribution);
            }
        }

        return mAttrbutionData;
    }

    /**
     * Holder class: mInstance is built when shared() first touches this class. The JVM's class
     * initialisation gives one instance without explicit locking.
     */
    private static class AdjustSdkInstance {
        private final static AdjustSdk mInstance = new AdjustSdk();
    }

    public static AdjustSdk shared() {
        return AdjustSdkInstance.mInstance;
    }

    private AdjustSdk() {

    }

    /**
     * Stores the activity before initAdjust, which dereferences it.
     */
    public void init(GameActivity appActivity) {
        mAppActivity = appActivity;
        initAdjust();
    }

    public void initAdjust() {
        Log.d("AdjustSdk","initAdjust...");
        // VERBOSE log level makes the SDK log everything at debug level.
        AdjustConfig config = new AdjustConfig(mAppActivity, appToken, environment);
        config.setLogLevel(LogLevel.VERBOSE);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                                                   @Override
                                                   public void onAttributionChanged(AdjustAttribution attribution) {
                                                       Log.d("AdjustSdk", "Attribution callback called!");
                                                       Log.d("AdjustSdk", "Attribution: " + attribution.toString());
                                                       // The cache is updated before notifying Lua, so a
                                                       // later getAdjustAttrbutionData returns the same
                                                       // string that Lua received.
                                                       mAttrbutionData = AdjustToQueryStr(attribution);
                                                       mAppActivity.luaGlobalFunC("OnAdjustAttrbutionData", mAttrbutionData);
                                                   }
                                               });

        // The event and session success and failure listeners below only log what they receive.
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
                                                       @Override
                                                       public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                                                           Log.d("AdjustSdk", "Event success callback called!");
                                                           Log.d("AdjustSdk", "Event success data: " + eventSuccessResponseData.toString());
                                                       }
                                                   }
        );

        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
                                                    @Override
                                                    public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                                                        Log.d("AdjustSdk", "Event failure callback called!");
                                                        Log.d("AdjustSdk", "Event failure data: " + eventFailureResponseData.toString());
                                                    }
                                                }
        );

        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
                                                         @Override
                                                         public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
                                                             Log.d("AdjustSdk", "Session success callback called!");
                                                             Log.d("AdjustSdk", "Session success data: " + sessionSuccessResponseData.toString());
                                                         }
                                                     }
        );

        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
                                                      @Override
                                                      public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                                                          Log.d("AdjustSdk", "Session failure callback called!");
                                                          Log.d("AdjustSdk", "Session failure data: " + sessionFailureResponseData.toString());
                                                      }
                                                  }
        );

        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
                                                 @Override
                                                 public boolean launchReceivedDeeplink(Uri deeplink) {
                                                     Log.d("AdjustSdk", "Deferred deep link callback called!");
                                                     Log.d("AdjustSdk", "Deep link URL: " + deeplink);
                                                     // Returning true lets Adjust open the deferred deep
                                                     // link itself.
                                                     return true;
                                                 }
                                             }
        );

        config.setSendInBackground(true);
        // Added before Adjust.onCreate, so the custom_uid value from GameActivity.Uuid is set
        // before the SDK starts.
        Adjust.addSessionCallbackParameter("custom_uid",GameActivity.Uuid);

        Adjust.onCreate(config);

        // Application.registerActivityLifecycleCallbacks exists from API 14 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Log.d("AdjustSdk","initAdjust api level > 14...");
            AdjustLifecycleCallbacks adjustLifecycleCallbacks = new AdjustLifecycleCallbacks();
            mAppActivity.getApplication().registerActivityLifecycleCallbacks(adjustLifecycleCallbacks);
        } else {
            // On older API levels no lifecycle callbacks are registered, so this class never calls
            // Adjust.onResume or onPause.
            Log.e("AdjustSdk","error initAdjust api level < 14 ...");
        }
    }

    /**
     * Only resume and pause are forwarded. Adjust uses them to track sessions, and the remaining
     * callbacks are empty.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }


        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    }


}
