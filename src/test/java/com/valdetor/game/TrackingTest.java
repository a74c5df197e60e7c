/*
 * Checks how GameActivity drives the AppsFlyer and Adjust libraries, with their static entry
 * points replaced by Mockito static mocks. Tests launch and wait through GameActivityTest's
 * helpers. When the start-up calls must be seen, the mocks are opened before the activity is
 * created. try-with-resources closes each mock, so none lasts beyond its test. ArgumentCaptor
 * reaches the listeners and events the game builds, and GameActivityTest.luaCalls reads back what
 * was sent to Lua.
 */
package com.valdetor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import android.os.Build;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Test
    public void appsFlyerStartsWithUuidAndTakesConversionData() throws Exception {
        AppsFlyerLib appsFlyer = mock(AppsFlyerLib.class);
        try (MockedStatic<AppsFlyerLib> mocked = mockStatic(AppsFlyerLib.class)) {
            // getInstance returns the mock before launch, so the AppsFlyer calls made during
            // start-up go to it.
            mocked.when(AppsFlyerLib::getInstance).thenReturn(appsFlyer);
            GameActivity.Uuid = "";
            GameActivity activity = GameActivityTest.launch();
            GameActivityTest.awaitUuid();

            // atLeastOnce lets the user ID be set more than once during start-up; it must equal
            // the final Uuid.
            verify(appsFlyer, atLeastOnce()).setCustomerUserId(GameActivity.Uuid);
            ArgumentCaptor<AppsFlyerConversionListener> listener = ArgumentCaptor.forClass(AppsFlyerConversionListener.class);
            // Captures the conversion listener so the test can call it as the library would.
            verify(appsFlyer, atLeastOnce()).init(any(), listener.capture(), eq(activity));
            verify(appsFlyer, atLeastOnce()).start(activity);

            // LinkedHashMap keeps insertion order, which fixes the order of the pairs in
            // getAFData.
            Map<String, Object> conversion = new LinkedHashMap<>();
            conversion.put("media_source", "fb");
            conversion.put("af_referrer_customer_id", "u9");
            listener.getValue().onConversionDataSuccess(conversion);
            assertEquals("fb", GameActivity.getAFChannelId());
            assertEquals("u9", GameActivity.getAfAgentId());
            // Each pair is written as key=value followed by &, so the string ends with &.
            assertEquals("media_source=fb&af_referrer_customer_id=u9&", GameActivity.getAFData());
            assertTrue(GameActivityTest.luaCalls().contains("SendAFData(media_source=fb&af_referrer_customer_id=u9&)"));

            // The query "a=1&b=2" is expected to become the map a→1, b→2 passed to logEvent.
            GameActivity.appsFlyerTrackEvent("purchase", "a=1&b=2");
            verify(appsFlyer).logEvent(eq(activity), eq("purchase"), eq(Map.of("a", "1", "b", "2")), any());
        }
    }

    @Test
    public void inviteLinkCarriesChannelCampaignAndParameters() throws Exception {
        GameActivityTest.launch();
        // Cleared so that the wait below ends only when this call's link arrives.
        GameActivity.AFOnelinkUrl = "";
        // Only the channel, user ID, campaign and last parameter are checked here; the three empty
        // arguments are not.
        GameActivity.setAppsFlyerInviteurl("wechat", "u9", "summer", "", "", "", "x=1");
        GameActivityTest.await(() -> !GameActivity.getAFOnelinkUrl().isEmpty());
        String link = GameActivity.getAFOnelinkUrl();
        // The link is the failure message, so a mismatch shows the whole URL.
        assertTrue(link, link.contains("af_channel=wechat") && link.contains("c=summer")
                && link.contains("af_referrer_customer_id=u9") && link.contains("x=1"));
    }

    @Test
    public void adjustEventTakesRevenueOrderAndCallbackParameters() throws Exception {
        GameActivityTest.launch();
        try (MockedStatic<Adjust> adjust = mockStatic(Adjust.class)) {
            // revenue, currency and orderid fill the event's own fields, and level goes to the
            // callback parameters.
            GameActivity.adjustTrackEvent("abc123def456", "revenue=1.99&currency=USD&orderid=A1&level=5");
            ArgumentCaptor<AdjustEvent> event = ArgumentCaptor.forClass(AdjustEvent.class);
            adjust.verify(() -> Adjust.trackEvent(event.capture()));
            assertEquals(1.99, event.getValue().revenue, 0.001);
            assertEquals("USD", event.getValue().currency);
            assertEquals("A1", event.getValue().orderId);
            assertEquals(Map.of("level", "5"), event.getValue().callbackParameters);

            // Without a currency, neither the revenue nor the order ID is set.
            GameActivity.adjustTrackEvent("abc123def456", "revenue=1.99&orderid=A2");
            // times(2) counts both calls, and the captor's latest value is the second event.
            adjust.verify(() -> Adjust.trackEvent(event.capture()), times(2));
            assertNull(event.getValue().revenue);
            assertNull(event.getValue().orderId);

            // A pair with no = sign is expected to throw ArrayIndexOutOfBoundsException.
            assertThrows(ArrayIndexOutOfBoundsException.class, () -> GameActivity.adjustTrackEvent("abc123def456", "level"));
        }
    }

    @Test
    public void adjustTracksSessionsBelowApi29() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // Forces SDK_INT to 28 for this test; the finally block puts the real value back.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try (MockedStatic<Adjust> adjust = mockStatic(Adjust.class)) {
            GameActivity.Uuid = "";
            // Created while Adjust is mocked, so the session calls on pause and resume reach the
            // mock.
            ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, GameActivityTest.launcherIntent()).setup();
            GameActivityTest.awaitUuid();
            game.pause().resume();
            adjust.verify(Adjust::onPause);
            adjust.verify(Adjust::onResume);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void adjustAttributionReachesLua() throws Exception {
        GameActivityTest.launch();
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.trackerToken = "t1";
        attribution.network = "fb";
        attribution.costAmount = 0.5;
        // Eleven fields in a fixed order; unset fields print as null and costAmount prints as 0.5.
        String query = "trackerToken=t1&trackerName=null&network=fb&campaign=null&adgroup=null&creative=null"
                + "&clickLabel=null&adid=null&costType=null&costAmount=0.5&costCurrency=null";
        try (MockedStatic<Adjust> adjust = mockStatic(Adjust.class)) {
            adjust.when(Adjust::getAttribution).thenReturn(attribution);
            // Clearing the cached data makes getAdjustAttrbutionData build it from
            // Adjust.getAttribution.
            AdjustSdk.mAttrbutionData = "";
            assertEquals(query, GameActivity.getAdjustAttrbutionData());

            GameActivity.initAdjustSdk();
            ArgumentCaptor<AdjustConfig> config = ArgumentCaptor.forClass(AdjustConfig.class);
            // Captures the config passed to Adjust.onCreate to reach its attribution listener.
            adjust.verify(() -> Adjust.onCreate(config.capture()));
            attribution.campaign = "summer";
            // Calling the listener with campaign now set to summer is expected to replace the
            // cached data and send it to Lua.
            config.getValue().onAttributionChangedListener.onAttributionChanged(attribution);
            String changed = query.replace("campaign=null", "campaign=summer");
            assertEquals(changed, GameActivity.getAdjustAttrbutionData());
            assertTrue(GameActivityTest.luaCalls().contains("OnAdjustAttrbutionData(" + changed + ")"));
        }
    }
}
