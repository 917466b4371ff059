/*
 * Applies properties from loosely typed input, either strings such as "10 20" or argument maps, to
 * a target view called the puppet, which is this FPView itself or a wrapped existing view. Most
 * setters come in a String form and a Map form; the Map form pulls a named key through FPUtil and
 * passes it to the String or typed form. Size, weight, margin and layout gravity are kept in
 * fields and only take effect through applyLayoutParams, which merges them into the puppet's
 * layout params and is run again on a child once it joins a parent, so that parent orientation
 * rules apply. Backgrounds, visibility and children are applied to the puppet directly, with
 * children looked up by id in FPActionHub.
 */
package com.galnovan;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

// This class is a general class to add FP* extensions to any View object
public class FPView extends View
{
    private static final String TAG = FPView.class.getSimpleName();

    /**
     * Attached to views with setTag; FPUtil.convertNativeToJs and getViewByName only recognize
     * views whose tag is this type, matching on name.
     */
    public static class ViewTag
    {
        public Map<String, ViewValue> properties;
        public String name;
        public String id;
    }

    /**
     * Pairs a view with a string value; instances are held in ViewTag.properties.
     */
    public static class ViewValue
    {
        public ViewValue(View v, String value)
        {
            this.view = v;
            this.value = value;
        }

        public View view;
        public String value;
    }

    /**
     * Receives event listener registrations forwarded by addEventListener.
     */
    private FPObject rootObject;
    /**
     * Keeps per-state background images across calls to setBackgroundImageInternal so that several
     * states can share one StateListDrawable.
     */
    private StateListDrawable background_states = null;
    /**
     * Every visual and layout setting is applied to this view; it is this object itself for the
     * Context constructor, or the wrapped view otherwise.
     */
    private View puppet;
    private float weight = 1;
    /**
     * Space-separated dp values in left, top, right, bottom order; shorter forms are expanded in
     * applyLayoutParams.
     */
    private String margin = "0 0 0 0";
    private String title;
    private String viewId ="";
    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    /**
     * Missing "viewId" stores null, because stringFromMap defaults to null.
     */
    public void setViewId(Map<String, ?> args) {
        String viewId = FPUtil.stringFromMap("viewId", args);
        this.setViewId(viewId);
    }

    /**
     * Map form kept alongside the other map-based accessors; the argument is not read.
     */
    public String getViewId(Map<String, ?> args) {
        return this.getViewId();
    }

    /**
     * Pixel sizes after dp conversion, or the negative constants MATCH_PARENT (-1) and
     * WRAP_CONTENT (-2), which are stored unconverted.
     */
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int height = ViewGroup.LayoutParams.MATCH_PARENT;
    private int layoutGravity = Gravity.NO_GRAVITY;
    /**
     * Hash of the last layout state pushed to the puppet; it starts at 0, so the first
     * applyLayoutParams call normally pushes.
     */
    private int layoutParamsHash;

    public FPView(Context context)
    {
        super(context);
        puppet = this;
        this.rootObject = new FPObject(this);
        // Gives the view layout params at once, so stored size, weight and margin exist even
        // before it has a parent.
        this.applyLayoutParams();
    }

    public FPView(View puppet)
    {
        super(puppet.getContext());
        // In this form the FPView is only a holder: settings land on the wrapped view, and the
        // FPView's own layout is not used by the shown code.
        this.puppet = puppet;
        this.rootObject = new FPObject(this);
        this.applyLayoutParams();
    }

    public void addEventListener(Map<String, ?> args)
    {
        rootObject.addEventListener(args);
    }

    public void setBackgroundImageInternal(String aImageName, String mode, int state)
    {
        // Locks on this so concurrent calls do not interleave edits to background_states.
        synchronized (this) {
            BitmapDrawable drawable = FPUtil.drawableFromResource(aImageName);

            // Mode matching ignores case; an unknown or empty mode falls through to NO_GRAVITY.
            if (mode.equalsIgnoreCase("repeat")) {
                drawable.setTileModeX(Shader.TileMode.REPEAT);
                drawable.setTileModeY(Shader.TileMode.REPEAT);
            } else if (mode.equalsIgnoreCase("center")) {
                drawable.setGravity(Gravity.CENTER);
            } else if (mode.equalsIgnoreCase("fill")) {
                drawable.setGravity(Gravity.FILL);
            } else if (mode.equalsIgnoreCase("left")) {
                drawable.setGravity(Gravity.START);
            } else if (mode.equalsIgnoreCase("right")) {
                drawable.setGravity(Gravity.END);
            } else {
                drawable.setGravity(Gravity.NO_GRAVITY);
            }

            if (background_states == null) {
                background_states = new StateListDrawable();
            }

            // State -1 discards any earlier states and installs the image for every state; any
            // other value is appended to the existing list, and a StateListDrawable uses the first
            // added entry whose states match.
            if( state == -1 ) {
                background_states = new StateListDrawable();
                background_states.addState(StateSet.WILD_CARD, drawable);
            }
            else {
                background_states.addState(new int[]{state}, drawable);
            }
            puppet.setBackground(background_states);
        }
    }

    public void setMargin(String aArgs)
    {
        margin = aArgs;
        applyLayoutParams();
    }

    public void setMargin(Map<String, ?> args)
    {
        margin = FPUtil.stringFromMap("margin", args);
        applyLayoutParams();
    }

    public void setTitle(String aArgs)
    {
        // Only stored; the shown code reads it back only through getTitle.
        title = aArgs;
    }

    public void setTitle(Map<String, ?> args)
    {
        String title = FPUtil.stringFromMap("title", args);
        setTitle(title);
    }

    public String getTitle() {
        return title;
    }

    public void setBackgroundImage(String aArgs)
    {
        String aImageName = aArgs;
        String mode = "";

        // "bg.png:repeat" gives image "bg.png" and mode "repeat"; without a colon the mode stays
        // empty, so gravity becomes NO_GRAVITY, and parts after a second colon are ignored.
        String[] comp = aArgs.split(":");
        if (comp.length > 1) {
            aImageName = comp[0];
            mode = comp[1];
        }

        setBackgroundImageInternal(aImageName, mode, -1);
    }

    public void setBackgroundImage(Map<String, ?> args)
    {
        String aImageName = FPUtil.stringFromMap("image", args);
        String mode = FPUtil.stringFromMap("mode", args);
        setBackgroundImageInternal(aImageName, mode, -1);
    }

    public void setSize(String aArgs)
    {
        // Needs at least two space-separated tokens, otherwise nothing changes. For example "100
        // wrap" at density 2.0 gives a width of 200 px and WRAP_CONTENT for height; a non-numeric
        // token other than match or wrap throws NumberFormatException.
        final String[] dims = aArgs.split(" ");

        if (dims.length >= 2) {
            int w = sizeFromString(dims[0]);
            int h = sizeFromString(dims[1]);

            if (w >= 0) {
                w = FPUtil.convertDipToPixels(w);
            }

            this.width = w;

            if (h >= 0) {
                h = FPUtil.convertDipToPixels(h);
            }
            this.height = h;


            applyLayoutParams();
        }
    }

    public void setSize(int width, int height) {
        // Inputs are dp; negative values are taken to be MATCH_PARENT or WRAP_CONTENT and bypass
        // conversion.
        if (width >= 0)
            width = FPUtil.convertDipToPixels(width);
        if (height >= 0)
            height = FPUtil.convertDipToPixels(height);
        this.width = width;
        this.height = height;
        this.applyLayoutParams();
    }

    private int sizeFromString(String s) {
        int size;
        // "match" and "wrap" ignore case; anything else must be an integer in dp.
        if (s.equalsIgnoreCase("match")) {
            size = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (s.equalsIgnoreCase("wrap")) {
            size = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            size = Integer.parseInt(s);
        }
        return size;
    }

    public void setSize(Map<?, ?> args)
    {
        int w, h;
        String sw = FPUtil.stringFromMap("width", args);
        String sh = FPUtil.stringFromMap("height", args);
        w = sizeFromString(sw);
        h = sizeFromString(sh);
        setSize(w, h);
    }

    public void setBackgroundColor(String str)
    {
        // A color that cannot be parsed is logged instead of thrown, leaving the background
        // unchanged.
        try {
            puppet.setBackgroundColor(FPUtil.readColor(str));
        }
        catch(IllegalArgumentException e) {
            String msg = e.getLocalizedMessage();
            // getLocalizedMessage can be null, so the exception's toString is logged instead to
            // keep the log line non-empty.
            if (msg == null) {
                msg = e.toString();
            }
            Log.e(TAG, msg);
        }
    }

    public void setBackgroundColor(Map<?, ?> args)
    {
        // The value must be a String; a non-String value makes the cast throw ClassCastException.
        String sColor = (String) args.get("color");
        setBackgroundColor(sColor);
    }
    public void applyLayoutParams()
    {
        // Expands CSS-like shorthand into left, top, right, bottom: "4" gives 4 4 4 4, "4 8" gives
        // 4 8 4 8, and "4 8 12" gives 4 8 12 4. With more than four tokens the array keeps its
        // length, so no margins are set below.
        String marginUnits[] = margin.split(" ");
        // one margin = all margins
        if( marginUnits.length == 1 ) {
            marginUnits = new String[] {marginUnits[0], marginUnits[0], marginUnits[0], marginUnits[0]};
        }
        else if( marginUnits.length == 2 ) {
            marginUnits = new String[] {marginUnits[0], marginUnits[1], marginUnits[0], marginUnits[1]};
        }
        else if( marginUnits.length == 3 ) {
            marginUnits = new String[] {marginUnits[0], marginUnits[1], marginUnits[2], marginUnits[0]};
        }
        try {
            ViewGroup parent = (ViewGroup)puppet.getParent();
            ViewGroup.LayoutParams params = puppet.getLayoutParams();
            // A view that has not been attached has no params yet, so LinearLayout params are
            // built from the stored width, height and weight.
            if (params == null) {
                params =  new LinearLayout.LayoutParams(width, height, weight);
            }
            // The stored width, height and weight overwrite whatever the existing params held
            // before the parent-specific rules run.
            if (params instanceof LinearLayout.LayoutParams ) {

                ((LinearLayout.LayoutParams)params).weight = weight;
                ((LinearLayout.LayoutParams)params).width = width;
                ((LinearLayout.LayoutParams)params).height = height;
                if (parent != null && parent instanceof LinearLayout) {
                    LinearLayout ll = (LinearLayout)parent;
                    // In a vertical LinearLayout a negative height other than WRAP_CONTENT (that
                    // is, MATCH_PARENT) becomes 0 so weight alone sizes the view, while a fixed or
                    // wrapped height drops weight to 0. E.g. MATCH_PARENT with weight 1 gives
                    // height 0 and weight 1; 200 px gives weight 0. The horizontal branch applies
                    // the same rule to width.
                    if( ll.getOrientation() == LinearLayout.VERTICAL ) {
                        ((LinearLayout.LayoutParams)params).height = ((LinearLayout.LayoutParams)params).height < 0 && ((LinearLayout.LayoutParams)params).height != ViewGroup.LayoutParams.WRAP_CONTENT ? 0 :  ((LinearLayout.LayoutParams)params).height;
                        if( ((LinearLayout.LayoutParams)params).height > 0 || ((LinearLayout.LayoutParams)params).height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                            ((LinearLayout.LayoutParams)params).weight = 0;
                        }

                    }
                    else {
                        ((LinearLayout.LayoutParams)params).width = ((LinearLayout.LayoutParams)params).width < 0  && ((LinearLayout.LayoutParams)params).width != ViewGroup.LayoutParams.WRAP_CONTENT ? 0 :  ((LinearLayout.LayoutParams)params).width;
                        if( ((LinearLayout.LayoutParams)params).width > 0 || ((LinearLayout.LayoutParams)params).width == ViewGroup.LayoutParams.WRAP_CONTENT ) {
                            ((LinearLayout.LayoutParams)params).weight = 0;
                        }
                    }
                }
                // Margins are dp converted to pixels; a non-numeric token throws
                // NumberFormatException, caught at the end, so setLayoutParams is skipped for that
                // call.
                if( marginUnits.length == 4 ) {
                    int marginLeft = FPUtil.convertDipToPixels(Integer.parseInt(marginUnits[0]));
                    int marginTop = FPUtil.convertDipToPixels(Integer.parseInt(marginUnits[1]));
                    int marginRight =  FPUtil.convertDipToPixels(Integer.parseInt(marginUnits[2]));
                    int marginBottom =  FPUtil.convertDipToPixels(Integer.parseInt(marginUnits[3]));
                    ((LinearLayout.LayoutParams)params).setMargins(marginLeft, marginTop, marginRight, marginBottom);
                }
                ((LinearLayout.LayoutParams) params).gravity = layoutGravity;
            }
            else if (params instanceof FrameLayout.LayoutParams ) {
                if( marginUnits.length == 4 ) {
                    int marginLeft = FPUtil.convertDipToPixels(Integer.parseInt(marginUnits[0]));
                    int marginTop = FPUtil.convertDipToPixels(Integer.parseInt(marginUnits[1]));
                    int marginRight =  FPUtil.convertDipToPixels(Integer.parseInt(marginUnits[2]));
                    int marginBottom =  FPUtil.convertDipToPixels(Integer.parseInt(marginUnits[3]));
                    ((FrameLayout.LayoutParams)params).setMargins(marginLeft, marginTop, marginRight, marginBottom);
                }
                ((FrameLayout.LayoutParams)params).gravity = layoutGravity;
            }
            else {
                // Unknown layout params!!!!
                Log.e(TAG, params.getClass().toString());
            }
            // The params object is mutated in place and keeps its hashCode, so the values set on it
            // are hashed with it.
            int hash = java.util.Objects.hash(params, params.width, params.height, weight, margin, layoutGravity);
            // Calling setLayoutParams requests a new layout pass, so it is skipped when nothing
            // relevant changed since the last push.
            if( layoutParamsHash != hash ) {
                puppet.setLayoutParams(params);
                layoutParamsHash = hash;
            }
        }
        catch( Exception e ) {
            // Any failure in the whole process is logged and swallowed, so a bad margin or size
            // never reaches the caller.
            Log.e(TAG, e.toString());
        }
    }
    public void setGravity(Map<String, Object> args) {
        String gravity = FPUtil.stringFromMap("gravity",args);
        setGravity(gravity);
    }

    public void setGravity(String gravity) {
        // Matching ignores case; an unknown string leaves layoutGravity unchanged but still
        // reapplies the params. "left" and "right" also center vertically, and "top" and "bottom"
        // center horizontally.
        if (gravity.equalsIgnoreCase("center")) {
            layoutGravity = Gravity.CENTER;
        } else if (gravity.equalsIgnoreCase("left")) {
            layoutGravity = Gravity.CENTER_VERTICAL | Gravity.START;
        } else if (gravity.equalsIgnoreCase("right")) {
            layoutGravity = Gravity.CENTER_VERTICAL | Gravity.END;
        } else if (gravity.equalsIgnoreCase("top")) {
            layoutGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else if (gravity.equalsIgnoreCase("bottom")) {
            layoutGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else if (gravity.equalsIgnoreCase("top-left")) {
            layoutGravity = Gravity.TOP | Gravity.START;
        } else if (gravity.equalsIgnoreCase("top-right")) {
            layoutGravity = Gravity.TOP | Gravity.END;
        } else if (gravity.equalsIgnoreCase("bottom-left")) {
            layoutGravity = Gravity.BOTTOM | Gravity.START;
        } else if (gravity.equalsIgnoreCase("bottom-right")) {
            layoutGravity = Gravity.BOTTOM | Gravity.END;
        }
        applyLayoutParams();
    }

    public void setWeight(String weight) {
        // A string that is not a number makes parseFloat throw NumberFormatException.
        float w = Float.parseFloat(weight);
        setWeight(w);
    }
    public void setWeight(float w) {
        weight = w;
        applyLayoutParams();
    }

    public void setWeight(Map<?, ?> args)
    {
        float w;
        Object ow = args.get("weight");
        // Only numeric values are accepted; a String such as "2" is logged as incorrect and the
        // weight is kept.
        if( ow instanceof Number ) {
            w = ((Number) ow).floatValue();
            setWeight(w);
        }
        else {
            Log.e(TAG, "\"weight\" value is incorrect");
        }
    }

    public void setHidden(boolean hidden)
    {
        if (hidden) {
            // INVISIBLE still takes up layout space, unlike GONE.
            puppet.setVisibility(View.INVISIBLE);
        }
        else {
            puppet.setVisibility(View.VISIBLE);
        }
    }
    public void setHidden(String hidden) {
        // Only "true", ignoring case, hides; any other string shows the view.
        boolean isHidden = Boolean.parseBoolean(hidden);
        setHidden(isHidden);
    }

    public void setHidden(Map<?, ?> args)
    {
        boolean hidden = FPUtil.boolFromMap("hidden", args);
        setHidden(hidden);
    }

    // Parses "start center end [angle]" into a three-color gradient
    public void setGradient(String str) {
        // Needs at least three colors, each with or without a leading hash; an optional fourth
        // token gives the angle in degrees, e.g. "#ff0000 #00ff00 #0000ff 90" gives a
        // right-to-left gradient.
        String sComp[] = str.split(" ");
        int start = FPUtil.readColor(sComp[0]);
        int center = FPUtil.readColor(sComp[1]);
        int end = FPUtil.readColor(sComp[2]);
        int angle = 0;
        if (sComp.length > 3) {
            angle = Integer.parseInt(sComp[3]);
        }
        setGradient(start,center,end,angle);
    }

    public void setGradient(Map<?, ?> args) {
        int angle = 0;
        int start = FPUtil.readColor(FPUtil.stringFromMap("start", args));
        int center = FPUtil.readColor(FPUtil.stringFromMap("center", args));
        int end = FPUtil.readColor(FPUtil.stringFromMap("end", args));
        if( args.containsKey("angle")) {
            // A present key with a null value yields -1, which is normalized to 359, a
            // left-to-right gradient.
            angle = FPUtil.intFromMap("angle", args);
        }
        setGradient(start,center,end,angle);
    }

    public void setGradient(int start, int center, int end, int angle) {
        // Brings the angle into 0 to 360: -90 becomes 270 and 450 becomes 90; exactly 360 stays
        // 360 and falls into the final branch.
        while( angle < 0)  {
            angle = angle + 360;
        }
        while( angle > 360) {
            angle = angle - 360;
        }
        GradientDrawable.Orientation orientation;
        // Each quarter turn picks one of four orientations: [0, 90) top to bottom, [90, 180) right
        // to left, [180, 270) bottom to top, and anything else left to right.
        if( angle < 90 ) {
            orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        }
        else if( angle >= 90 && angle < 180 ) {
            orientation = GradientDrawable.Orientation.RIGHT_LEFT;
        }
        else if( angle >= 180 && angle < 270 ) {
            orientation = GradientDrawable.Orientation.BOTTOM_TOP;
        }
        else {
            orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        }
        GradientDrawable gradient = new GradientDrawable(orientation,
                new int[]{start,center,end});
        gradient.setShape(GradientDrawable.RECTANGLE);
        gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradient.setCornerRadius(0f);
        // Replaces any current background, including a state list set from background_states.
        puppet.setBackground(gradient);
    }

    /**
     * Ignores non-View children without logging. After adding, the child's layout params are
     * applied again because its parent, and so the orientation rules in applyLayoutParams, are
     * only known now.
     */
    public void addViewInternal(Object childView) {
        if (puppet instanceof ViewGroup) {
            if (childView instanceof View) {
                ((ViewGroup) (puppet)).addView((View)childView);
                try {
                    // First tries an applyLayoutParams declared on the child's own class, then a
                    // getManipulator that returns the FPView controlling it; a child with neither
                    // is logged.
                    Method m = childView.getClass().getDeclaredMethod("applyLayoutParams");
                    m.invoke(childView);
                }
                catch (NoSuchMethodException e) {
                    try {
                        Method m = childView.getClass().getDeclaredMethod("getManipulator");
                        FPView sv = (FPView) m.invoke(childView);
                        sv.applyLayoutParams();
                    }
                    catch(Exception exception) {
                        Log.e(TAG, exception.toString());
                    }
                }
                catch(Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
        else {
            Log.e(TAG, "This object can't host other views");
        }
    }

    public void addView(Map<?, ?> args) {
        String sId = args.get("view").toString();
        // Children are referenced by id and resolved through the shared FPActionHub instance.
        Object childView = FPActionHub.Instance().objectForId(sId);
        addViewInternal(childView);
    }

    public void addViews(Map<?, ?> args) {
        List<?> viewIds = (List) args.get("views");
        // Ids are added in list order, each converted with toString before lookup.
        for(Object v : viewIds) {
            Object childView = FPActionHub.Instance().objectForId(v.toString());
            addViewInternal(childView);
        }
    }

    public void setAttributes(Map<?, ?> args)
    {
        Map<?, ?> attributes = (Map)args.get("attributes");
        for( Object key : attributes.keySet() ) {
            // Each key and value is converted to a string and set by reflection on the puppet, so
            // values reach the setter as strings.
            FPUtil.setAttribute(key.toString(), attributes.get(key).toString(), puppet);
        }
    }

    // Seek a view recursively by name
    public View getViewByName(String name) {

        // Depth-first, checking each child before its descendants and returning the first match in
        // child order. Only children tagged with ViewTag are checked or searched, and searching
        // inside a child also needs it to be a ViewGroup that declares getManipulator.
        if (puppet instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) puppet;
            int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                View result = vg.getChildAt(i);
                if (result != null) {
                    Object t = result.getTag();
                    if (t instanceof ViewTag) {
                        ViewTag tag = (ViewTag) t;
                        if (tag.name != null && tag.name.equals(name)) {
                            return result;
                        }

                        // recursive call to specific view seeking
                        if (result instanceof ViewGroup) {
                            try {
                                Method m = result.getClass().getDeclaredMethod("getManipulator");
                                FPView sv = (FPView) m.invoke(result);
                                result = sv.getViewByName(name);
                                if (result != null) {
                                    return result;
                                }
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());

                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public String getViewByName(Map<?,?> args) {
        String name = FPUtil.stringFromMap("name", args);
        View view = getViewByName(name);
        String result = null;
        try {
            // Converts a match to its name, id and class map and serializes it; when nothing is
            // found, null is passed to FPJSON.toJSON, and any exception is logged with null
            // returned.
            result = FPJSON.toJSON(view == null ? null : FPUtil.convertNativeToJs(view)).toString();
        }
        catch(Exception e) {
            Log.e(TAG, e.toString());
        }
        return result;
    }
}
