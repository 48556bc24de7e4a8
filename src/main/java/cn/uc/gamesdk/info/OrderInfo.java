/*
 * Plain bean for one order in a payment result, pairing each numeric payWay and payType with its
 * display name. Unlike PaymentInfo it is not Serializable, and all fields start null or 0.
 */
package cn.uc.gamesdk.info;

/**
 * 充值结果中的订单信息
 */
public class OrderInfo {
	private String orderId;
	/**
	 * A float holds amounts such as 0.1 only approximately, so round the value before showing or
	 * comparing it.
	 */
	private float orderAmount;
	private int payWay;
	private String payWayName;
	private int payType;
	private String payTypeName;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public float getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(float orderAmount) {
		this.orderAmount = orderAmount;
	}

	public int getPayWay() {
		return payWay;
	}

	public void setPayWay(int payWay) {
		this.payWay = payWay;
	}

	public String getPayWayName() {
		return payWayName;
	}

	public void setPayWayName(String payWayName) {
		this.payWayName = payWayName;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public String getPayTypeName() {
		return payTypeName;
	}

	public void setPayTypeName(String payTypeName) {
		this.payTypeName = payTypeName;
	}
}
