/*
 * Bean of a member's status, grade, validity range and privileges. validFrom and validTo are kept
 * as raw strings, with no parsing or ordering check here. privilegeList holds PrivilegeInfo
 * entries and is null, not empty, until set.
 */
package cn.uc.gamesdk.info;

import java.util.ArrayList;

/**
 * U Zone 会员信息
 */
public class VipInfo {
	private int status;
	private int grade;
	private String validFrom;
	private String validTo;
	private ArrayList<PrivilegeInfo> privilegeList;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public String getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(String validFrom) {
		this.validFrom = validFrom;
	}

	public String getValidTo() {
		return validTo;
	}

	public void setValidTo(String validTo) {
		this.validTo = validTo;
	}

	public ArrayList<PrivilegeInfo> getPrivilegeList() {
		return privilegeList;
	}

	public void setPrivilegeList(ArrayList<PrivilegeInfo> privilegeList) {
		this.privilegeList = privilegeList;
	}
}
