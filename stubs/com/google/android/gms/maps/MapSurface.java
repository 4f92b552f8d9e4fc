// Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), whose renderer runs inside Google Play
// services, which this machine lacks: called members only. The plain renderer that stands in for the SDK's: a light ground with the
// tile grid of the Web Mercator projection at the camera's zoom, each marker as its image standing on its point,
// the info window above the marker it belongs to, and a blue dot where the my-location layer puts the device.
// A tap on a marker or the ground goes to GoogleMap; a drag moves the camera while scroll gestures are on.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.LinkedHashMap;
import java.util.Map;

final class MapSurface extends FrameLayout implements Marker.Observer {
    final GoogleMap map;
    private final Map<Marker, ImageView> markerViews = new LinkedHashMap<>();
    private final View myLocationDot;
    private View infoWindow;
    private final Paint grid = new Paint();
    private final float density;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    MapSurface(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        map = new GoogleMap(this);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(236, 232, 220));
        grid.setColor(Color.rgb(210, 204, 190));
        grid.setStrokeWidth(density);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.rgb(66, 133, 244));
        dot.setStroke(Math.round(2 * density), Color.WHITE);
        myLocationDot = new View(context);
        myLocationDot.setBackground(dot);
        myLocationDot.setVisibility(GONE);
        addView(myLocationDot, new LayoutParams(Math.round(16 * density), Math.round(16 * density)));
        setContentDescription("Map");
    }

    // ---- the projection (Web Mercator, 256 dp tiles) ----

    private double worldSize() {
        return 256 * Math.pow(2, map.zoom) * density;
    }

    private double[] world(LatLng p) {
        double size = worldSize();
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(p.latitude))));
        return new double[]{(p.longitude + 180) / 360 * size, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    /** Where a point is drawn in this view. */
    double[] toScreen(LatLng p) {
        double[] w = world(p);
        double[] t = world(map.target);
        // Points are not wrapped around the antimeridian here, unlike the SDK, which repeats the
        // world sideways. With the camera at longitude 179, a point at -179 lands almost a world's
        // width to the left.
        return new double[]{getWidth() / 2.0 + w[0] - t[0], getHeight() / 2.0 + w[1] - t[1]};
    }

    /** The point drawn at a place in this view. */
    LatLng fromScreen(double x, double y) {
        double size = worldSize();
        double[] t = world(map.target);
        double wx = t[0] + x - getWidth() / 2.0;
        double wy = t[1] + y - getHeight() / 2.0;
        double n = Math.PI - 2 * Math.PI * wy / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), wx / size * 360 - 180);
    }

    // ---- markers and the info window ----

    void onMarkerAdded(final Marker marker) {
        ImageView view = new ImageView(getContext());
        view.setContentDescription(marker.getTitle() == null ? "Marker" : marker.getTitle());
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.onMarkerTapped(marker);
            }
        });
        markerViews.put(marker, view);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        onMarkerChanged(marker);
    }

    @Override
    public void onMarkerChanged(Marker marker) {
        ImageView view = markerViews.get(marker);
        int resource = marker.getIcon().getResourceId();
        Drawable image;
        if (resource != 0) {
            image = getContext().getResources().getDrawable(resource, getContext().getTheme());
        } else {
            // With no resource the marker is a plain 24 dp red circle, unlike the SDK's pin-shaped
            // default marker.
            GradientDrawable pin = new GradientDrawable();
            pin.setShape(GradientDrawable.OVAL);
            pin.setColor(Color.rgb(234, 67, 53));
            pin.setSize(Math.round(24 * density), Math.round(24 * density));
            image = pin;
        }
        view.setImageDrawable(image);
        requestLayout();
    }

    /** Shows the info window of map.infoWindowMarker (the adapter's view, else its contents or title and snippet in a frame), or none. */
    void showInfoWindow() {
        if (infoWindow != null) {
            removeView(infoWindow);
            infoWindow = null;
        }
        final Marker marker = map.infoWindowMarker;
        if (marker != null) {
            View window = map.infoWindowAdapter == null ? null : map.infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                View contents = map.infoWindowAdapter == null ? null : map.infoWindowAdapter.getInfoContents(marker);
                LinearLayout frame = new LinearLayout(getContext());
                frame.setOrientation(LinearLayout.VERTICAL);
                int pad = Math.round(8 * density);
                frame.setPadding(pad, pad, pad, pad);
                frame.setBackgroundColor(Color.WHITE);
                if (contents != null) {
                    frame.addView(contents);
                } else {
                    TextView title = new TextView(getContext());
                    title.setTextColor(Color.BLACK);
                    title.setText(marker.getTitle());
                    frame.addView(title);
                    if (marker.getSnippet() != null) {
                        TextView snippet = new TextView(getContext());
                        snippet.setTextColor(Color.DKGRAY);
                        snippet.setText(marker.getSnippet());
                        frame.addView(snippet);
                    }
                }
                window = frame;
            }
            // The window stays a live view here, so a clickable child inside it takes its own
            // taps. The SDK draws the window as a still image and only reports taps on the whole
            // window.
            window.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (map.infoWindowClickListener != null) {
                        map.infoWindowClickListener.onInfoWindowClick(marker);
                    }
                }
            });
            infoWindow = window;
            addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (Map.Entry<Marker, ImageView> e : markerViews.entrySet()) {
            View v = e.getValue();
            double[] p = toScreen(e.getKey().getPosition());
            // the image stands on its point: anchored at its bottom centre
            int x = (int) Math.round(p[0] - v.getMeasuredWidth() / 2.0);
            int y = (int) Math.round(p[1] - v.getMeasuredHeight());
            v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
        }
        if (infoWindow != null && map.infoWindowMarker != null) {
            double[] p = toScreen(map.infoWindowMarker.getPosition());
            View marker = markerViews.get(map.infoWindowMarker);
            int x = (int) Math.round(p[0] - infoWindow.getMeasuredWidth() / 2.0);
            int y = (int) Math.round(p[1] - marker.getMeasuredHeight() - infoWindow.getMeasuredHeight());
            infoWindow.layout(x, y, x + infoWindow.getMeasuredWidth(), y + infoWindow.getMeasuredHeight());
        }
        myLocationDot.setVisibility(map.myLocation == null ? GONE : VISIBLE);
        if (map.myLocation != null) {
            // Only the dot is drawn, without the accuracy circle the SDK shows around it.
            double[] p = toScreen(new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()));
            int half = myLocationDot.getMeasuredWidth() / 2;
            myLocationDot.layout((int) p[0] - half, (int) p[1] - half, (int) p[0] + half, (int) p[1] + half);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the tile grid is drawn, whereas the SDK draws map imagery in these tiles.
        double tile = 256 * density;
        double[] t = world(map.target);
        double startX = getWidth() / 2.0 - t[0] % tile;
        double startY = getHeight() / 2.0 - t[1] % tile;
        for (double x = startX - tile * Math.ceil(startX / tile); x < getWidth(); x += tile) {
            canvas.drawLine((float) x, 0, (float) x, getHeight(), grid);
        }
        for (double y = startY - tile * Math.ceil(startY / tile); y < getHeight(); y += tile) {
            canvas.drawLine(0, (float) y, getWidth(), (float) y, grid);
        }
    }

    // ---- gestures ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a one-finger drag pans and a tap reports here. The SDK also zooms on a pinch or a
        // double tap and flings after a drag.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = map.uiSettings.isScrollGesturesEnabled();
                    if (dragging) {
                        map.onDragStarted();
                    }
                }
                if (dragging) {
                    map.target = fromScreen(getWidth() / 2.0 - (event.getX() - lastX), getHeight() / 2.0 - (event.getY() - lastY));
                    requestLayout();
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    map.onMapTapped(fromScreen(event.getX(), event.getY()));
                }
                return true;
            default:
                return true;
        }
    }

    /** A tap with no place (as accessibility services make it): at the centre of the map. */
    @Override
    public boolean performClick() {
        super.performClick();
        map.onMapTapped(fromScreen(getWidth() / 2.0, getHeight() / 2.0));
        return true;
    }
}
