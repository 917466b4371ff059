/*
 * Extends the osmdroid map with setup and scripting-facing setters. The constructor sets the tile
 * source, zoom controls and zoom limits, then centers on a last known device location or on a
 * fixed fallback point. Event listeners are kept by a private FPObject. Zoom, center and marker
 * setters read their arguments on the calling thread and then queue an FPUIActionRunnable on
 * FPActionHub, so the map changes only when the hub runs that action. The location overlay, by
 * contrast, is switched on or off immediately by setMyLocationEnabled.
 */
package com.galnovan;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;

import com.galnovan.uiaction.FPUIActionRunnable;

import java.util.List;
import java.util.Map;

import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class FPMapView extends MapView {

	private FPObject rootObject = new FPObject(this);
	private FPView manipulator = new FPView(this);
	
	private GpsMyLocationProvider gpsLocationProvider;
	private MyLocationNewOverlay myLocationOverlay;
	
	/**Creates a mapView view with the given context.**/
	public FPMapView(Context context) {
		super(context, 256);
		this.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
		this.setBuiltInZoomControls(true);
		// The user cannot zoom out past level 4, while the starting zoom set below is 12.
		this.setMinZoomLevel(4);
		FPLocationProvider fpLocationProvider = new FPLocationProvider();
		gpsLocationProvider = fpLocationProvider.getLocationProvider();

		IMapController mapController = this.getController();
		mapController.setZoom(12);
		this.setClickable(true);

		// Try to set the center on the last known location.
		Location lastKnownLocation = null;
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locationManager.getProviders(true);
		// Providers are tried from the end of the list backwards, and the first non-null fix wins.
		// For a list [a, b, c], c is asked first, and a is asked only if c and b have no fix.
		for (int i=providers.size()-1; i>=0; i--) {
			lastKnownLocation = locationManager.getLastKnownLocation(providers.get(i));
			if (lastKnownLocation != null)
				break;
		}

		GeoPoint mapCenter;
		// When no enabled provider has a fix, the map opens on the fixed point below.
		if (lastKnownLocation != null) {
			mapCenter = new GeoPoint(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
		} else {
			// No location was known. Use a default center.
			mapCenter = new GeoPoint(37.45584,-122.150997);
		}

		mapController.setCenter(mapCenter);

		this.setMultiTouchControls(true);
	}

	/**Returns the current view manipulator.**/
	public FPView getManipulator() {
		return manipulator;
	}

	/**Adds a new event listener.**/
	public void addEventListener(Map<String,?> args) {
		rootObject.addEventListener(args);
	}

	/**Sets whether to enable the location overlay.**/
	public void setMyLocationEnabled(Map<String,?> args) {
		String locationEnabled = FPUtil.stringFromMap("locationEnabled", args);
		setMyLocationEnabled(locationEnabled);
	}

	/**Sets whether to enable the location overlay.**/
	public void setMyLocationEnabled(String locationEnabled) {
		// Only "true", in any letter case, enables the overlay; null or any other text falls into
		// the disable branch.
		boolean enableMyLocation = Boolean.parseBoolean(locationEnabled);
		if (enableMyLocation) {
			// Each enable replaces any earlier overlay with a fresh one that follows the location and
			// draws its accuracy circle.
			setMyLocationEnabled("false");
			myLocationOverlay = new MyLocationNewOverlay(getContext(), this);
			myLocationOverlay.setDrawAccuracyEnabled(true);
			myLocationOverlay.enableMyLocation(gpsLocationProvider);
			myLocationOverlay.enableFollowLocation();
			this.getOverlays().add(myLocationOverlay);
		} else if (myLocationOverlay != null && this.getOverlays().contains(myLocationOverlay)) {
			// Location updates are stopped before the overlay is removed, so the detached overlay
			// no longer listens to the provider.
			myLocationOverlay.disableMyLocation();
			this.getOverlays().remove(myLocationOverlay);
		}
	}

	/**Sets the zoom level of a map view.**/
	public void setZoom(final int zoom) {
		// The zoom is captured now and applied only when the hub runs this action.
		FPUIActionRunnable action = new FPUIActionRunnable(new Runnable() {
			@Override
			public void run() {
				getController().setZoom(zoom);
			}
		});

		FPActionHub.Instance().queueAction(action);
	}

	/**Sets the zoom level of a map view.**/
	public void setZoom(String zoom) {
		// Integer.parseInt throws NumberFormatException for text such as "12.5" or null, before
		// any action is queued.
		int zoomInt = Integer.parseInt(zoom);
		setZoom(zoomInt);
	}

	/**Sets the zoom level of a map view.**/
	public void setZoom(Map<String,Object> args) {
		int zoom = FPUtil.intFromMap("zoom", args);
		this.setZoom(zoom);
	}

	/**Sets the center of the mapView.**/
	public void setCenter(Map<String, Object> args) {
		final float latitude = FPUtil.floatFromMap("latitude", args);
		final float longitude = FPUtil.floatFromMap("longitude", args);
		final boolean animated = FPUtil.boolFromMap("animated", args);

		FPUIActionRunnable action = new FPUIActionRunnable(new Runnable() {
			@Override
			public void run() {
				// An animated call pans to the point; otherwise the map jumps there directly.
				// Either way it is redrawn afterwards.
				if (animated)
					getController().animateTo(new GeoPoint(latitude, longitude));
				else
					getController().setCenter(new GeoPoint(latitude, longitude));
				invalidate();
			}
		});

		FPActionHub.Instance().queueAction(action);
	}

	/**Adds an overlay with a marker & info to the map.**/
	public void addOverlay(Map<String,Object> args) {
		final String title = FPUtil.stringFromMap("title", args, null);
		final String description = FPUtil.stringFromMap("description", args, null);
		final float latitude = FPUtil.floatFromMap("latitude", args);
		final float longitude = FPUtil.floatFromMap("longitude", args);
		// Both callback ids default to -1 when absent. Only onInfoClick is checked against -1, and
		// that check decides whether the more-info button is wired.
		final int onClick = FPUtil.intFromMap("onClick", args, -1);
		final int onInfoClick = FPUtil.intFromMap("onInfoClick", args, -1);
		final String icon = FPUtil.stringFromMap("icon", args);
		final String image = FPUtil.stringFromMap("image", args);

		FPUIActionRunnable action = new FPUIActionRunnable(new Runnable() {
			@Override
			public void run() {
				Marker marker = new Marker(FPMapView.this);
				marker.setPosition(new GeoPoint(latitude, longitude));
				if (title != null)
					marker.setTitle(title);
				if (description != null)
					marker.setSnippet(description);
				boolean hasIcon = false;
				// The marker falls back to the poi_red icon when no icon name is given or the
				// loaded drawable has no bitmap.
				if (icon != null) {
					BitmapDrawable iconDrawable = FPUtil.drawableFromResource(icon);
					if (iconDrawable.getBitmap() != null) {
						hasIcon = true;
						marker.setIcon(iconDrawable);
					}
				}
				if (!hasIcon)
					marker.setIcon(getResources().getDrawable(R.drawable.poi_red));
				if (image != null) {
					Drawable imageDrawable = FPUtil.drawableFromResource(image);
					if (imageDrawable != null)
						marker.setImage(imageDrawable);
				}

				marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker, MapView mapView) {
						// Call the callback.
						FPEngine.Instance().invokeCallback(onClick, null);

						// Handle the click.
						if (marker.isInfoWindowShown()) {
							marker.closeInfoWindow();
						} else {
							marker.showInfoWindow();
							mapView.getController().animateTo(marker.getPosition());

							if (onInfoClick > -1) {
								// The button is looked up by id in this map view's hierarchy, so
								// it is found only if the shown info window's layout contains
								// bubble_moreinfo.
								Button moreInfo = (Button)findViewById(R.id.bubble_moreinfo);
								moreInfo.setVisibility(View.VISIBLE);
								moreInfo.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										FPEngine.Instance().invokeCallback(onInfoClick, null);
									}
								});
							}
						}
						// Returning true marks the tap as handled by this listener.
						return true;
					}
				});

				getOverlays().add(marker);
				invalidate();
			}
		});

		FPActionHub.Instance().queueAction(action);
	}
}
