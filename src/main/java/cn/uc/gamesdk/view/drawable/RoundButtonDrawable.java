/*
 * Holds the size and colours of a rounded button background, and builds a new GradientDrawable
 * from them on each build call.
 */
package cn.uc.gamesdk.view.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * 指定大小的圆角按钮背景：背景色填充，1像素边框。大小可为0（布局前）
 */
public class RoundButtonDrawable {

	private final int width;
	private final int height;
	private final int bgColor;
	private final int borderColor;

	public RoundButtonDrawable(int width, int height, int bgColor, int borderColor) {
		this.width = width;
		this.height = height;
		this.bgColor = bgColor;
		this.borderColor = borderColor;
	}

	public Drawable build() {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(bgColor);
		// The stroke width of 1 and the corner radius of 8 are raw pixels, not dp.
		drawable.setStroke(1, borderColor);
		drawable.setCornerRadius(8);
		// setSize sets only the intrinsic size reported to the view; the drawable still draws to
		// whatever bounds the view gives it, so a size of 0 before layout still draws.
		drawable.setSize(width, height);
		return drawable;
	}
}
