// Stand-in for the AMap map SDK (com.amap.api.maps.model), a plain stand-in.
package com.amap.api.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.animation.Animation;

import java.util.List;

/**
 * Stand-in for the AMap map SDK (plain stand-in): a marker kept by the AMap stand-in. A marker
 * placed by pixels stays at that screen point while the camera moves. An animation runs at once:
 * startAnimation puts the marker where the animation ends.
 */
public final class Marker {
    private final AMap map;
    private final List<Marker> owner;
    private LatLng position;
    private Point pixels;
    private final BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private final boolean visible;
    private float rotateAngle;
    private float zIndex;
    private Object object;
    private Animation animation;

    public Marker(AMap map, List<Marker> owner, MarkerOptions options) {
        this.map = map;
        this.owner = owner;
        this.position = options.position;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.visible = options.visible;
    }

    public LatLng getPosition() {
        return pixels != null ? map.getProjection().fromScreenLocation(pixels) : position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        this.pixels = null;
    }

    public void setPositionByPixels(int x, int y) {
        this.pixels = new Point(x, y);
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getZIndex() {
        return zIndex;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public boolean startAnimation() {
        if (animation == null) {
            return false;
        }
        LatLng from = getPosition();
        LatLng to = animation.getTarget();
        float f = animation.getInterpolation(1f);
        LatLng end = new LatLng(from.latitude + (to.latitude - from.latitude) * f,
                from.longitude + (to.longitude - from.longitude) * f);
        if (pixels != null) {
            pixels = map.getProjection().toScreenLocation(end);
        } else {
            position = end;
        }
        return true;
    }

    public void remove() {
        owner.remove(this);
    }

    /** Used by the MapView stand-in: draws the icon (a red dot without one) at the anchor. */
    public void draw(Canvas canvas, Projection projection, Resources resources) {
        LatLng at = getPosition();
        if (!visible || at == null) {
            return;
        }
        Point p = projection.toScreenLocation(at);
        Bitmap bitmap = icon == null ? null : icon.getBitmap(resources);
        canvas.save();
        canvas.rotate(-rotateAngle, p.x, p.y);
        if (bitmap == null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xFFE53935);
            canvas.drawCircle(p.x, p.y, 12, paint);
        } else {
            canvas.drawBitmap(bitmap, p.x - anchorU * bitmap.getWidth(), p.y - anchorV * bitmap.getHeight(), null);
        }
        canvas.restore();
    }
}
