// Stand-in for the AMap map SDK (com.amap.api.maps.model), a plain stand-in.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the AMap map SDK (plain stand-in): a marker image, either a bitmap or a drawable
 * resource id that the map view decodes when it draws.
 */
public final class BitmapDescriptor {
    final Bitmap bitmap;
    final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The image, decoded from the resource with the given resources when needed. */
    public Bitmap getBitmap(android.content.res.Resources resources) {
        return bitmap != null ? bitmap : android.graphics.BitmapFactory.decodeResource(resources, resourceId);
    }
}
