/*
 * Sends view commands through the bridge on an xhdpi screen and checks the Android views that
 * result. Each test creates views by id with __initialize actions and changes them with further
 * actions. It then reads them back through the action hub's id lookup. shownLabel puts a layout
 * into the activity's root container so that sizes get measured. Layout files go through an
 * FPUILoader, whose success callback 9 receives a JSON description of the root view; reported
 * pulls that description out of the last script the engine ran.
 */
package com.galnovan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.*;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "xhdpi")
public class FPViewTest extends FPTestCase {

    /** FPLabel "2" in FPLayout "1", shown and laid out. */
    private FPLabel shownLabel() throws Exception {
        action("FPLayout#__initialize", "1");
        action("FPLabel#__initialize", "2");
        action("FPLayout#addView", "1", "view", "2");
        ((ViewGroup) activity.findViewById(R.id.root_container_view)).addView((View) object("1"));
        layout();
        return (FPLabel) object("2");
    }

    private void label(String method, Object... keysAndValues) throws Exception {
        action("FPLabel#" + method, "2", keysAndValues);
    }

    private static void layout() {
        // idleFor moves the main looper's clock forward and runs tasks that come due, so delayed
        // layout passes also run; idle alone runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static LinearLayout.LayoutParams params(View v) {
        return (LinearLayout.LayoutParams) v.getLayoutParams();
    }

    private static int[] margins(View v) {
        LinearLayout.LayoutParams p = params(v);
        return new int[]{p.leftMargin, p.topMargin, p.rightMargin, p.bottomMargin};
    }

    private String loadXML(String fileName) throws Exception {
        action("FPUILoader#__initialize", "8");
        action("FPUILoader#loadXML", "8", "fileName", fileName, "success", 9);
        // When loadXML runs no script, this returns whatever script ran before it.
        return lastScript();
    }

    private static JSONObject reported(String script) throws Exception {
        // The greedy leading .* starts the capture after the last '[' and ends it at the last ']',
        // so this parses only a reported object that holds no brackets of its own.
        return new JSONObject(script.replaceAll(".*\\[(.*)\\].*", "$1"));
    }

    @Test
    public void manipulatorChangesTheShownView() throws Exception {
        FPLabel label = shownLabel();
        label("setSize", "width", "100", "height", "wrap");
        label("setMargin", "margin", "1 2 3 4");
        label("setGravity", "gravity", "bottom");
        layout();
        // xhdpi means a density of 2, so a width of 100 dp is 200 pixels; wrap leaves WRAP_CONTENT
        // as the height and sets no weight.
        assertEquals(200, label.getWidth());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params(label).height);
        assertEquals(0f, params(label).weight, 0);
        // Margins read left, top, right, bottom in dp, so '1 2 3 4' gives 2 4 6 8 pixels.
        assertArrayEquals(new int[]{2, 4, 6, 8}, margins(label));
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params(label).gravity);

        label("setAttributes", "attributes", new JSONObject("{size:'match 10',hidden:'true'}"));
        label("setWeight", "weight", 3);
        // With size 'match 10' and weight 3, the width is expected to be 0 and the height 10 dp,
        // which is 20 pixels; hidden 'true' gives INVISIBLE, not GONE.
        assertEquals(0, params(label).width);
        assertEquals(20, params(label).height);
        assertEquals(3f, params(label).weight, 0);
        assertEquals(View.INVISIBLE, label.getVisibility());

        label("setBackgroundColor", "color", "#00ff00");
        assertEquals(Color.GREEN, ((ColorDrawable) label.getBackground()).getColor());
        label("setBackgroundImage", "image", "poi_red.png", "mode", "center");
        BitmapDrawable image = (BitmapDrawable) label.getBackground().getCurrent();
        assertEquals(Gravity.CENTER, image.getGravity());
        assertEquals(32, image.getBitmap().getWidth());
        label("setGradient", "start", "ff0000", "center", "00ff00", "end", "0000ff", "angle", 90);
        GradientDrawable gradient = (GradientDrawable) label.getBackground();
        // Colors are given here without a leading #; an angle of 90 maps to RIGHT_LEFT, and the
        // three colors keep their order.
        assertEquals(GradientDrawable.Orientation.RIGHT_LEFT, gradient.getOrientation());
        assertArrayEquals(new int[]{Color.RED, Color.GREEN, Color.BLUE}, gradient.getColors());
    }

    @Test
    public void shorthandsAndBadValuesFollowTheirRules() throws Exception {
        FPLabel label = shownLabel();
        label("setMargin", "margin", "5");
        assertArrayEquals(new int[]{10, 10, 10, 10}, margins(label));
        label("setMargin", "margin", "1 2");
        // Two values are left and top, repeated for right and bottom.
        assertArrayEquals(new int[]{2, 4, 2, 4}, margins(label));
        label("setMargin", "margin", "1 2 3");
        // With three values, the bottom repeats the first value: 1 dp, so the array ends in 2.
        assertArrayEquals(new int[]{2, 4, 6, 2}, margins(label));

        label("setGravity", "gravity", "top-right");
        label("setGravity", "gravity", "sideways");
        // The unknown gravity is ignored, so the top-right set just before it stays, with right
        // stored as END.
        assertEquals(Gravity.TOP | Gravity.END, params(label).gravity);
        label("setBackgroundColor", "color", "ff0000");
        label("setBackgroundColor", "color", "reddish");
        // The bare hex applies, and the name that cannot be parsed leaves red in place.
        assertEquals(Color.RED, ((ColorDrawable) label.getBackground()).getColor());

        label("setAttributes", "attributes", new JSONObject("{gradient:'000000 000000 000000 -90'}"));
        assertEquals(GradientDrawable.Orientation.LEFT_RIGHT, ((GradientDrawable) label.getBackground()).getOrientation());
    }

    @Test
    public void viewTreeAddsFindsAndReplacesViews() throws Exception {
        action("FPLayout#__initialize", "1");
        action("FPLayout#setOrientation", "1", "orientation", "vertical");
        action("FPLayout#setOrientation", "1", "orientation", "diagonal");
        FPLayout layout = (FPLayout) object("1");
        // 'diagonal' is not an orientation, so the vertical setting made before it stays.
        assertEquals(LinearLayout.VERTICAL, layout.getOrientation());
        for (int id = 2; id < 7; id++) {
            action("FPLabel#__initialize", "" + id);
        }
        action("FPLayout#addView", "1", "view", "2");
        action("FPLayout#addViews", "1", "views", Arrays.asList("3", "4"));
        // addViews appends in list order after view 2, so view 4 lands at index 2.
        assertEquals(3, layout.getChildCount());
        assertSame(object("4"), layout.getChildAt(2));

        action("FPScrollView#__initialize", "7");
        action("FPScrollView#setContentView", "7", "view", "5");
        action("FPScrollView#setContentView", "7", "view", "6");
        assertSame(object("6"), ((FPScrollView) object("7")).getChildAt(0));

        String root = reported(loadXML("card.xml")).getString("id");
        // The __sync flag makes the bridge return the method's value: here a JSON object with the
        // found view's class and id.
        JSONObject go = new JSONObject(sync("FPLayout#getViewByName", root, "name", "go"));
        assertEquals("FPButton", go.getString("class"));
        assertEquals("Go", ((FPButton) object(go.getString("id"))).getText().toString());
        // A name that matches no view comes back as the text null.
        assertEquals("null", sync("FPLayout#getViewByName", root, "name", "nobody"));
    }

    @Test
    public void layoutFileBuildsRegistersAndReportsItsViews() throws Exception {
        String script = loadXML("card.xml");
        assertTrue(script.startsWith("javascript:Bridge.invoke('9'"));
        JSONObject reported = reported(script);
        assertEquals("root", reported.getString("name"));
        assertEquals("FPLayout", reported.getString("class"));
        FPLayout root = (FPLayout) object(reported.getString("id"));
        assertEquals(LinearLayout.VERTICAL, root.getOrientation());
        assertEquals(Color.RED, ((ColorDrawable) root.getBackground()).getColor());
        assertEquals(2, root.getChildCount());

        FPLabel title = (FPLabel) root.getChildAt(0);
        FPView.ViewTag tag = (FPView.ViewTag) title.getTag();
        assertSame(title, object(tag.id));
        assertEquals("caption", tag.properties.get("title").value);
        assertEquals("", title.getText().toString());
    }

    @Test
    public void layoutFilesAreLookedUpByDeviceThenLayoutThenName() throws Exception {
        assertEquals("FPScrollView", reported(loadXML("scroll.xml")).getString("class"));
        String script = loadXML("box.xml");
        assertTrue(((FPCheckBox) object(reported(script).getString("id"))).isChecked());
        // With no failure callback, a missing file runs no script, so the last script is still the
        // one box.xml produced.
        assertEquals(script, loadXML("missing.xml"));
        action("FPUILoader#loadXML", "8", "fileName", "missing.xml", "success", 9, "failure", 10);
        // With failure callback 10, the error reaches the script, and its first argument begins
        // with the exception's class name.
        assertTrue(lastScript().startsWith("javascript:Bridge.invoke('10', [\"java.io.FileNotFoundException"));
    }
}
