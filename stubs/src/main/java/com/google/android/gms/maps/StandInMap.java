// Stand-in for the map renderer of Google Play services, which is not on this machine. The served
// play-services-maps 18.0.2 classes (GoogleMap, Marker, Polyline, Circle, UiSettings, Projection,
// CameraUpdateFactory, BitmapDescriptorFactory) call it through their delegate interfaces. It keeps
// the camera and the markers, polylines and circles it is given, projects them in Web Mercator and
// draws them for MapView. Only what this project and android-maps-utils call does something; any
// other delegate method answers a default value. Obfuscated method names were read with javap.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzad;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.internal.maps.zzl;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzd;
import com.google.android.gms.maps.internal.zzn;
import com.google.android.gms.maps.internal.zzp;
import com.google.android.gms.maps.internal.zzt;
import com.google.android.gms.maps.internal.zzv;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers Google Maps delegate calls through dynamic proxies: GoogleMap calls land in invoke,
 * CameraUpdateFactory updates arrive as Move objects that set target and zoom, and added markers,
 * polylines and circles become Shape handlers kept in shapes. Each camera change invalidates the
 * view and posts at most one batch of camera events to the main thread. MapView.onDraw calls draw,
 * which projects the shapes through a Camera snapshot in Web Mercator. Unlike the real map,
 * nothing here draws tiles or handles touch.
 */
final class StandInMap implements InvocationHandler {
    /** GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION */
    private static final int REASON_DEVELOPER_ANIMATION = 3;
    private static boolean factoriesSet;

    final IGoogleMapDelegate delegate = proxy(IGoogleMapDelegate.class, this);
    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Shape> shapes = new ArrayList<>();
    private final Map<String, Object> listeners = new HashMap<>();
    private final List<zzd> finishedAnimations = new ArrayList<>();
    private final int[] padding = new int[4];
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f;
    private float minZoom = 2f;
    private float maxZoom = 21f;
    private boolean cameraEventsPosted;
    private int shapeCount;

    StandInMap(MapView view) {
        this.view = view;
    }

    /** What MapsInitializer does with the renderer's factories. */
    static synchronized void initFactories() {
        if (factoriesSet) return;
        factoriesSet = true;
        CameraUpdateFactory.zza(new CameraUpdates());
        BitmapDescriptorFactory.zza(new Icons());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        switch (name) {
            case "getCameraPosition":
                // Bearing and tilt are always 0 here, while the real map keeps what a
                // CameraPosition sets; newCameraPosition below drops them too.
                return new CameraPosition(target, zoom, 0f, 0f);
            case "moveCamera":
                ((Move) ObjectWrapper.unwrap((IObjectWrapper) args[0])).applyTo(this);
                return null;
            case "animateCamera":
            case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback":
                // Animations end at once; the callback hears onFinish with the camera events.
                Object callback = args[args.length - 1];
                if (callback instanceof zzd) finishedAnimations.add((zzd) callback);
                ((Move) ObjectWrapper.unwrap((IObjectWrapper) args[0])).applyTo(this);
                return null;
            case "addMarker":
                return new Shape(args[0], ((MarkerOptions) args[0]).isVisible()).proxy;
            case "addPolyline":
                return new Shape(args[0], ((PolylineOptions) args[0]).isVisible()).proxy;
            case "addCircle":
                return new Shape(args[0], ((CircleOptions) args[0]).isVisible()).proxy;
            case "clear":
                shapes.clear();
                view.invalidate();
                return null;
            case "getProjection":
                return proxy(IProjectionDelegate.class, new Camera());
            case "getUiSettings":
                return proxy(IUiSettingsDelegate.class, new UiSettingsValues());
            case "setPadding":
                for (int i = 0; i < 4; i++) padding[i] = (Integer) args[i];
                view.invalidate();
                return null;
            case "setMinZoomPreference":
                minZoom = (Float) args[0];
                return null;
            case "setMaxZoomPreference":
                maxZoom = (Float) args[0];
                return null;
            case "getMinZoomLevel":
                return minZoom;
            case "getMaxZoomLevel":
                return maxZoom;
            case "setMapStyle":
                // Reports success without parsing or applying the style, whereas the real map
                // returns false for a style it cannot parse.
                return true;
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            default:
                if (name.startsWith("setOn") || name.equals("setInfoWindowAdapter")) {
                    // Every listener is kept, but only the four camera listeners are ever called,
                    // in sendCameraEvents; click, drag and info-window listeners never hear
                    // anything here, unlike on the real map.
                    listeners.put(name, args[0]);
                }
                return defaultValue(method.getReturnType());
        }
    }

    void draw(Canvas canvas) {
        // Only a flat background colour lies under the shapes, where the real map draws its tiles.
        canvas.drawColor(0xFFE9E5DC);
        List<Shape> sorted = new ArrayList<>(shapes);
        sorted.sort(Comparator.comparing((Shape s) -> s.options instanceof MarkerOptions).thenComparing(Shape::zIndex));
        Camera camera = new Camera();
        for (Shape shape : sorted) {
            if (shape.visible) shape.draw(canvas, camera);
        }
    }

    private void setCamera(LatLng newTarget, float newZoom) {
        target = newTarget;
        zoom = Float.isNaN(newZoom) ? minZoom : Math.max(minZoom, Math.min(maxZoom, newZoom));
        view.invalidate();
        if (cameraEventsPosted) return;
        cameraEventsPosted = true;
        handler.post(this::sendCameraEvents);
    }

    private void sendCameraEvents() {
        cameraEventsPosted = false;
        try {
            zzv moveStarted = (zzv) listeners.get("setOnCameraMoveStartedListener");
            if (moveStarted != null) moveStarted.zzb(REASON_DEVELOPER_ANIMATION);
            zzt move = (zzt) listeners.get("setOnCameraMoveListener");
            if (move != null) move.zzb();
            zzn change = (zzn) listeners.get("setOnCameraChangeListener");
            if (change != null) change.zzb(new CameraPosition(target, zoom, 0f, 0f));
            List<zzd> finished = new ArrayList<>(finishedAnimations);
            finishedAnimations.clear();
            for (zzd callback : finished) callback.zzc(); // CancelableCallback.onFinish
            zzp idle = (zzp) listeners.get("setOnCameraIdleListener");
            if (idle != null) idle.zzb();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Fits the bounds into a map of the given size, less the map's padding and the given padding. */
    private void fit(LatLngBounds bounds, int width, int height, int boundsPadding) {
        // A zero width or height falls back to the display size, whereas the real
        // newLatLngBounds(bounds, padding) throws IllegalStateException before the map has been
        // laid out.
        if (width == 0 || height == 0) {
            width = view.getResources().getDisplayMetrics().widthPixels;
            height = view.getResources().getDisplayMetrics().heightPixels;
        }
        double west = x(bounds.southwest);
        double east = x(bounds.northeast);
        if (east < west) east += 1;
        double north = y(bounds.northeast);
        double south = y(bounds.southwest);
        double zoom0 = worldSize(0);
        double scaleX = (width - padding[0] - padding[2] - 2 * boundsPadding) / ((east - west) * zoom0);
        double scaleY = (height - padding[1] - padding[3] - 2 * boundsPadding) / ((south - north) * zoom0);
        setCamera(latLng((west + east) / 2, (north + south) / 2), (float) (Math.log(Math.min(scaleX, scaleY)) / Math.log(2)));
    }

    private double worldSize(float zoomLevel) {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoomLevel);
    }

    /** Web Mercator: 0 at longitude -180 to 1 at 180. */
    private static double x(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    /** Web Mercator: 0 at the north edge (about 85° N) to 1 at the south edge. */
    private static double y(LatLng p) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(p.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static LatLng latLng(double x, double y) {
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
        return new LatLng(latitude, x * 360 - 180);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        return null;
    }

    /** A camera update of CameraUpdateFactory, applied when the map moves or animates. */
    private interface Move {
        void applyTo(StandInMap map);
    }

    private static final class CameraUpdates implements ICameraUpdateFactoryDelegate {
        private static IObjectWrapper wrap(Move move) {
            return ObjectWrapper.wrap(move);
        }

        public IObjectWrapper newCameraPosition(CameraPosition position) {
            return wrap(map -> map.setCamera(position.target, position.zoom));
        }

        public IObjectWrapper newLatLng(LatLng latLng) {
            return wrap(map -> map.setCamera(latLng, map.zoom));
        }

        public IObjectWrapper newLatLngBounds(LatLngBounds bounds, int padding) {
            return wrap(map -> map.fit(bounds, map.view.getWidth(), map.view.getHeight(), padding));
        }

        public IObjectWrapper newLatLngBoundsWithSize(LatLngBounds bounds, int width, int height, int padding) {
            return wrap(map -> map.fit(bounds, width, height, padding));
        }

        public IObjectWrapper newLatLngZoom(LatLng latLng, float zoom) {
            return wrap(map -> map.setCamera(latLng, zoom));
        }

        public IObjectWrapper scrollBy(float xPixel, float yPixel) {
            return wrap(map -> {
                Camera camera = map.new Camera();
                map.setCamera(camera.fromScreen(camera.centerX + xPixel, camera.centerY + yPixel), map.zoom);
            });
        }

        public IObjectWrapper zoomBy(float amount) {
            return wrap(map -> map.setCamera(map.target, map.zoom + amount));
        }

        public IObjectWrapper zoomByWithFocus(float amount, int x, int y) {
            // The focus pixel is ignored, so the zoom stays centred on the target; the real update
            // keeps the point at (x, y) fixed on screen.
            return zoomBy(amount);
        }

        public IObjectWrapper zoomIn() {
            return zoomBy(1f);
        }

        public IObjectWrapper zoomOut() {
            return zoomBy(-1f);
        }

        public IObjectWrapper zoomTo(float zoom) {
            return wrap(map -> map.setCamera(map.target, zoom));
        }

        public IBinder asBinder() {
            return null;
        }
    }

    /** BitmapDescriptorFactory's delegate: a descriptor wraps a Bitmap, a resource id or a hue. */
    private static final class Icons implements zzi {
        public IObjectWrapper zzd() { // defaultMarker()
            return ObjectWrapper.wrap(BitmapDescriptorFactory.HUE_RED);
        }

        public IObjectWrapper zze(float hue) { // defaultMarker(hue)
            return ObjectWrapper.wrap(hue);
        }

        public IObjectWrapper zzf(String assetName) { // fromAsset
            // The asset is not read and the default red marker is returned, as fromFile and
            // fromPath below also do, where the real factory loads the image.
            return zzd();
        }

        public IObjectWrapper zzg(Bitmap bitmap) { // fromBitmap
            return ObjectWrapper.wrap(bitmap.copy(bitmap.getConfig(), false)); // the caller may recycle its own
        }

        public IObjectWrapper zzh(String fileName) { // fromFile
            return zzd();
        }

        public IObjectWrapper zzi(String absolutePath) { // fromPath
            return zzd();
        }

        public IObjectWrapper zzj(int resourceId) { // fromResource
            return ObjectWrapper.wrap(resourceId);
        }

        public IBinder asBinder() {
            return null;
        }
    }

    /** The camera as it is now, in screen pixels; also the Projection's delegate. */
    private final class Camera implements InvocationHandler {
        final double targetX = x(target);
        final double targetY = y(target);
        final double world = worldSize(zoom);
        final int width = view.getWidth();
        final int height = view.getHeight();
        final float centerX = padding[0] + (width - padding[0] - padding[2]) / 2f;
        final float centerY = padding[1] + (height - padding[1] - padding[3]) / 2f;

        PointF toScreen(LatLng p) {
            return new PointF((float) (centerX + (x(p) - targetX) * world), (float) (centerY + (y(p) - targetY) * world));
        }

        LatLng fromScreen(double screenX, double screenY) {
            return latLng(targetX + (screenX - centerX) / world, targetY + (screenY - centerY) / world);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            switch (method.getName()) {
                case "toScreenLocation":
                    PointF p = toScreen((LatLng) args[0]);
                    return ObjectWrapper.wrap(new Point(Math.round(p.x), Math.round(p.y)));
                case "fromScreenLocation":
                    Point point = (Point) ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    return fromScreen(point.x, point.y);
                case "getVisibleRegion":
                    LatLng nearLeft = fromScreen(0, height);
                    LatLng nearRight = fromScreen(width, height);
                    LatLng farLeft = fromScreen(0, 0);
                    LatLng farRight = fromScreen(width, 0);
                    return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
                default:
                    return defaultValue(method.getReturnType());
            }
        }
    }

    /** UiSettings' delegate: keeps what is set. */
    private static final class UiSettingsValues implements InvocationHandler {
        private final Map<String, Object> values = new HashMap<>();

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            if (name.startsWith("set")) {
                values.put(name.substring(3), args[0]);
                return null;
            }
            Object value = name.startsWith("is") ? values.get(name.substring(2)) : null;
            // A flag that was never set reads as false, whereas in the real UiSettings gestures
            // such as zoom and scroll start enabled.
            return value != null ? value : defaultValue(method.getReturnType());
        }
    }

    /**
     * Delegate of a Marker (zzx), Polyline (zzad) or Circle (zzl). The served classes call these
     * obfuscated names (javap, 18.0.2) for remove, setVisible, isVisible, getTag, setTag, getId,
     * hashCode and equals.
     */
    private final class Shape implements InvocationHandler {
        private final String[] markerNames = {"zzn", "zzz", "zzG", "zzh", "zzx", "zzj", "zzg", "zzC"};
        private final String[] polylineNames = {"zzo", "zzy", "zzE", "zzi", "zzx", "zzl", "zzh", "zzB"};
        private final String[] circleNames = {"zzn", "zzw", "zzA", "zzj", "zzv", "zzl", "zzi", "zzy"};
        final Object options;
        final Object proxy;
        final String id;
        boolean visible;
        IObjectWrapper tag;
        boolean infoWindowShown;

        Shape(Object options, boolean visible) {
            this.options = options;
            this.visible = visible;
            id = "s" + shapeCount++;
            proxy = options instanceof MarkerOptions ? proxy(zzx.class, this)
                    : options instanceof PolylineOptions ? proxy(zzad.class, this) : proxy(zzl.class, this);
            shapes.add(this);
            view.invalidate();
        }

        float zIndex() {
            return options instanceof MarkerOptions ? ((MarkerOptions) options).getZIndex() : 0f;
        }

        @Override
        public Object invoke(Object self, Method method, Object[] args) {
            String name = method.getName();
            String[] names = options instanceof MarkerOptions ? markerNames : options instanceof PolylineOptions ? polylineNames : circleNames;
            view.invalidate();
            switch (name.equals("hashCode") ? 6 : name.equals("equals") ? 7 : Arrays.asList(names).indexOf(name)) {
                case 0: shapes.remove(this); return null;
                case 1: visible = (Boolean) args[0]; return null;
                case 2: return visible;
                case 3: return tag;
                case 4: tag = (IObjectWrapper) args[0]; return null;
                case 5: return id;
                case 6: return System.identityHashCode(proxy);
                case 7: return proxy == args[0];
                default: break;
            }
            Object result = options instanceof MarkerOptions ? marker(name, args)
                    : options instanceof CircleOptions ? circle(name) : polyline(name);
            return result != null ? result : defaultValue(method.getReturnType());
        }

        private Object marker(String name, Object[] args) {
            MarkerOptions marker = (MarkerOptions) options;
            switch (name) {
                case "zzi": return marker.getPosition();
                case "zzu": marker.position((LatLng) args[0]); return null; // setPosition
                case "zzl": return marker.getTitle();
                case "zzy": marker.title((String) args[0]); return null; // setTitle
                case "zzk": return marker.getSnippet();
                case "zzw": marker.snippet((String) args[0]); return null; // setSnippet
                case "zzs": marker.icon(new BitmapDescriptor((IObjectWrapper) args[0])); return null; // setIcon
                case "zzp": marker.anchor((Float) args[0], (Float) args[1]); return null; // setAnchor
                case "zzA": marker.zIndex((Float) args[0]); return null; // setZIndex
                case "zzf": return marker.getZIndex();
                // Only the flag changes; unlike the real map, no info window is ever drawn.
                case "zzB": infoWindowShown = true; return null; // showInfoWindow
                case "zzm": infoWindowShown = false; return null; // hideInfoWindow
                case "zzF": return infoWindowShown;
                default: return null;
            }
        }

        private Object polyline(String name) {
            return name.equals("zzn") ? ((PolylineOptions) options).getPoints() : null; // getPoints
        }

        private Object circle(String name) {
            CircleOptions circle = (CircleOptions) options;
            switch (name) {
                case "zzd": return circle.getRadius();
                case "zzk": return circle.getCenter();
                default: return null;
            }
        }

        void draw(Canvas canvas, Camera camera) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            if (options instanceof PolylineOptions) {
                PolylineOptions polyline = (PolylineOptions) options;
                Path path = new Path();
                // Points are joined by straight screen lines, so geodesic, pattern and cap options
                // are not drawn as the real map would draw them.
                for (LatLng point : polyline.getPoints()) {
                    PointF p = camera.toScreen(point);
                    if (path.isEmpty()) path.moveTo(p.x, p.y); else path.lineTo(p.x, p.y);
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(polyline.getColor());
                paint.setStrokeWidth(polyline.getWidth());
                canvas.drawPath(path, paint);
            } else if (options instanceof CircleOptions) {
                CircleOptions circle = (CircleOptions) options;
                PointF center = camera.toScreen(circle.getCenter());
                // metres per world unit shrink with the cosine of the latitude
                double worldMetres = 40075016.686 * Math.cos(Math.toRadians(circle.getCenter().latitude));
                float radius = (float) (circle.getRadius() / worldMetres * camera.world);
                paint.setColor(circle.getFillColor());
                canvas.drawCircle(center.x, center.y, radius, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(circle.getStrokeColor());
                paint.setStrokeWidth(circle.getStrokeWidth());
                canvas.drawCircle(center.x, center.y, radius, paint);
            } else {
                MarkerOptions marker = (MarkerOptions) options;
                PointF p = camera.toScreen(marker.getPosition());
                Object icon = marker.getIcon() == null ? null : ObjectWrapper.unwrap(marker.getIcon().zza());
                Drawable drawable = icon instanceof Bitmap ? new BitmapDrawable(view.getResources(), (Bitmap) icon)
                        : icon instanceof Integer ? view.getContext().getDrawable((Integer) icon) : null;
                if (drawable == null) {
                    // A marker without an image becomes a coloured dot above its position instead
                    // of the real pin, and its anchor is not used.
                    float hue = icon instanceof Float ? (Float) icon : BitmapDescriptorFactory.HUE_RED;
                    paint.setColor(Color.HSVToColor(new float[]{hue, 1f, 1f}));
                    float size = 8 * view.getResources().getDisplayMetrics().density;
                    canvas.drawCircle(p.x, p.y - size, size, paint);
                    return;
                }
                int w = drawable.getIntrinsicWidth();
                int h = drawable.getIntrinsicHeight();
                int left = Math.round(p.x - marker.getAnchorU() * w);
                int top = Math.round(p.y - marker.getAnchorV() * h);
                drawable.setBounds(left, top, left + w, top + h);
                drawable.setAlpha(Math.round(marker.getAlpha() * 255));
                drawable.draw(canvas);
            }
        }
    }
}
