/*
 * One page of friends, with its own totalCount and status. totalCount is stored apart from the
 * list, so it need not equal entityList.size(), and entityList stays null until set.
 */
package cn.uc.gamesdk.info;

import java.util.ArrayList;

/**
 * U Zone 好友列表（一页）
 */
public class UCFriendList {
	private ArrayList<UCFriendInfo> entityList;
	private int totalCount;
	private int status;

	public ArrayList<UCFriendInfo> getEntityList() {
		return entityList;
	}

	public void setEntityList(ArrayList<UCFriendInfo> entityList) {
		this.entityList = entityList;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
