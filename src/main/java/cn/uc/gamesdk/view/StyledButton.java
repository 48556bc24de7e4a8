/*
 * Button whose background is a state drawable built from three colours, either standard or in a
 * fixed-height variant, and which can be restyled from a JSON object. Here enabled means visible:
 * setEnabled shows or hides the button, and isEnabled reports that flag.
 */
package cn.uc.gamesdk.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import cn.uc.gamesdk.core.AppContext;

import org.json.JSONObject;

public class StyledButton extends Button{
	private boolean enabled = true;

	public int colorEnabled = Color.parseColor("#4A4A4A");
	public int colorPressed = Color.parseColor("#2C2C2C");
	public int colorBorder = Color.parseColor("#2F2F2F");

	private boolean fixedHeight = false;
	private int fixedHeightPx = 0;
	/**
	 * Only keys that are present are applied. Colour strings go through Color.parseColor, which
	 * throws IllegalArgumentException for an unknown format, so one bad colour stops the remaining
	 * updates.
	 */
	public void applyJson(JSONObject jsonObj){
		if(jsonObj == null){
			return;
		}
		if(jsonObj.has("visible")){
			boolean visible = jsonObj.optBoolean("visible");
			setEnabled(visible);
		}

		if(jsonObj.has("borderColor")){
			colorBorder = Color.parseColor(jsonObj.optString("borderColor"));
		}
		if(jsonObj.has("colorPressed")){
			colorPressed = Color.parseColor(jsonObj.optString("colorPressed"));
		}
		if(jsonObj.has("colorEnabled")){
			colorEnabled = Color.parseColor(jsonObj.optString("colorEnabled"));
		}
		// Rebuilt once after all colours are read, in the fixed-height form if setFixedHeight was
		// called earlier.
		refreshBackground();


		if(jsonObj.has("text")){
			String text = jsonObj.optString("text", "");
			setText(text);
		}
	}

	public void refreshBackground(){
		if(!fixedHeight){
			setBackgroundDrawable(ButtonDrawables.stateButtonDrawable(colorEnabled,colorPressed,colorBorder));
		}else{
			setBackgroundDrawable(ButtonDrawables.bigButtonDrawable(colorEnabled,colorPressed,colorBorder,fixedHeightPx));
		}
	}

	public StyledButton(Context context){
		super(context);
		setTextColor(Color.WHITE);
		setPadding(AppContext.dipToPx(15),AppContext.dipToPx(5),AppContext.dipToPx(12),AppContext.dipToPx(5));
		refreshBackground();
	}

	@Override
	public void setEnabled(boolean enabled){
		// Only the local flag and the visibility change; super.setEnabled is not called.
		this.enabled = enabled;
		if(this.enabled){
			setVisibility(View.VISIBLE);
		}else{
			setVisibility(View.GONE);
		}
	};

	@Override
	public boolean isEnabled(){
		return this.enabled;
	}

	/**
	 * h is kept for later refreshBackground calls.
	 */
	public void setFixedHeight(int h){
		fixedHeight = true;
		fixedHeightPx = h;
		// The left padding is wider than the constructor's 15 dip.
		setPadding(AppContext.dipToPx(19),AppContext.dipToPx(5),AppContext.dipToPx(12),AppContext.dipToPx(5));
		setBackgroundDrawable(ButtonDrawables.bigButtonDrawable(colorEnabled,colorPressed,colorBorder,h));
	}
}
