/*
 * Wraps a list of recorded points, each with coordinates, a time, speed, a g-sensor value and
 * height.
 */
package com.calridex.XYNetCarPassenger.bean;

import java.util.List;

public class TripPathPointResponse {
	
	/**
	 * Null until setResponse is called; the list is stored and returned by reference.
	 */
	private List<TripPathPointBean> response;

	public List<TripPathPointBean> getResponse() {
		return response;
	}
	public void setResponse(List<TripPathPointBean> response) {
		this.response = response;
	}


	/**
	 * Not static, so each instance holds a reference to an enclosing TripPathPointResponse and
	 * cannot be created without one.
	 */
	public class TripPathPointBean{
		
		private String logCarRcrdId;//日志id
		private double rcrdLng;//经度
		private double rcrdLat;//纬度
		private long rcrdTime;//上传时间
		private float speed;

		public String getLogCarRcrdId() {
			return logCarRcrdId;
		}
		public void setLogCarRcrdId(String logCarRcrdId) {
			this.logCarRcrdId = logCarRcrdId;
		}
		public double getRcrdLng() {
			return rcrdLng;
		}
		public void setRcrdLng(double rcrdLng) {
			this.rcrdLng = rcrdLng;
		}
		public double getRcrdLat() {
			return rcrdLat;
		}
		public void setRcrdLat(double rcrdLat) {
			this.rcrdLat = rcrdLat;
		}
		public long getRcrdTime() {
			return rcrdTime;
		}
		public void setRcrdTime(long rcrdTime) {
			this.rcrdTime = rcrdTime;
		}

		public float getSpeed() {
			return speed;
		}
		public void setSpeed(float speed) {
			this.speed = speed;
		}

		public float getGsensor() {
			return gsensor;
		}

		public void setGsensor(float gsensor) {
			this.gsensor = gsensor;
		}

		/**
		 * Declared after its accessors, which Java allows; field position has no effect on them.
		 */
		private float gsensor;

		public double getSeaHeight() {
			return seaHeight;
		}

		public void setSeaHeight(double seaHeight) {
			this.seaHeight = seaHeight;
		}

		private double seaHeight;
	}

}
