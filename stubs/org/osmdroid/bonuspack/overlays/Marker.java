/*
 * Stand-in for osmbonuspack's Marker, which no registry here serves: a marker overlay on
 * osmdroid's Overlay.
 */
package org.osmdroid.bonuspack.overlays;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.osmdroid.bonuspack.R;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * Draws its icon with the bottom centre at its position; a tap on the icon calls the click
 * listener. Its info window is a bubble view inside the MapView, above the icon.
 */
public class Marker extends Overlay {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker, MapView mapView);
    }

    private final MapView mapView;
    private GeoPoint position = new GeoPoint(0.0, 0.0);
    private String title;
    private String snippet;
    /**
     * Starts null, so an unset marker is neither drawn nor tappable, while the real Marker starts
     * with a default icon.
     */
    private Drawable icon;
    private Drawable image;
    private OnMarkerClickListener onMarkerClickListener;
    private View infoWindow;
    private final Point point = new Point();

    public Marker(MapView mapView) {
        super(mapView.getContext());
        this.mapView = mapView;
    }

    public void setPosition(GeoPoint position) {
        this.position = position;
    }

    public GeoPoint getPosition() {
        return position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /**
     * The icon's bounds on the map's canvas.
     */
    private Rect iconBounds(MapView map) {
        map.getProjection().toPixels(position, point);
        int width = icon.getIntrinsicWidth();
        int height = icon.getIntrinsicHeight();
        return new Rect(point.x - width / 2, point.y - height, point.x + width - width / 2, point.y);
    }

    @Override
    protected void draw(Canvas canvas, MapView map, boolean shadow) {
        if (!shadow && icon != null) {
            icon.setBounds(iconBounds(map));
            icon.draw(canvas);
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView map) {
        // Without a listener a tap on the icon is ignored here; the real Marker then opens its
        // info window and centres the map on it.
        if (icon == null || onMarkerClickListener == null) {
            return false;
        }
        // The canvas is the map's scrolled one, so the tap is moved onto it.
        Rect screen = map.getProjection().getIntrinsicScreenRect();
        if (iconBounds(map).contains(screen.left + (int) event.getX(), screen.top + (int) event.getY())) {
            return onMarkerClickListener.onMarkerClick(this, map);
        }
        return false;
    }

    public void showInfoWindow() {
        closeInfoWindow();
        infoWindow = LayoutInflater.from(mapView.getContext()).inflate(R.layout.bonuspack_bubble, mapView, false);
        ((TextView) infoWindow.findViewById(R.id.bubble_title)).setText(title);
        ((TextView) infoWindow.findViewById(R.id.bubble_description)).setText(snippet);
        if (image != null) {
            ImageView imageView = (ImageView) infoWindow.findViewById(R.id.bubble_image);
            imageView.setImageDrawable(image);
            imageView.setVisibility(View.VISIBLE);
        }
        int iconHeight = icon == null ? 0 : icon.getIntrinsicHeight();
        mapView.addView(infoWindow, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                MapView.LayoutParams.WRAP_CONTENT, position, MapView.LayoutParams.BOTTOM_CENTER, 0, -iconHeight));
    }

    public void closeInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow);
            infoWindow = null;
        }
    }

    public boolean isInfoWindowShown() {
        return infoWindow != null;
    }
}
