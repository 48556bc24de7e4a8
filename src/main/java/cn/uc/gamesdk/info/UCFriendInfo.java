/*
 * Holds one friend's ucid, as an element of UCFriendList.entityList.
 */
package cn.uc.gamesdk.info;

/**
 * U Zone 好友
 */
public class UCFriendInfo {
	private int ucid;

	public int getUcid() {
		return ucid;
	}

	public void setUcid(int ucid) {
		this.ucid = ucid;
	}
}
