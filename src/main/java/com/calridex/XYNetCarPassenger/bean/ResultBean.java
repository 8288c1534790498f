/*
 * Carries one trip order as shown to the passenger: addresses and coordinates, ids, status
 * strings, amounts, and invoice and payment flags. It holds data only. Its only behaviour is a
 * hashCode derived from genId and orderId, plus toString for logging. It can be filled field by
 * field through the no-arg constructor and setters, or all at once through the long constructor.
 */
package com.calridex.XYNetCarPassenger.bean;

public class ResultBean {

	private int carBusn;//车队id
	private String endTime;//下单时间
	private String genId;//流水号
	private String orderEndAddress;//下单终点
	private String orderId;//订单id
	private String payStatus;//支付状态
	private String tripStatus;//行程状态
	/**
	 * Boxed, so it is null until set, and unboxing it to a double while it is null throws a
	 * NullPointerException; couponMoney behaves the same way.
	 */
	private Double tripMoney; //行程金额
	private String orderStartAddress;//出发地
	/**
	 * The field is named isSelector but is exposed as isSelector() and setSelector(), so
	 * bean-style tools see a property called selector.
	 */
	private boolean isSelector;
	private String payFlag;//支付宝、微信、现金
	private int carNat;
	/**
	 * Defaults to 0 when the no-arg constructor is used, which by the comment reads as a
	 * reservation order.
	 */
	private int orderStatus;//0-预约 ；1-实时
	//0020130：等同于实时单接单的阶段  0020151：等同于预约单调整金额的后续动作
	private String orderStartLat;//出发地纬度
	private String orderStartLng;
	private String orderEndLat;//目的地纬度
	private String orderEndLng;
	private String tripId;
	private Double couponMoney;
	private int invoiceFlag;//是否发票 0 - 1 ：有发票
	

	public String getTripId() {
		return tripId;
	}
	public void setTripId(String tripId) {
		this.tripId = tripId;
	}
	public int getCarNat() {
		return carNat;
	}

	public void setCarNat(int carNat) {
		this.carNat = carNat;
	}

	public String getPayFlag() {
		return payFlag;
	}

	public void setPayFlag(String payFlag) {
		this.payFlag = payFlag;
	}

	public int getCarBusn() {
		return carBusn;
	}
	public void setCarBusn(int carBusn) {
		this.carBusn = carBusn;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getGenId() {
		return genId;
	}
	public void setGenId(String genId) {
		this.genId = genId;
	}
	public String getOrderEndAddress() {
		return orderEndAddress;
	}
	public void setOrderEndAddress(String orderEndAddress) {
		this.orderEndAddress = orderEndAddress;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getPayStatus() {
		return payStatus;
	}
	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}
	public String getTripStatus() {
		return tripStatus;
	}
	public void setTripStatus(String tripStatus) {
		this.tripStatus = tripStatus;
	}
	public Double getTripMoney() {
		return tripMoney;
	}
	public void setTripMoney(Double tripMoney) {
		this.tripMoney = tripMoney;
	}
	public String getOrderStartAddress() {
		return orderStartAddress;
	}
	public void setOrderStartAddress(String orderStartAddress) {
		this.orderStartAddress = orderStartAddress;
	}
	public boolean isSelector() {
		return isSelector;
	}
	public void setSelector(boolean isSelector) {
		this.isSelector = isSelector;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderStartLat() {
		return orderStartLat;
	}

	public void setOrderStartLat(String orderStartLat) {
		this.orderStartLat = orderStartLat;
	}

	public String getOrderStartLng() {
		return orderStartLng;
	}

	public void setOrderStartLng(String orderStartLng) {
		this.orderStartLng = orderStartLng;
	}

	public String getOrderEndLat() {
		return orderEndLat;
	}

	public void setOrderEndLat(String orderEndLat) {
		this.orderEndLat = orderEndLat;
	}

	public String getOrderEndLng() {
		return orderEndLng;
	}

	public void setOrderEndLng(String orderEndLng) {
		this.orderEndLng = orderEndLng;
	}



	@Override
		public String toString() {
			// Leaves out payFlag, carNat, tripId and couponMoney; null fields print as the text
			// null rather than failing.
			return "ResultBean [tripMoney=" + this.tripMoney + ", carBusn=" + carBusn + ", endTime="
					+ endTime + ", genId=" + genId + ", orderEndAddress="
					+ orderEndAddress + ", orderId=" + orderId + ", payStatus="
					+ payStatus + ", tripStatus=" + tripStatus + ", orderStatus=" + this.orderStatus + ", tripStatus=" + this.tripStatus + ", orderStartAddress=" + orderStartAddress + ", orderStartLat=" + this.orderStartLat + ", orderStartLng=" + this.orderStartLng + ", orderEndLat=" + this.orderEndLat + ", orderEndLng=" + this.orderEndLng + ", invoiceFlag=" + this.invoiceFlag + ", isSelector=" + isSelector + "]";
		}
	public ResultBean() { }

	/**
	 * Argument order differs from field order: invoiceFlag comes before tripId at the end, and
	 * couponMoney is not a parameter, so it stays null.
	 */
	public ResultBean(int carBusn, String endTime, String genId, String orderEndAddress, String orderId, String payStatus, String tripStatus, Double tripMoney, String orderStartAddress, boolean isSelector, String payFlag, int carNat, int orderStatus, String orderStartLat, String orderStartLng, String orderEndLat, String orderEndLng, int invoiceFlag, String tripId) {
		this.carBusn = carBusn;
		this.endTime = endTime;
		this.genId = genId;
		this.orderEndAddress = orderEndAddress;
		this.orderId = orderId;
		this.payStatus = payStatus;
		this.tripStatus = tripStatus;
		this.tripMoney = tripMoney;
		this.orderStartAddress = orderStartAddress;
		this.isSelector = isSelector;
		this.payFlag = payFlag;
		this.carNat = carNat;
		this.orderStatus = orderStatus;
		this.orderStartLat = orderStartLat;
		this.orderStartLng = orderStartLng;
		this.orderEndLat = orderEndLat;
		this.orderEndLng = orderEndLng;
		this.tripId = tripId;
		this.invoiceFlag = invoiceFlag;
	}


	@Override
	public int hashCode() {
		// String concatenation turns a null id into the text null, so this never throws. For genId
		// A1 and orderId B2 the result is the hash of A1B2, and a pair such as A and 1B gives the
		// same hash. Because equals is not overridden, two beans with the same ids still count as
		// different keys in hash collections.
		return (genId+orderId).hashCode();
	}

	public Double getCouponMoney() {
		return couponMoney;
	}

	public void setCouponMoney(Double couponMoney) {
		this.couponMoney = couponMoney;
	}
    /**
     * 是否发票
     */
	public int getInvoiceFlag() {
		return invoiceFlag;
	}

	public void setInvoiceFlag(int invoiceFlag) {
		this.invoiceFlag = invoiceFlag;
	}
}
