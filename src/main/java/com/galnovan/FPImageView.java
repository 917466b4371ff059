/*
 * An ImageView driven by script calls. It loads images from URLs through a shared Picasso
 * instance, loads drawable resources by file name, and chooses scale types by name. Each map
 * overload reads one key and calls the string form.
 */
package com.galnovan;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.Map;

public class FPImageView extends ImageView {

    private static final String TAG = FPImageView.class.getSimpleName();
    /**
     * Shared by all instances; each constructor stores the loader returned by getImageLoader.
     */
    private static Picasso imageLoader;

    private FPView manipulator = new FPView(this);

    public FPImageView(Context context) {
        super(context);
        imageLoader = getImageLoader(context);
    }

    public FPView getManipulator() {
        return manipulator;
    }

    public static Picasso getImageLoader(Context ctx) {
        synchronized (Picasso.class) {
            Picasso picasso;
            // A new loader is built only while none is stored. The constructor stores the result,
            // so the first instance fixes the loader used from then on.
            if (imageLoader == null) {
                Picasso.Builder builder = new Picasso.Builder(ctx);
                picasso = builder.build();
            } else {
                picasso = imageLoader;
            }
            return picasso;
        }
    }

    public void setUrl(String url) {
        // A null or empty URL clears the image to transparent. Any other URL shows the placeholder
        // until the download arrives.
        if (url == null || url.length() == 0) {
            setImageResource(android.R.color.transparent);
        } else {
            imageLoader.load(url).placeholder(R.drawable.phoenix_placeholder_image).into(this);
        }
    }

    public void setUrl(Map<?, ?> params) {
        String url = params.get("url").toString();
        this.setUrl(url);
    }

    public void setScaleType(String str) {
        // Names are matched ignoring case, and an unknown name leaves the scale type unchanged.
        if (str.equalsIgnoreCase("centerCrop")) {
            setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (str.equalsIgnoreCase("centerInside")) {
            setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else if (str.equalsIgnoreCase("center")) {
            setScaleType(ImageView.ScaleType.CENTER);
        } else if (str.equalsIgnoreCase("fitCenter")) {
            setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (str.equalsIgnoreCase("fitStart")) {
            setScaleType(ImageView.ScaleType.FIT_START);
        } else if (str.equalsIgnoreCase("fitEnd")) {
            setScaleType(ImageView.ScaleType.FIT_END);
        } else if (str.equalsIgnoreCase("fitXY")) {
            setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    public void setScaleType(Map<?, ?> params) {
        String str = params.get("scaleType").toString();
        setScaleType(str);
    }

    public void setImage(String str) {
        // strip extension from filename
        try {
            // "logo.png" becomes "logo". A name with no dot makes substring throw, which is
            // swallowed, so the name is used as it is.
            str = str.substring(0, str.lastIndexOf('.'));
        } catch (Exception e) {

        }

        Context ctx = FPActivity.applicationContext;
        // Looks the name up among the app's drawables; getIdentifier returns 0 when nothing
        // matches.
        int resId = ctx.getResources().getIdentifier(str, "drawable", ctx.getPackageName());
        this.setImageResource(resId);
    }

    public void setImage(Map<?, ?> params) {
        String str = params.get("image").toString();
        setImage(str);
    }
}
