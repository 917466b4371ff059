/*
 * A TextView set up from script. Title, line limit, alignment, color, size and typeface each have
 * a string setter and a map overload that reads one key and converts it. Text starts vertically
 * centered.
 */
package com.galnovan;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Map;

public class FPLabel extends TextView {

    private static final String TAG = FPLabel.class.getSimpleName();

    private FPView manipulator = new FPView(this);

    public FPView getManipulator() {
        return manipulator;
    }

    public FPLabel(Context context) {
        super(context);
        // default alignment to vertically centered
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setTitle(String title) {
        setText(title);
    }

    public void setTitle(Map<?, ?> params) {
        setTitle(params.get("title").toString());
    }

    /**
     * The argument is ignored, and the current text is returned.
     */
    public String getTitle(Map<?, ?> params) {
        return getText().toString();
    }

    public void setMaxLines(Map<?, ?> params) {
        setMaxLines(params.get("maxLines").toString());
    }
    public void setMaxLines(String maxLines) {
        // Lines past the limit are cut off with an ellipsis at the end. A string that is not an
        // integer throws NumberFormatException.
        setMaxLines(Integer.parseInt(maxLines));
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setAlign(String str) {
        int gravity = 0;
        // The parts are OR-ed together, so "a|b" gives gravityFromAlign("a") |
        // gravityFromAlign("b"). A single value goes through the same conversion.
        if (str.contains("|")) { // support multiple values
            String[] alignArray = str.split("\\|");
            for (String s : alignArray) {
                gravity |= FPUtil.gravityFromAlign(s);
            }
        }
        else {
            gravity |= FPUtil.gravityFromAlign(str);
        }
        setGravity(gravity);
    }

    public void setAlign(Map<?, ?> params) {
        setAlign(params.get("align").toString());
    }

    public void setTextColor(String textColor) {
        setTextColor(FPUtil.readColor(textColor));
    }

    public void setTextColor(Map<?, ?> params) {
        setTextColor(params.get("color").toString());
    }

    public void setTextSize(String textSize) {
        // The int widens to TextView's setTextSize(float), so "16" gives 16 sp, while a decimal
        // such as "16.5" throws.
        setTextSize(Integer.parseInt(textSize));
    }

    public void setTextSize(Map<?, ?> params) {
        setTextSize(params.get("size").toString());
    }

    public void setTypeface(String str) {
        int typefaceStyle = -1;
        if (str.equalsIgnoreCase("bold")) {
            typefaceStyle = Typeface.BOLD;
        } else if (str.equalsIgnoreCase("italic")) {
            typefaceStyle = Typeface.ITALIC;
        } else if (str.equalsIgnoreCase("bold_italic")) {
            typefaceStyle = Typeface.BOLD_ITALIC;
        } else if (str.equalsIgnoreCase("normal")) {
            typefaceStyle = Typeface.NORMAL;
        }

        // An unrecognized name keeps -1 and changes nothing. NORMAL is 0, so it still passes this
        // check. A null family asks TextView for the default typeface in the chosen style.
        if (typefaceStyle >= 0) {
            setTypeface(null, typefaceStyle);
        }
    }

    public void setTypeface(Map<?, ?> params) {
        String typeface = FPUtil.stringFromMap("typeface", params);
        setTypeface(typeface);
    }
}
