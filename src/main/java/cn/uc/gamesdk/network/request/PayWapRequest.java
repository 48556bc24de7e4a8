/*
 * Builds the body for pay.page.wap.create from the amount, payWay and role fields. A null String
 * is omitted, because put removes null values.
 */
package cn.uc.gamesdk.network.request;

import cn.uc.gamesdk.core.JsonSerializable;
import cn.uc.gamesdk.info.GameParamInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * pay.page.wap.create 的请求数据。游戏参数由每个请求的 game 部分（RequestParams）发送。
 */
public class PayWapRequest implements JsonSerializable {
	private float amount;
	private int payWay;
	private GameParamInfo gameParams;
	private String grade;
	private String roleId;
	private String roleName;
	private String customInfo;

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public void setPayWay(int payWay) {
		this.payWay = payWay;
	}

	public void setGameParams(GameParamInfo gameParams) {
		this.gameParams = gameParams;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject data = new JSONObject();
		try {
			// The float is widened to double, so 0.1f is written as 0.10000000149011612. A NaN or
			// infinite amount makes put throw before any key is added, which leaves {}.
			data.put("amount", amount);
			data.put("payWay", payWay);
			data.put("grade", grade);
			data.put("roleId", roleId);
			data.put("roleName", roleName);
			data.put("customInfo", customInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
}
