/*
 * Draws a driving route on an AMap map with custom markers and a fixed line color. The overlay's
 * end marker is built from an inflated layout that shows the start_point image and the optional
 * text pm_val. The start marker is the end_point image when isEndPointFlag is true, and otherwise
 * a yellow or white car chosen by carNat. All three values come from the constructor.
 */
package com.calridex.XYNetCarPassenger.controller.order.model;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.calridex.XYNetCarPassenger.R;

import java.util.List;

import overlay.DrivingRouteOverlay;

public class Route extends DrivingRouteOverlay {
	/**
	 * Defaults to true but is always overwritten by the constructor argument.
	 */
	private boolean isEndPointFlag = true;
	private Activity activity;
	String pm_val;
	String carNat;
	public Route(Context context, AMap amap, DrivePath drivePath, LatLonPoint latLonPoint,
				 LatLonPoint latLonPoint2, List<LatLonPoint> list, boolean isEndPointFlag, String carNat, Activity activity, String pm_val) {
		super(context, amap, drivePath, latLonPoint, latLonPoint2, list);
		this.activity=activity;
		this.pm_val=pm_val;
		this.isEndPointFlag = isEndPointFlag;
		this.carNat=carNat;
	}

	@Override
	protected BitmapDescriptor getEndBitmapDescriptor() {
		return BitmapDescriptorFactory.fromView(getMyView());
	}
	
	protected View getMyView() {
	    View view=activity.getLayoutInflater().inflate(R.layout.mymarkers, null);
	    ImageView  marker_img=(ImageView)view.findViewById(R.id.marker_img);
	    TextView  marker_tv=(TextView)view.findViewById(R.id.marker_tv_val);
	    // pm_val must be non-null; an empty string hides the label, while the image is still
	    // shown.
	    if(pm_val.equalsIgnoreCase("")){
	    	marker_tv.setVisibility(View.GONE);
	    }
	    marker_img.setImageResource(R.drawable.start_point);
	    marker_tv.setText(pm_val);
	    return view;
	}
	
	@Override
	protected BitmapDescriptor getStartBitmapDescriptor() {
		if (isEndPointFlag) {
			return BitmapDescriptorFactory.fromResource(R.drawable.end_point);
		} else {
			// carNat "1", in any letter case, gives the yellow car; any other non-null value gives
			// the white car.
			if (carNat.equalsIgnoreCase("1"))
				return BitmapDescriptorFactory.fromResource(R.drawable.car_yellow);
			else
				return BitmapDescriptorFactory.fromResource(R.drawable.car_white);
		}
	}

	@Override
	protected int getDriveColor() {
		// ARGB value whose FF alpha byte makes the route line fully opaque.
		return 0xFF34B9DD;
	}


}
