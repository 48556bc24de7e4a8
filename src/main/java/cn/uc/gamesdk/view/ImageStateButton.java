/*
 * Button that paints one of three asset bitmaps (normal, pressed or disabled) in place of a
 * standard background, at a position set by an alignment constant, with the button's text drawn
 * over it. setEnabled and updateTouchState only swap currentBitmap and invalidate. onDraw then
 * positions and paints whichever bitmap is current.
 */
package cn.uc.gamesdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.Button;

import cn.uc.gamesdk.util.CommonUtil;

/**
 * 自定义图片按钮
 */
public class ImageStateButton extends Button {

	private Bitmap disabledBitmap, pressedBitmap, normalBitmap, currentBitmap;

	private boolean enabledState;
	// 显示的位置
	public static final int ALIGN_BOTTOM = 0x00;
	public static final int ALIGN_LEFT = 0x01;
	public static final int ALIGN_CENTER_HORIZONTAL = 0x02;
	public static final int ALIGN_CENTER_VERTICAL = 0x03;
	public static final int ALIGN_CENTER = 0x04;
	public static final int ALIGN_BOTTOM_CENTER = 0x05;

	/**
	 * A value outside the constants leaves both offsets at 0, the same result as ALIGN_LEFT.
	 */
	private int align = ALIGN_CENTER;

	public ImageStateButton(Context ctx, String hide, String normal,
			String down, boolean autoSize) {

		super(ctx);
		normalBitmap = CommonUtil.loadDefaultScaledAssetBitmap(
			ctx, normal);
		pressedBitmap = CommonUtil.loadDefaultScaledAssetBitmap(
			ctx, down);
		disabledBitmap = CommonUtil.loadDefaultScaledAssetBitmap(
			ctx, hide);
		currentBitmap = normalBitmap;
		setBackgroundDrawable(null);
		// With autoSize, each dimension is the larger of the normal and pressed bitmaps, so either
		// one fits: 80x40 and 90x36 give 90x40. The disabled bitmap is not considered.
		if (autoSize && null != normalBitmap && null != pressedBitmap) {
			setWidth(normalBitmap.getWidth() > pressedBitmap.getWidth() ? normalBitmap
					.getWidth() : pressedBitmap.getWidth());
			setHeight(normalBitmap.getHeight() > pressedBitmap.getHeight() ? normalBitmap
					.getHeight() : pressedBitmap.getHeight());
		}
	}

	public void setAlign(int align) {
		this.align = align;
	}

	/**
	 * Touch tracking is left to the caller, which must pass true on press and false on release for
	 * the pressed image to appear and go away.
	 */
	public void updateTouchState(boolean isTouching) {
		if (isTouching) {
			currentBitmap = pressedBitmap;
		} else {
			currentBitmap = normalBitmap;
		}
		invalidate();
	}

	@Override
	public void setEnabled(boolean enabled) {
		enabledState = enabled;
		if (!enabledState) {
			currentBitmap = disabledBitmap;
		} else {
			currentBitmap = normalBitmap;
		}
		super.setEnabled(enabledState);
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {

		if (currentBitmap != null) {
			int left = 0;
			int top = 0;
			switch (align) {
				case ALIGN_LEFT:
					break;
				case ALIGN_CENTER_HORIZONTAL:
					// Subtraction binds before the shift, so this is half the free space: a 100 px
					// wide button and a 40 px bitmap give left 30.
					left = getWidth() - currentBitmap.getWidth() >> 1;
					break;
				case ALIGN_CENTER_VERTICAL:
					top = getHeight() - currentBitmap.getHeight() >> 1;
					break;
				case ALIGN_CENTER:
					left = getWidth() - currentBitmap.getWidth() >> 1;
					top = getHeight() - currentBitmap.getHeight() >> 1;
					break;
				case ALIGN_BOTTOM:
					top = getHeight() - currentBitmap.getHeight();
					break;
				case ALIGN_BOTTOM_CENTER:
					left = getWidth() - currentBitmap.getWidth() >> 1;
					top = getHeight() - currentBitmap.getHeight();
					break;
			}
			canvas.drawBitmap(currentBitmap, left, top, null);
		}
		// Runs after the bitmap is painted so the button text lands on top of it.
		super.onDraw(canvas);
	}
}
