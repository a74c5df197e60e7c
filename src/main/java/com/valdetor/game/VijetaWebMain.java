/*
 * Shows the URL from the launch intent's "url" extra in a WebView that fills a ResizeLayout, with
 * a close button and the navigation bar hidden. onCreate builds the views, stores the instance and
 * its WebView in static fields, loads the page through StartupWebView and registers the activity
 * with VijetaWebFrame; onDestroy undoes that for the current instance. A file upload requested by
 * the page launches a picker with REQUEST_CODE_FILE_CHOOSER. The result comes back through
 * onActivityResult to onFileSelected, which hands the chosen URIs to the pending callback that
 * matches the API level.
 */
package com.valdetor.game;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.cocos2dx.lib.ResizeLayout;

/**
 * Full-screen WebView with a close button at the top right. The static fields point at the most
 * recently created instance until it is destroyed.
 */
public class VijetaWebMain extends Activity
{

    protected org.cocos2dx.lib.ResizeLayout mFrameLayout = null;
    /**
     * Static so that StartupWebView's runnable and onDestroy reach the current page's view; each
     * onCreate replaces it.
     */
    private static WebView webView = null;
    public static VijetaWebMain m_activity = null;
    private static ProgressBar pb;
    /**
     * Shared by both chooser paths so that onActivityResult can recognise their results.
     */
    private static final int REQUEST_CODE_FILE_CHOOSER = 1;
    /**
     * Pending callback for the pre-Lollipop path; set by openFileSelector and cleared once a value
     * is delivered.
     */
    private ValueCallback<Uri> mUploadCallbackForLowApi;
    /**
     * Pending callback set by onShowFileChooser; cleared after delivery, so a later result finds
     * null and is ignored.
     */
    private ValueCallback<Uri[]> mUploadCallbackForHighApi;

    private Intent getFileSelectorIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    private void onFileSelected(int resultCode, Intent data) {
        // API 21+ delivers results through the Uri[] callback
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(mUploadCallbackForHighApi == null) return;
            // A cancelled pick yields null here, and that null is still delivered so the page's
            // pending request ends.
            Uri[] results =WebChromeClient.FileChooserParams.parseResult(resultCode, data);
            mUploadCallbackForHighApi.onReceiveValue(results);
            // Clearing the field means each callback receives at most one value.
            mUploadCallbackForHighApi = null;
        } else {

            if (null == mUploadCallbackForLowApi) return;
            // A cancelled result can carry null data, which becomes a null URI for the page.
            Uri result = (null == data) ? null : data.getData();
            mUploadCallbackForLowApi.onReceiveValue(result);
            mUploadCallbackForLowApi = null;
        }
    }

    /**
     * Chrome client given to the WebView; it stores each file-chooser callback in the activity's
     * fields before launching a picker.
     */
    private WebChromeClient myWebChromeClient = new WebChromeClient(){
        // Legacy file chooser callbacks, not part of the public SDK
        protected void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileSelector(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
            openFileSelector(uploadMsg);
        }

        // Stores the callback first so that onFileSelected can answer it; returns true only when
        // the picker activity started, and false tells the WebView the request was not handled.
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            mUploadCallbackForHighApi = filePathCallback;
            // The intent is built from the page's own accept settings.
            Intent intent = fileChooserParams.createIntent();
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

    };
    /**
     * Wraps the GET_CONTENT intent in a system chooser titled "File Chooser"; the result arrives
     * through onActivityResult like the Lollipop path.
     */
    private void openFileSelector(ValueCallback <Uri> filePathCallback) {
        mUploadCallbackForLowApi = filePathCallback;
        Intent intent = Intent.createChooser(getFileSelectorIntent(), "File Chooser");
        startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER);
    }

    /**
     * Configures the static webView and loads url on the UI thread; it relies on onCreate having
     * set webView and m_activity first.
     */
    public void StartupWebView(String url, int func) {
        // 切換到Main Thread
        Runnable runnable = new Runnable() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void run() {
                webView.setFocusable(true);
                webView.setFocusableInTouchMode(true);
                webView.setBackgroundColor(1);

                webView.getSettings().setSupportZoom(false);

                // DOM storage lets pages use localStorage and sessionStorage.
                webView.getSettings().setDomStorageEnabled(true);

                webView.getSettings().setJavaScriptEnabled(true);
                // Lets scripts open new windows without a user gesture.
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

                // 加入網頁最適縮放
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);

                // LOAD_DEFAULT uses cached resources according to normal HTTP cache rules.
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

                webView.setWebChromeClient(myWebChromeClient);

                // Setting any WebViewClient keeps link navigation inside this WebView rather than
                // handing it to an external browser.
                webView.setWebViewClient(
                        new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {}
                        }
                );
                webView.loadUrl(url);
            }
        };
        // Posted through the static m_activity rather than this instance.
        m_activity.runOnUiThread(runnable);
    }

    public void hidenavigation()
    {
        final View decorView = getWindow().getDecorView();
        // immersive mode with the navigation bar hidden
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        |View.SYSTEM_UI_FLAG_IMMERSIVE
        );

        decorView.setOnSystemUiVisibilityChangeListener (new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The flags set above include LAYOUT_FULLSCREEN but not FULLSCREEN, so this test
                // passes whenever the reported visibility lacks FULLSCREEN, and the same immersive
                // flags are applied again.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    |View.SYSTEM_UI_FLAG_IMMERSIVE
                    );
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both OK and CANCELED are forwarded so that a cancelled pick still releases the waiting
        // callback; any other result code leaves the callback pending.
        if (requestCode == REQUEST_CODE_FILE_CHOOSER && (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED)) {
            onFileSelected(resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set first because the view setup below creates views through m_activity.
        m_activity = this;

        // FILL_PARENT is the older name of MATCH_PARENT, so both views fill the layout.
        ViewGroup.LayoutParams framelayout_params =
                new ViewGroup.LayoutParams(   ViewGroup.LayoutParams.FILL_PARENT,
                                              ViewGroup.LayoutParams.FILL_PARENT);

        mFrameLayout = new org.cocos2dx.lib.ResizeLayout(this);
        mFrameLayout.setLayoutParams(framelayout_params);
        setContentView(mFrameLayout);

        // read intent.
        Intent intent = getIntent();
        String url 		   = intent.getStringExtra("url");
        intent.getStringExtra("title");
        intent.getStringExtra("hideloading");
        int    func        = intent.getIntExtra("func",-1000); // Default 是-1000.

        // Added to the layout before the button, so the button is drawn on top of the page in the
        // frame.
        webView = new WebView(m_activity);
        android.widget.FrameLayout.LayoutParams webview_params =
                new android.widget.FrameLayout.LayoutParams(   ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT);
        webview_params.gravity = android.view.Gravity.LEFT | android.view.Gravity.TOP;
        webView.setLayoutParams(webview_params);
        m_activity.mFrameLayout.addView(webView);

        // 按鈕
        Button btnClose = new Button(m_activity);
        android.widget.FrameLayout.LayoutParams button_params =
                new android.widget.FrameLayout.LayoutParams(    ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins the button to the top-right corner above the WebView.
        button_params.gravity = Gravity.TOP | Gravity.RIGHT;
        btnClose.setLayoutParams(button_params);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View v)
            {
                // finish leads to onDestroy, which removes and destroys the WebView.
                VijetaWebMain.this.finish();

            }
        });
        m_activity.mFrameLayout.addView(btnClose);

        // WebView
        StartupWebView(url, func);

        // Registers this activity with VijetaWebFrame; onDestroy passes null to undo it.
        VijetaWebFrame.initActy(this);
        // Applied last, after the content view and its children are in place.
        hidenavigation();

    }

    @Override
    protected void onDestroy()
    {
        // Releases the statics only while they still point at this page, not at a newer one.
        if (m_activity == this) {
            // The view is detached from the layout before being destroyed, and the statics are
            // then nulled so no reference to this finished activity remains.
            mFrameLayout.removeView(webView);
            webView.destroy();
            webView = null;
            m_activity = null;
            VijetaWebFrame.initActy(null);
        }
        super.onDestroy();
    }

    /**
     * This override and the lifecycle overrides below only call the Activity implementation, so
     * the WebView is not paused or resumed along with the activity.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

}
