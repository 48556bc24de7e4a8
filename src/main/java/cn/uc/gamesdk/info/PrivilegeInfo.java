/*
 * Bean for one entry of VipInfo.privilegeList: a String pId and an int enjoy. The accessor names
 * getpId and setpId follow the field name exactly.
 */
package cn.uc.gamesdk.info;

/**
 * 会员特权
 */
public class PrivilegeInfo {
	private String pId;
	private int enjoy;

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public int getEnjoy() {
		return enjoy;
	}

	public void setEnjoy(int enjoy) {
		this.enjoy = enjoy;
	}
}
