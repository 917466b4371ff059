/*
 * An EditText fixed to a single vertically centred line with no padding. Each property has a
 * String setter plus a Map overload that pulls the value from a named key and delegates to it.
 */
package com.galnovan;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;

import java.util.Map;

public class FPTextField extends EditText
{
    private FPView manipulator;

    public FPTextField(Context context) {
        super(context);

        manipulator = new FPView(this);

        // intrinsic text field layout params
        setGravity(Gravity.CENTER_VERTICAL);
        setMaxLines(1);
        setLines(1);
        setSingleLine(true);
        setPadding(0, 0, 0, 0);
    }

    public FPView getManipulator() {
        return manipulator;
    }

    public void setText(Map<?, ?> args) {
        Object value = args.get("text");
        // A missing "text" key gives null here, and toString then throws NullPointerException; the
        // color, size and align overloads behave the same way.
        setText(value.toString());
    }

    public void setText(String text) {
        setText((CharSequence) text);
    }

    public void setSecure(Map<?, ?> args) {
        // A missing "secure" key counts as false, which clears password mode.
        boolean isSecure = FPUtil.boolFromMap("secure", args, false);
        setSecure(isSecure);
    }

    public void setSecure(String secure) {
        boolean isSecure = Boolean.parseBoolean(secure);
        setSecure(isSecure);
    }

    public void setSecure(boolean secure) {
        if (secure) {
            // Secure mode replaces the whole input type with text plus the password variation,
            // dropping any other flags already set.
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        else {
            int inputType = getInputType();
            // Only the password variation bit (0x80) is cleared, so TYPE_CLASS_TEXT | PASSWORD,
            // 0x81, becomes 0x01 and all other bits survive.
            inputType &= ~InputType.TYPE_TEXT_VARIATION_PASSWORD;
            setInputType(inputType);
        }
    }

    public void setTextColor(String textColor) {
        setTextColor(FPUtil.readColor(textColor));
    }

    public void setTextColor(Map<?, ?> args) {
        Object value = args.get("color");
        setTextColor(value.toString());
    }

    public void setTextSize(String size) {
        // The int widens to the single-argument float overload, so the size is in scaled pixels:
        // "16" gives 16sp.
        setTextSize(Integer.parseInt(size));
    }

    public void setTextSize(Map<?, ?> args) {
        Object value = args.get("size");
        setTextSize(value.toString());
    }

    public void setTypeface(String typeface) {
        int tf = -1;

        if (typeface.equalsIgnoreCase("bold"))
            tf = Typeface.BOLD;
        else if (typeface.equalsIgnoreCase("italic"))
            tf = Typeface.ITALIC;
        else if (typeface.equalsIgnoreCase("bold_italic"))
            tf = Typeface.BOLD_ITALIC;
        else if (typeface.equalsIgnoreCase("normal"))
            tf = Typeface.NORMAL;

        // Matching is case-insensitive, and any other string leaves tf at -1 and the typeface
        // unchanged. A null family with a style applies that style to the default font.
        if (tf >= 0)
            setTypeface(null, tf);
    }

    public void setTypeface(Map<?, ?> args) {
        String typeface = FPUtil.stringFromMap("typeface", args);
        setTypeface(typeface);
    }

    public void setPlaceholder(Map<?, ?> args) {
        String placeholder = FPUtil.stringFromMap("placeholder", args);
        setPlaceholder(placeholder);
    }

    public void setPlaceholderColor(String color) {
        setHintTextColor(FPUtil.readColor(color));
    }

    public void setPlaceholderColor(Map<?, ?> args) {
        String color = FPUtil.stringFromMap("placeholderColor", args);
        setPlaceholderColor(color);
    }

    public void setPlaceholder(String placeholder) {
        setHint(placeholder);
    }

    public String getText(Map<?, ?> args) {
        return getText().toString();
    }

    public void setAlign(String align) {
        int g = 0;
        if (align.contains("|")) {
            // split takes a regex, so the pipe is escaped. "a|b" yields two parts whose gravity
            // flags from FPUtil.gravityFromAlign are OR-ed together.
            String[] alignArray = align.split("\\|");
            for (String a : alignArray) {
                g |= FPUtil.gravityFromAlign(a);
            }
        }
        else {
            g =  FPUtil.gravityFromAlign(align);
        }

        setGravity(g);
    }

    public void setAlign(Map<?, ?> args) {
        Object value = args.get("align");
        String align = value.toString();
        setAlign(align);
    }
}
