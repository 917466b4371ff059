/*
 * Hosts app-bundled HTML pages or remote pages in a WebView and reports page events back to engine
 * callbacks. loadFile and loadUrl(Map) store a pair of callback ids in the single shared callback
 * field before loading. The inner client fires the load id once the page reports full progress, or
 * the fail id on a load error, and then clears the field, so each request's ids fire at most once.
 * JavaScript reaches native code through prompt(): a prompt whose default value is FP_ACTION goes
 * to an FPBridge, and any other prompt shows a native OK/Cancel dialog.
 */
package com.galnovan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.galnovan.uiaction.FPUIActionStartActivity;

import java.util.Map;

@SuppressLint("ViewConstructor")
public class FPWebView extends WebView {

    private static final String TAG = FPWebView.class.getSimpleName();

    private FPView manipulator;

    /**
     * Holds the engine callback ids for one load request; the client below passes onLoad or onFail
     * to FPEngine.invokeCallback.
     */
    private static class FPWebViewCallback {
        private FPWebView caller;
        private int       onLoad = -1;
        private int       onFail = -1;

        public FPWebViewCallback(int onLoad, int onFail) {
            this.onFail = onFail;
            this.onLoad = onLoad;
        }
    }

    /**
     * Settings are applied before FPView wraps this view. setWebContentsDebuggingEnabled is a
     * static switch, so on KitKat and later it enables remote debugging for every WebView in the
     * process.
     */
    public FPWebView(Context context) {
        super(context);
        applyStandardSettings();
        manipulator = new FPView(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

    }

    public void setFile(String fileName) {
        String assetPath = "file:///android_asset/" + fileName;
        loadUrl(assetPath);
    }

    public FPView getManipulator() {
        return this.manipulator;
    }

    /**
     * Pending callbacks for the latest loadFile or loadUrl(Map) call; a new call replaces any
     * earlier one that has not fired yet, and the client sets it back to null after firing.
     */
    private FPWebViewCallback callback = null;

    /**
     * Loads a local asset file into the webview
     *
     * @param args
     */
    public void loadFile(Map<?, ?> args) {
        String filename = (String) args.get("filename");
        int onLoad = FPUtil.intValueForObject(args.get("onLoad"));
        int onFail = FPUtil.intValueForObject(args.get("onFail"));

        // Registered before loading starts, so the client's finish or error handler can see it.
        callback = new FPWebViewCallback(onLoad, onFail);
        String fullPath = "file:///android_asset/" + filename;
        loadUrl(fullPath);
    }

    /**
     * Loads a url into the webview
     *
     * @param args
     */
    public void loadUrl(Map<?, ?> args) {
        String url = (String) args.get("url");
        int onLoad = FPUtil.intValueForObject(args.get("onLoad"));
        int onFail = FPUtil.intValueForObject(args.get("onFail"));

        callback = new FPWebViewCallback(onLoad, onFail);
        // Resolves to the WebView's own loadUrl(String) overload, not back into this method.
        loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void applyStandardSettings() {
        getSettings().setJavaScriptEnabled(true);
        // One bridge instance is captured by the chrome client and serves all FP_ACTION prompts
        // from this view.
        final FPBridge bridge = new FPBridge();

        setWebViewClient(new FieryClient());
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        getSettings().setAppCacheEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setDatabaseEnabled(true);

        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        setWebChromeClient(new WebChromeClient(){
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants geolocation to every origin that asks, without retaining the choice.
                callback.invoke(origin, true, false);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                // The default-value argument acts as a marker: a case-insensitive FP_ACTION makes
                // the message a bridge command, and the bridge's return string becomes the
                // prompt's result in JavaScript.
                if (defaultValue != null && defaultValue.equalsIgnoreCase("FP_ACTION")) {
                    // Only the app's own asset pages may drive the bridge
                    if (url != null && url.startsWith("file:///android_asset/")) {
                        String returnValue = bridge.action(message);
                        result.confirm(returnValue);
                    } else {
                        // Pages outside the asset folder get a cancelled prompt, which JavaScript
                        // sees as null.
                        result.cancel();
                    }
                } else{
                    // Ordinary prompts show the message in a dialog titled with the app name;
                    // Cancel and dismissing the dialog both cancel the result, so the page is not
                    // left waiting.
                    new AlertDialog.Builder(getContext())
                            .setTitle(FPUtil.getAppDisplayName(FPActivity.applicationContext))
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            result.confirm();
                                        }
                                    })
                            .setNegativeButton(android.R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            result.cancel();
                                        }
                                    })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    result.cancel();
                                }
                            })
                            .create()
                            .show();
                }
                // Returning true tells the WebView that this client handled the prompt, so no
                // default dialog appears.
                return true;
            }
        });
    }

    class FieryClient extends WebViewClient {

        /**
         * tel: links go to the dialer as a queued start-activity action, and every other URL loads
         * in this same view. Returning true stops the WebView from handling the navigation itself.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")){
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                FPUIActionStartActivity action = new FPUIActionStartActivity(intent, -1, false);
                FPActionHub.Instance().queueAction(action);
            } else{
                view.loadUrl(url);
            }

            return true;
        }

        public void onPageFinished(WebView view, String url) {
            // onPageFinished can run before loading is complete, so the load callback fires only
            // at progress 100. Below that, nothing fires and the callback stays pending.
            if (getProgress() >= 100){
                if (callback != null){
                    FPEngine.Instance().invokeCallback(callback.onLoad, null);
                    callback = null;
                }
            }
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error description becomes the callback argument. Clearing the field keeps a
            // later onPageFinished from also reporting a load.
            if (callback != null){
                FPEngine.Instance().invokeCallback(callback.onFail, description);
                callback = null;
            }
            Log.e(TAG, description);
        }

    }


}
