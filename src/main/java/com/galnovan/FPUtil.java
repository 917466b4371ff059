/*
 * Static helpers for the view layer: turning loosely typed values (Numbers, Strings, Booleans)
 * from argument maps into primitives with fallback defaults, converting dp to pixels, parsing
 * colors and alignment names, loading drawables by resource name, and setting properties by
 * reflection. setAttribute builds a setter name through getSetter and capitalize, then resolves it
 * with getMethod, which climbs the class hierarchy. convertDipToPixels and drawableFromResource
 * read the static FPActivity.applicationContext, so that field must hold a context before they are
 * called. The only mutable state is the id counter behind getObjectId.
 */
package com.galnovan;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FPUtil
{
    private static final String TAG = FPUtil.class.getSimpleName();

    /**
     * Pre-incremented before use, so the first id handed out is "65281" (0xFF00 + 1); it is only
     * changed inside getObjectId while holding the class lock.
     */
    private static int currentObjectId = 0xFF00;
    /**
     * @return A string representation of the next available objectId
     */
    public static String getObjectId()
    {
        // Synchronized to keep ids unique across threads
        synchronized(FPUtil.class) {
            return Integer.toString(++FPUtil.currentObjectId);
        }
    }

    // Detects if the current display is a tablet (screen diagonal of at least 7 inches)
    public static boolean isTablet(Context ctx)
    {
        // Stays false if anything in the try block throws, so a failure to read the display
        // reports a phone rather than propagating.
        boolean result = false;

        try {
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            // Inches come from pixels divided by densityDpi on both axes; e.g. 1080x1920 at 480
            // dpi gives 2.25 by 4.0 inches, a diagonal of about 4.59, so the result is false.
            double widthInches = (double) metrics.widthPixels / metrics.densityDpi;
            double heightInches = (double) metrics.heightPixels / metrics.densityDpi;

            double screenDiagonal = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));
            result = (screenDiagonal >= 7.0);
        }
        catch (Exception e) {
        }

        return result;
    }

    // Retrieves the object given the view
    public static Map<String, Object> convertNativeToJs(View v)
    {
        // Stays null for any view whose tag is not a FPView.ViewTag, so callers must handle a null
        // map; "class" is the runtime simple class name, not the tag's.
        Map<String, Object> result = null;
        Object t = v.getTag();
        if (t instanceof FPView.ViewTag) {
            FPView.ViewTag tag = (FPView.ViewTag) t;
            result = new HashMap<>();
            result.put("name", tag.name);
            result.put("id", tag.id);
            result.put("class", v.getClass().getSimpleName());
        }

        return result;
    }

    public static String getAppDisplayName(Context context)
    {
        // labelRes is the resource id of the application label, and getString resolves it for the
        // current locale.
        int labelRes = context.getApplicationInfo().labelRes;
        return context.getString(labelRes);
    }

    /**
     * Numbers go through Number.doubleValue, Strings are parsed (a malformed string throws
     * NumberFormatException), and any other type yields -1, which cannot be told apart from a real
     * -1.
     */
    public static double doubleValueForObject(Object val) {
        if (val instanceof Number) {
            return ((Number)val).doubleValue();
        }
        if (val instanceof String) {
            return Double.valueOf((String) val).doubleValue();
        }
        return -1;

    }

    /**
     * A Double 2.7 is truncated to 2 by intValue, but the String "2.7" makes Integer.valueOf throw
     * NumberFormatException; other types yield -1.
     */
    public static int intValueForObject(Object val) {
        if (val instanceof Number) {
            return ((Number)val).intValue();
        }
        if (val instanceof String) {
            return Integer.valueOf((String) val).intValue();
        }
        return -1;

    }
    public static float floatValueForObject(Object val) {
        if (val instanceof Number) {
            return ((Number)val).floatValue();
        }
        if (val instanceof String) {
            return Float.valueOf((String)val).floatValue();
        }
        return -1;
    }
    /**
     * Boolean.valueOf gives true only for "true" in any letter case, so "yes" or "1" give false,
     * as does every non-Boolean, non-String value.
     */
    public static boolean boolValueForObject(Object val) {
        if (val instanceof Boolean) {
            return ((Boolean)val).booleanValue();
        }
        if (val instanceof String) {
            return Boolean.valueOf((String)val).booleanValue();
        }
        return false;
    }
    public static int convertDipToPixels(float dips) {
        // Multiplies by the screen density and adds 0.5 before truncating, which rounds to the
        // nearest pixel for non-negative input; e.g. 10 dp at density 2.0 gives 20.5, then 20.
        return (int) (FPActivity.applicationContext.getResources().getDisplayMetrics().density * dips + 0.5f);
    }

    /**
     * In the *FromMap family a missing key or a null value returns the default (-1, false or
     * null), while a present value is coerced by the matching *ValueForObject, so a present but
     * unconvertible value such as a List also gives -1 for numbers.
     */
    public static int intFromMap(String aKey, Map<?,?> aMap) { return intFromMap(aKey, aMap, -1); }
    public static double doubleFromMap(String aKey, Map<?,?> aMap) { return doubleFromMap(aKey, aMap, -1); }
    public static double doubleFromMap(String aKey, Map<?,?> aMap, int aDefaultValue) {
        Object value = aMap.get(aKey);
        return (value != null ? doubleValueForObject(value) : aDefaultValue);
    }
    public static int intFromMap(String aKey, Map<?,?> aMap, int aDefaultValue) {

        Object value = aMap.get(aKey);
        return (value != null ? intValueForObject(value) : aDefaultValue);
    }
    public static float floatFromMap(String aKey, Map<?, ?> aMap) {

        Object value = aMap.get(aKey);
        return (value != null ? floatValueForObject(value) : -1);
    }
    public static boolean boolFromMap(String aKey, Map<?, ?> aMap) {
        return boolFromMap(aKey, aMap, false);
    }
    public static boolean boolFromMap(String aKey, Map<?, ?> aMap, boolean aDefaultValue) {

        Object value = aMap.get(aKey);
        return (value != null ? boolValueForObject(value) : aDefaultValue);
    }
    public static String stringFromMap(String aKey, Map<?, ?> aMap, String aDefaultValue) {

        Object value = aMap.get(aKey);
        // Any value type is accepted through toString, e.g. an Integer 5 becomes "5".
        return (value != null ? value.toString() : aDefaultValue);
    }
    public static String stringFromMap(String aKey, Map<?, ?> aMap) {
        return stringFromMap(aKey, aMap, null);
    }

    /**
     * getDeclaredMethod only sees methods declared on one class, including non-public ones, so on
     * a miss this recurses into the superclass; once Object itself lacks the method, the
     * NoSuchMethodException reaches the caller.
     */
    public static Method getMethod(Class<?> clazz, String methodName, Class<?>... parameters) throws NoSuchMethodException {
        Method method;
        try {
            method = clazz.getDeclaredMethod(methodName, parameters);
        }
        catch (NoSuchMethodException e) {
            if (clazz == Object.class) {
                throw e;
            }

            Class<?> superClazz = clazz.getSuperclass();
            method = getMethod(superClazz, methodName, parameters);
        }

        return method;
    }

    // Attempts to set the attribute on the view in a generic manner
    public static void setAttribute(String key, String value, Object view)
    {
        // The key becomes a setter taking one String, e.g. "text" resolves to setText(String) on
        // the view or any superclass.
        String methodName = getSetter(key);
        Object obj = view;
        Method m = null;
        try {
            m = getMethod(view.getClass(), methodName, String.class);
        }
        catch (NoSuchMethodException e) {
            // Fallback: if the view's own class declares getManipulator, the setter is looked up
            // on the returned object, but only among methods declared directly on its class.
            try {
                Method manipulatorGetter = view.getClass().getDeclaredMethod("getManipulator");
                obj = manipulatorGetter.invoke(view);
                m = obj.getClass().getDeclaredMethod(methodName, String.class);
            }
            catch (Exception e1) {
                Log.e(TAG, String.format("property \"%s\" of class \"%s\" not found",
                        key, view.getClass().getSimpleName()));
            }
        }

        // m is still null here when both lookups failed, which has already been logged; reflective
        // failures are logged and never thrown to the caller.
        if (m != null) {
            try {
                m.invoke(obj, value);
            }
            catch (Exception e) {
                Log.e(TAG, String.format("Could not set property \"%s\" of class \"%s\"",
                        key, view.getClass().getSimpleName()));
            }
        }
    }

    public static String getSetter(String aMember) {
        // e.g. "backgroundColor" gives "setBackgroundColor".
        return "set" + FPUtil.capitalize(aMember);
    }

    public static String capitalize(String line) {
        // Only the first character changes; an empty string makes charAt throw
        // StringIndexOutOfBoundsException.
        return Character.toUpperCase(line.charAt(0)) + line.substring(1);
    }

    // Gets a value that is a part of a sequence of Maps (possibly nested)
    public static Object getMapValueWithPath(String key, Map values)
    {
        Object obj = null;

        try {
            // Splits a dotted path, e.g. "user.address.city", and walks one map per component,
            // replacing any List reached with its first element. A non-map step or an empty list
            // throws, which is caught below and gives null, while a missing final key gives null
            // without logging.
            String[] components = key.split("\\.");
            obj = values;
            for (String comp : components) {
                obj = ((Map) obj).get(comp);
                if (obj instanceof List<?>) {
                    obj = ((List) obj).get(0);   // TODO: Allow for indexing of list objects
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, String.format("Cannot retrieve property %s", key));
            obj = null;
        }

        return obj;
    }

    public static String bytesToHex(byte[] in) {
        final StringBuilder builder = new StringBuilder();
        for(byte b : in) {
            // A negative byte is formatted as its unsigned value, so the bytes 0x0A and -1 give
            // "0aff"; two hex digits per byte.
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    public String getObjectId(Map<?, ?> args)
    {
        // Instance form that ignores its map argument and hands out the next id from the shared
        // static counter.
        return FPUtil.getObjectId();
    }

    public static BitmapDrawable drawableFromResource(String aImageName)
    {
        try {
            // Drops the file extension, e.g. "bg.png" becomes "bg"; a name without a dot makes
            // substring throw, and the catch keeps the name unchanged.
            aImageName = aImageName.substring(0, aImageName.lastIndexOf('.'));
        }
        catch(Exception e) {}
        Resources res = null;
        Context context = FPActivity.applicationContext;
        res = context.getResources();
        String pkgName = context.getPackageName();

        // Looks the name up among this package's drawable resources; getIdentifier returns 0 when
        // no such resource exists.
        int resID = res.getIdentifier(aImageName, "drawable", pkgName);
        Bitmap bmp= BitmapFactory.decodeResource(res, resID);

        return new BitmapDrawable(res, bmp);
    }

    public static int getResIdFromAttribute(final Activity activity, final int attr) {
        // An attribute of 0 short-circuits to 0 without touching the theme.
        if (attr == 0)
            return 0;
        final TypedValue typedvalueattr = new TypedValue();
        // Passing true follows references, so resourceId holds the final resource the theme
        // attribute points to.
        activity.getTheme().resolveAttribute(attr, typedvalueattr, true);
        return typedvalueattr.resourceId;
    }

    public static String fixColorString(String res) {
        // e.g. "ff0000" becomes "#ff0000", so values with or without the hash parse the same way.
        if (!res.startsWith("#")) {
            res = "#" + res;
        }
        return res;
    }

    public static int readColor(String def) {
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse.
        return Color.parseColor(fixColorString(def));

    }

    public static boolean isColorDark(int color){
        // Weights the channels by perceived brightness and inverts; white (255, 255, 255) gives
        // 0.0, light, while mid gray 128 gives about 0.498, still counted as light.
        double darkness = 1-(0.299*Color.red(color) + 0.587*Color.green(color) + 0.114*Color.blue(color))/255;
        if(darkness<0.5){
            return false; // It's a light color
        }else{
            return true; // It's a dark color
        }
    }

    public static int gravityFromAlign(String align) {
        // Unknown alignment strings give NO_GRAVITY.
        int gravity = Gravity.NO_GRAVITY;
        // Matching ignores case; "left" and "right" map to START and END, so they swap in
        // right-to-left layouts.
        if (align.equalsIgnoreCase("center")) {
            gravity = Gravity.CENTER;
        } else if (align.equalsIgnoreCase("left")) {
            gravity = Gravity.START;
        } else if (align.equalsIgnoreCase("right")) {
            gravity = Gravity.END;
        } else if (align.equalsIgnoreCase("top")) {
            gravity = Gravity.TOP;
        } else if (align.equalsIgnoreCase("bottom")) {
            gravity = Gravity.BOTTOM;
        } else if (align.equalsIgnoreCase("center_vertical")) {
            gravity = Gravity.CENTER_VERTICAL;
        } else if (align.equalsIgnoreCase("center_horizontal")) {
            gravity = Gravity.CENTER_HORIZONTAL;
        }
        return gravity;
    }

}
