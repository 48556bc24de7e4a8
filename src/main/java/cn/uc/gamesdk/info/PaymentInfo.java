/*
 * Serializable bean of what a game passes when it starts a recharge: amount, the target server and
 * role, a grade, free-form customInfo, and whether repeated payments are allowed. No setter checks
 * its value, so a zero or negative amount is stored as given. Its fields overlap the keys that
 * PayWapRequest sends.
 */
package cn.uc.gamesdk.info;

import java.io.Serializable;

/**
 * 游戏发起充值时的参数
 */
public class PaymentInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private float amount;
	private int serverId;
	private String roleId;
	private String roleName;
	private String grade;
	private String customInfo;
	/**
	 * False when never set.
	 */
	private boolean allowContinuousPay;

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getCustomInfo() {
		return customInfo;
	}

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}

	public boolean isAllowContinuousPay() {
		return allowContinuousPay;
	}

	public void setAllowContinuousPay(boolean allowContinuousPay) {
		this.allowContinuousPay = allowContinuousPay;
	}
}
