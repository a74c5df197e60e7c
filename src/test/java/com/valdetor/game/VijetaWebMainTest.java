/*
 * Opens VijetaWebMain the way the game does, through GameActivity.StartupWebView, then builds the
 * page from the intent that call started. Tests check the WebView's setup, closing and clean-up,
 * and file upload through the WebChromeClient. ShadowFileChooserParams is installed because picker
 * results are parsed through FileChooserParams.parseResult.
 */
package com.valdetor.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileChooserParams.class)
public class VijetaWebMainTest {

    private static final String URL = "https://pay.example.test/order?id=7";
    /**
     * Kept so a test can drive the page's lifecycle, such as destroy.
     */
    private ActivityController<VijetaWebMain> controller;

    private VijetaWebMain openPage() throws Exception {
        GameActivity game = GameActivityTest.launch();
        GameActivity.StartupWebView(URL, "Shop", "0", 3);
        // StartupWebView only starts an intent; the page is built from that intent so it gets what
        // StartupWebView put in it.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(VijetaWebMain.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(VijetaWebMain.class, started).setup();
        return controller.get();
    }

    @Test
    public void pageLoadsUrlImmersiveAndCloses() throws Exception {
        VijetaWebMain page = openPage();
        // Child 0 of mFrameLayout is the WebView and child 1 is the close control.
        WebView webView = (WebView) page.mFrameLayout.getChildAt(0);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertNotEquals(0, page.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Clicking the close control finishes the page. Destroy then destroys the WebView,
        // detaches it and clears m_activity.
        page.mFrameLayout.getChildAt(1).performClick();
        assertTrue(page.isFinishing());
        controller.destroy();
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertNull(webView.getParent());
        assertNull(VijetaWebMain.m_activity);
    }

    @Test
    public void fileUploadGetsPickedFileOrNull() throws Exception {
        VijetaWebMain page = openPage();
        WebView webView = (WebView) page.mFrameLayout.getChildAt(0);
        WebChromeClient client = shadowOf(webView).getWebChromeClient();
        WebChromeClient.FileChooserParams params = mock(WebChromeClient.FileChooserParams.class);
        // The page is expected to add CATEGORY_OPENABLE to this intent and start it for a result.
        when(params.createIntent()).thenReturn(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> callback = answers::add;

        assertTrue(client.onShowFileChooser(webView, callback, params));
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        assertTrue(picker.intent.hasCategory(Intent.CATEGORY_OPENABLE));
        Uri picked = Uri.parse("content://media/external/images/1");
        // RESULT_OK with data gives the callback a one-element array holding the picked Uri.
        page.onActivityResult(picker.requestCode, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, answers.get(0));

        // Reuses the first request code, so the page must use the same code each time; a cancel
        // with no data gives the callback null.
        client.onShowFileChooser(webView, callback, params);
        page.onActivityResult(picker.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
    }
}
