package cn.uc.gamesdk.view;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;

import cn.uc.gamesdk.core.AppContext;
import cn.uc.gamesdk.util.CommonUtil;
import cn.uc.gamesdk.view.drawable.RoundButtonDrawable;

/**
 * 
 * 按钮背景图片生成工具类<br>
 * 
 */
public class ButtonDrawables {

	/**
	 * 将Drawable对象转换成Bitmap对象
	 * 
	 * @param drawble
	 *            Drawable对象
	 * @return Bitmap对象
	 */
	public static Bitmap toBitmap(Drawable drawble) {

		// Drawables without an intrinsic size return -1 here, which createBitmap rejects.
		int width = drawble.getIntrinsicWidth();
		int height = drawble.getIntrinsicHeight();

		// Non-opaque drawables need ARGB_8888 to keep alpha; opaque ones use RGB_565 at half the
		// memory.
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				drawble.getOpacity() != PixelFormat.OPAQUE
						? Config.ARGB_8888
						: Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);
		// Bounds must be set before draw, or the drawable paints nothing.
		drawble.setBounds(0, 0, width, height);
		drawble.draw(canvas);

		return bitmap;
	}

	/**
	 * 生成多选框背景图片
	 * 
	 * @return 多选框背景图片
	 */
	public static StateListDrawable checkBoxDrawable() {

		// 创建不选中图片。
		GradientDrawable roundRectUnchecked = new GradientDrawable();
		roundRectUnchecked.setStroke(1, Color.GRAY);
		roundRectUnchecked.setColor(Color.WHITE);
		roundRectUnchecked.setCornerRadius(0.5f);
		roundRectUnchecked.setSize(dipToPx(20), dipToPx(20));
		roundRectUnchecked.setBounds(0, 0, 0, 0);

		// 创建选中图片
		Bitmap tickDrawable = CommonUtil.loadRawAssetBitmap(
				AppContext.getContext(),
				"ucgamesdk/images/uc_agreetick.png");
		// The checked look is the unchecked box with the tick layered on top.
		LayerDrawable roundRectChecked = new LayerDrawable(new Drawable[] {
				roundRectUnchecked, CommonUtil.toSquareDrawable(tickDrawable) });

		StateListDrawable slCheckBoxDrawable = new StateListDrawable();

		// The first matching state wins, so the checked entry sits first.
		slCheckBoxDrawable.addState(new int[] { android.R.attr.state_checked },
				roundRectChecked);
		slCheckBoxDrawable.addState(
				new int[] { -android.R.attr.state_checked }, roundRectUnchecked);

		return slCheckBoxDrawable;
	}

	/**
	 * 将dip大小转换成像素（px）
	 * 
	 * @param dip
	 *            dip大小
	 * @return 像素（px）
	 */
	private static int dipToPx(int dip) {
		DisplayMetrics metrics = AppContext.getContext().getResources()
				.getDisplayMetrics();
		float scale = metrics.density;
		// Adding 0.5 rounds instead of truncating. For example, 20 dp at density 1.33 is 26.6 +
		// 0.5 = 27.1, giving 27 rather than 26.
		return (int) (dip * scale + 0.5f);
	}

	/**
	 * 生成普通按钮背景图片样式
	 * 
	 * @param colorEnabled
	 *            可用状态背景颜色
	 * @param colorPressed
	 *            按下状态背景颜色
	 * @param borderColor
	 *            边框颜色
	 * @return 普通按钮背景图片
	 */
	public static Drawable stateButtonDrawable(int colorEnabled,
											   int colorPressed,
											   int borderColor) {

		Drawable sdEnabled = roundRectDrawable(colorEnabled, borderColor);
		Drawable sdPressed = roundRectDrawable(colorPressed, borderColor);
		StateListDrawable stld = new StateListDrawable();
		// An enabled, unpressed button matches the first entry and a pressed one the second.
		stld.addState(new int[] { android.R.attr.state_enabled, -android.R.attr.state_pressed }, sdEnabled);
		stld.addState(new int[] { android.R.attr.state_pressed }, sdPressed);

		return stld;
	}

	/**
	 * 生成普通按钮背景图片
	 * 
	 * @param color
	 *            背景颜色
	 * @param borderColor
	 *            边框颜色
	 * @return 按钮背景图片
	 */
	public static Drawable roundRectDrawable(int color, int borderColor) {
		// Two equal colours make the gradient a solid fill. The radius and stroke are raw pixels,
		// not dp.
		GradientDrawable gDrawable = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP, new int[] { color,
						color });

		gDrawable.setCornerRadius(8);

		gDrawable.setStroke(1, borderColor);

		return gDrawable;
	}

	/**
	 * 生成按钮背景图片
	 * 
	 * @param width 宽度
	 * @param height 高度
	 * @param bgColor 背景色
	 * @param borderColor 边框颜色
	 * @return 按钮背景图片
	 */
	public static Drawable backButtonDrawable(int width, int height,
											  int bgColor,
											  int borderColor) {

		RoundButtonDrawable ucBackBtnDrawable = new RoundButtonDrawable(
				width, height, bgColor, borderColor);

		return ucBackBtnDrawable.build();
	}

	/**
	 * 生成普通按钮背景图片样式
	 * 
	 * @param colorEnabled
	 *            可用状态背景颜色
	 * @param colorPressed
	 *            按下状态背景颜色
	 * @param borderColor
	 *            边框颜色
	 * @param height 高度
	 * @return 普通按钮背景图片
	 */
	public static Drawable bigButtonDrawable(int colorEnabled,
											 int colorPressed,
											 int borderColor, int height) {

		// Width is 1.5 × height; for example, height 40 gives width 60.
		Drawable sdEnabled = backButtonDrawable((int) (1.5 * height), height,
				colorEnabled, borderColor);
		Drawable sdPressed = backButtonDrawable((int) (1.5 * height), height,
				colorPressed, borderColor);
		StateListDrawable stld = new StateListDrawable();
		// An enabled, unpressed button matches the first entry and a pressed one the second.
		stld.addState(new int[] { android.R.attr.state_enabled, -android.R.attr.state_pressed }, sdEnabled);
		stld.addState(new int[] { android.R.attr.state_pressed }, sdPressed);

		return stld;
	}
}
