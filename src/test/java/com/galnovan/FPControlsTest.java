/*
 * These tests check the native controls through bridge commands. Setters are checked against the
 * view's own state, getters through the sync path, and events by comparing the last script run.
 * The call helper uses the class name as the object id, so each test has one object per control
 * class. A WebView shadow lets a test choose the load progress that the onPageFinished checks
 * depend on.
 */
package com.galnovan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Installs the progress shadow for every test in this class.
 */
@Config(shadows = FPControlsTest.ShadowLoadingWebView.class)
public class FPControlsTest extends FPTestCase {

    /** The web engine's load progress, which Robolectric leaves at 0. */
    @Implements(WebView.class)
    public static class ShadowLoadingWebView extends ShadowWebView {
        /**
         * Static, so the value is shared by all shadowed WebViews and carries over between tests
         * unless a test sets it.
         */
        static int progress;

        @Implementation
        protected int getProgress() {
            return progress;
        }
    }

    /** Runs "Class#method" on the object with the id "Class" and returns the object. */
    private Object call(String command, Object... keysAndValues) throws Exception {
        // For example, "FPLabel#setTitle" gives the id "FPLabel".
        String id = command.split("#")[0];
        action(command, id, keysAndValues);
        return object(id);
    }

    @Test
    public void labelsTextFieldsAndButtonsShowAndReport() throws Exception {
        FPLabel label = (FPLabel) call("FPLabel#__initialize");
        call("FPLabel#setMaxLines", "maxLines", 2);
        // "right|bottom" must become END | BOTTOM, so "right" maps to the layout-relative end.
        call("FPLabel#setAlign", "align", "right|bottom");
        // A colour is accepted without "#" here and with it in the placeholder colour below.
        call("FPLabel#setTextColor", "color", "0000ff");
        call("FPLabel#setTextSize", "size", 18);
        call("FPLabel#setTypeface", "typeface", "bold");
        assertEquals(2, label.getMaxLines());
        assertEquals(Gravity.END | Gravity.BOTTOM, label.getGravity());
        assertEquals(Color.BLUE, label.getCurrentTextColor());
        assertEquals(18f, label.getTextSize(), 0);
        assertEquals(android.graphics.Typeface.BOLD, label.getTypeface().getStyle());

        // No __initialize comes first, yet the cast needs an object, so the test expects the first
        // command on a new id to create it.
        FPTextField field = (FPTextField) call("FPTextField#setText", "text", "abc");
        call("FPTextField#setPlaceholder", "placeholder", "Name");
        call("FPTextField#setPlaceholderColor", "placeholderColor", "#ff0000");
        call("FPTextField#setAlign", "align", "center");
        // "secure" switches password masking on, and false below switches it off again.
        call("FPTextField#setSecure", "secure", true);
        assertEquals("abc", sync("FPTextField#getText", "FPTextField"));
        assertEquals("Name", field.getHint().toString());
        assertEquals(Color.RED, field.getCurrentHintTextColor());
        assertEquals(Gravity.CENTER, field.getGravity());
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        call("FPTextField#setSecure", "secure", false);
        assertFalse(field.getTransformationMethod() instanceof PasswordTransformationMethod);

        FPButton button = (FPButton) call("FPButton#setTitle", "title", "OK");
        call("FPButton#addEventListener", "eventName", "onClick", "callback", 31);
        assertEquals("OK", sync("FPButton#getTitle", "FPButton"));
        // The click fires onClick, and listener 31 is invoked with no arguments.
        button.performClick();
        idle();
        assertEquals("javascript:Bridge.invoke('31', []);", lastScript());
    }

    @Test
    public void valueControlsTakeAndReportTheirValues() throws Exception {
        FPCheckBox box = (FPCheckBox) call("FPCheckBox#setTitle", "title", "Agree");
        call("FPCheckBox#setChecked", "checked", true);
        assertEquals("Agree", box.getText().toString());
        assertEquals("true", sync("FPCheckBox#isChecked", "FPCheckBox"));
        // setAttributes takes a JSONObject: '0' reads as unchecked and 'TRUE' as checked.
        call("FPCheckBox#setAttributes", "attributes", new JSONObject("{checked:'0'}"));
        assertFalse(box.isChecked());
        call("FPCheckBox#setAttributes", "attributes", new JSONObject("{checked:'TRUE'}"));
        assertTrue(box.isChecked());

        // The listener is added before the first setValue so that the change is reported.
        FPSlider slider = (FPSlider) call("FPSlider#setMaxValue", "maxValue", 50);
        call("FPSlider#addEventListener", "eventName", "onValueChanged", "callback", 41);
        call("FPSlider#setValue", "value", 30);
        assertEquals(50, slider.getMax());
        assertEquals(30, slider.getProgress());
        // While the slider is continuous, setValue reports at once: value 30 sends [30].
        String first = lastScript();
        assertEquals("javascript:Bridge.invoke('41', [30]);", first);
        // Once continuous is false, setValue(40) sends nothing until tracking stops.
        call("FPSlider#setContinuous", "continuous", false);
        call("FPSlider#setValue", "value", 40);
        assertEquals(first, lastScript());
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        idle();
        assertEquals("javascript:Bridge.invoke('41', [40]);", lastScript());
        // A minimum of 10 with a maximum of 50 gives the SeekBar a max of 50 - 10 = 40. Value 30
        // is still reported as 30.
        call("FPSlider#setMinValue", "minValue", 10);
        call("FPSlider#setValue", "value", 30);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        idle();
        assertEquals(40, slider.getMax());
        assertEquals("javascript:Bridge.invoke('41', [30]);", lastScript());

        assertEquals(60, ((FPProgressBar) call("FPProgressBar#setProgress", "progress", 60)).getProgress());
        // An activity indicator is an indeterminate progress bar from the start.
        assertTrue(((FPActivityIndicator) call("FPActivityIndicator#__initialize")).isIndeterminate());
    }

    @Test
    public void imagesComeFromDrawablesOrUrls() throws Exception {
        // "poi_red.png" resolves to the drawable resource poi_red, without the extension.
        FPImageView image = (FPImageView) call("FPImageView#setImage", "image", "poi_red.png");
        call("FPImageView#setScaleType", "scaleType", "centerCrop");
        assertEquals(R.drawable.poi_red, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(ImageView.ScaleType.CENTER_CROP, image.getScaleType());
        // Right after setUrl the placeholder image is shown.
        call("FPImageView#setUrl", "url", "http://127.0.0.1:9/a.png");
        assertEquals(R.drawable.phoenix_placeholder_image, shadowOf(image.getDrawable()).getCreatedFromResId());
        // An empty URL clears the image to a transparent ColorDrawable.
        call("FPImageView#setUrl", "url", "");
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) image.getDrawable()).getColor());
    }

    @Test
    public void webViewsLoadCallBackDialAndPrompt() throws Exception {
        // loadFile loads the file from the app's assets and keeps 51 as its onLoad callback.
        WebView web = (WebView) call("FPWebView#loadFile", "filename", "a.html", "onLoad", 51);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String page = "file:///android_asset/a.html";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // At progress 100, onPageFinished counts as a complete load and sends 51.
        ShadowLoadingWebView.progress = 100;
        client.onPageFinished(web, page);
        idle();
        assertEquals("javascript:Bridge.invoke('51', []);", lastScript());
        // A finish for a URL other than the pending one queues nothing.
        client.onPageFinished(web, "file:///android_asset/b.html");
        assertNull(FPActionHub.Instance().getNextUIAction());
        call("FPWebView#loadUrl", "url", "http://x.test/", "onLoad", 53, "onFail", 54);
        // An error passes its description to onFail (54). The later finish of the same URL then
        // queues nothing, so a failed load never also reports onLoad.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://x.test/");
        idle();
        assertEquals("javascript:Bridge.invoke('54', [\"no host\"]);", lastScript());
        client.onPageFinished(web, "http://x.test/");
        assertNull(FPActionHub.Instance().getNextUIAction());

        // A tel: link is taken over (true) and starts ACTION_DIAL with the same URI.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:555"));
        idle();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555", dial.getDataString());

        // A prompt without the FP_ACTION default becomes a confirm dialog titled with the app's
        // name; OK confirms it and cancelling cancels it.
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(engineView()).getWebChromeClient().onJsPrompt(engineView(), "", "Sure?", "", result);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("FP App", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(result.getResult());
        JsPromptResult dismissed = new JsPromptResult(r -> { });
        shadowOf(engineView()).getWebChromeClient().onJsPrompt(engineView(), "", "Again?", "", dismissed);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertTrue(shadowOf(dismissed).wasCancelled());
    }

    @Test
    public void linksPromptsAndPageEventsTakeTheirBranch() throws Exception {
        WebView web = (WebView) call("FPWebView#__initialize");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An http link loads in the same web view.
        client.shouldOverrideUrlLoading(web, "http://y.test/");
        assertEquals("http://y.test/", shadowOf(web).getLastLoadedUrl());
        String[] granted = new String[1];
        // Geolocation is granted for the asking origin but not retained.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://example.test",
                (origin, allow, retain) -> granted[0] = origin + " " + allow + " " + retain);
        assertEquals("http://example.test true false", granted[0]);

        call("FPLabel#setTitle", "title", "Hi");
        JsPromptResult result = new JsPromptResult(r -> { });
        // An FP_ACTION prompt from the engine view runs its command; with __sync:true the getter's
        // value "Hi" becomes the prompt result.
        shadowOf(engineView()).getWebChromeClient().onJsPrompt(engineView(), "file:///android_asset/baseURL.html",
                "{command:'FPLabel#getTitle',__id:FPLabel,__sync:true}", "FP_ACTION", result);
        assertEquals("Hi", result.getStringResult());
        // The same kind of prompt from the page's own web view is ignored, so the title stays
        // "Hi".
        shadowOf(web).getWebChromeClient().onJsPrompt(web, "http://y.test/",
                "{command:'FPLabel#setTitle',__id:FPLabel,title:'Yo'}", "FP_ACTION", new JsPromptResult(r -> { }));
        idle();
        assertEquals("Hi", ((FPLabel) object("FPLabel")).getText().toString());

        String before = lastScript();
        // A finish at 100 with no load pending sends nothing. After loadFile, a finish at 80
        // counts as incomplete, so 51 is not sent and the last script stays the same.
        ShadowLoadingWebView.progress = 100;
        client.onPageFinished(web, "a.html");
        call("FPWebView#loadFile", "filename", "a.html", "onLoad", 51);
        ShadowLoadingWebView.progress = 80;
        client.onPageFinished(web, "a.html");
        idle();
        assertEquals(before, lastScript());
    }
}
