/*
 * Shows one shared, non-cancelable, translucent dialog with a message, a spinning icon and an
 * optional cancel button over a dimmed backdrop. The static show creates the single instance on
 * first use, from a Context that must be an Activity, and afterwards only updates it. hide and the
 * cancel button schedule the dismissal on a Timer after a short delay, and a show that arrives in
 * the meantime cancels that timer so the dialog stays up. release tears the instance down, so the
 * next show builds a fresh one.
 */
package cn.uc.gamesdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.gamesdk.util.CommonUtil;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog {
	/**
	 * MASK_CANCELABLE shows the cancel button; MASK_PLAIN or any other value hides it.
	 */
	public static final int MASK_PLAIN = 0x01;
	public static final int MASK_CANCELABLE = 0x02;

	public static final String WINDOW_SERVICE = "window";

	/**
	 * Delay before a requested hide takes effect; a show within this window keeps the dialog open.
	 */
	private static final int HIDE_DELAY_MS = 700;

	private static LoadingDialog instance = null;

	private Dialog dialog = null;

	private RelativeLayout rootLayout = null;

	private LinearLayout cancelLayout;

	private TextView messageView;

	private ImageView loadingIcon;

	/**
	 * Alpha out of 255 for the black backdrop, so the screen behind stays visible but dimmed.
	 */
	private static final int BACKGROUND_ALPHA = 60;

	private static final int TEXT_SIZE_SP = 15;

	private BitmapDrawable loadingBitmap;

	private BitmapDrawable cancelBitmap;

	private View.OnClickListener cancelListener;

	private Timer timer;

	private Activity activity;

	private RotateAnimation rotateAnimation;

	/**
	 * Counts shows since the last timed dismissal; the backdrop alpha is reapplied only when it
	 * goes from 0 to 1.
	 */
	private int showCount = 0;

	public static synchronized void show(Context ctx, String msg,
			View.OnClickListener cancelBtnListener,
			int loadMaskType) {
		if (instance == null) {
			instance = new LoadingDialog(ctx);
		}
		instance.showDialog(ctx, msg, cancelBtnListener, loadMaskType);
	}

	public static void hide(Context ctx) {
		if (null != instance) {
			instance.scheduleHide(ctx, HIDE_DELAY_MS);
		}
	}

	public static void release() {
		if (instance != null) {
			instance.dismissDialog();
			instance = null;
		}
	}

	private LoadingDialog(Context ctx) {
		// The cast throws ClassCastException for a non-Activity Context. The Activity is kept for
		// isFinishing checks and for runOnUiThread in scheduleHide.
		activity = (Activity) ctx;
		//主布局
		this.rootLayout = new RelativeLayout(ctx);
		rootLayout.setBackgroundColor(Color.BLACK);
		Drawable rootBackgroundDrawable = rootLayout.getBackground();

		rootBackgroundDrawable.setAlpha(BACKGROUND_ALPHA);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		//加载中...布局
		LinearLayout layoutCenterVertial = new LinearLayout(ctx);
		layoutCenterVertial.setBackgroundColor(Color.BLACK);
		layoutCenterVertial.setOrientation(LinearLayout.HORIZONTAL);
		rootLayout.addView(layoutCenterVertial, layoutParams);
		layoutCenterVertial.setBackgroundDrawable(ButtonDrawables
				.roundRectDrawable(Color.BLACK, Color.BLACK));

		LinearLayout.LayoutParams tiplayoutParams = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		tiplayoutParams.gravity = (Gravity.CENTER);
		// 加载中... 的样式
		this.messageView = new TextView(ctx);
		this.messageView.setGravity(Gravity.CENTER);
		this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
		this.messageView.setText("\u6b63\u5728\u52a0\u8f7d..."); // 加载中
		// The message's text size in pixels is the unit for every margin and icon size below.
		int margin = (int)this.messageView.getTextSize();
		tiplayoutParams.setMargins(margin, margin / 2, margin, margin / 2);
		this.messageView.setTextColor(Color.WHITE);
		layoutCenterVertial.addView(this.messageView, tiplayoutParams);

		LinearLayout.LayoutParams imgLoadingLP = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		imgLoadingLP.gravity = (Gravity.CENTER);
		imgLoadingLP.setMargins(margin / 2, margin / 2, margin / 2,
				margin / 2);
		// 加载中的图标
		loadingIcon = new ImageView(ctx);
		// Example: a 30 px text size gives a 51 by 51 request to loadScaledAsset, which treats it
		// as dip and scales it again by density.
		int imgLoadingBgSize = (int) (margin * 1.7f);
		loadingBitmap = loadScaledAsset(ctx,
				"ucgamesdk/images/loadrefresh.png", imgLoadingBgSize,
				imgLoadingBgSize);
		loadingIcon.setBackgroundDrawable(loadingBitmap);
		layoutCenterVertial.addView(loadingIcon, imgLoadingLP);

		LinearLayout.LayoutParams canceLayoutLP = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		canceLayoutLP.gravity = (Gravity.CENTER);
		// 右侧可点击的按钮
		cancelLayout = new LinearLayout(ctx);

		layoutCenterVertial.addView(cancelLayout, canceLayoutLP);

		LinearLayout.LayoutParams imgCancelLP = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		imgCancelLP.gravity = (Gravity.CENTER);
		imgCancelLP.setMargins(margin, margin / 2, margin, margin / 2);
		// 右侧可点击的按钮 图标
		ImageView cancelView = new ImageView(ctx);
		cancelBitmap = loadScaledAsset(ctx,
				"ucgamesdk/images/loadcancel.png", margin * 2, margin * 2);
		cancelView.setBackgroundDrawable(cancelBitmap);
		cancelLayout.addView(cancelView, imgCancelLP);

		// The hide is scheduled before the caller's listener runs, so a listener that calls show
		// again cancels that hide and keeps the dialog up.
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoadingDialog.this.scheduleHide(ctx, HIDE_DELAY_MS);

				if (LoadingDialog.this.cancelListener != null) {
					LoadingDialog.this.cancelListener.onClick(cancelLayout);
				}
			}
		});


		this.dialog = new Dialog(ctx,
						android.R.style.Theme_Translucent_NoTitleBar);
		// Not cancelable, so the back key does not close it; closing is left to scheduleHide and
		// release.
		this.dialog.setCancelable(false);
		Window window = dialog.getWindow();
		// Clearing the window background leaves the dimmed rootLayout as the only backdrop.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(rootLayout);
		this.timer = new Timer();
		startSpinner();
	}

	private void setCancelVisible(int loadMaskType) {
		if (loadMaskType == MASK_CANCELABLE) {
			cancelLayout.setVisibility(View.VISIBLE);
		} else {
			cancelLayout.setVisibility(View.GONE);
		}
	}

	private synchronized void showDialog(Context ctx, String msg,
			View.OnClickListener cancelBtnlListener,
			int loadMaskType) {
		// Cancels any pending hide. A cancelled Timer cannot schedule again, which is why
		// scheduleHide builds a new one.
		timer.cancel();
		try {
			if (this.dialog != null && !activity.isFinishing()) {
				// If the dialog is already up, only the message and the cancel button are updated,
				// and the animation is not restarted.
				if (!this.dialog.isShowing()) {
					dialog.show();
					loadingIcon.startAnimation(rotateAnimation);
					showCount++;
					if (showCount == 1) {
						Drawable bakcgroudDrawable = rootLayout.getBackground();
						bakcgroudDrawable.setAlpha(BACKGROUND_ALPHA);
					}
				} 
				setCancelVisible(loadMaskType);
				this.messageView.setText(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stored even when the dialog could not be shown, so the cancel button calls the listener
		// from the most recent show.
		this.cancelListener = cancelBtnlListener;
	}

	private void startSpinner() {
		// One full turn about the icon's centre every 800 ms, at constant speed, repeated without
		// end.
		rotateAnimation = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(800);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		loadingIcon.startAnimation(rotateAnimation);
	}

	private synchronized void scheduleHide(Context ctx, int delay) {
		// Each call replaces the previous timer, so only the latest hide request dismisses the
		// dialog, 700 ms after it was made.
		timer.cancel();

		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {
			public void run() {
				// TimerTask runs on the timer's background thread, so the dismissal is posted to
				// the UI thread.
				LoadingDialog.this.activity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							if ((LoadingDialog.this.dialog != null)
									&& (!LoadingDialog.this.activity
											.isFinishing())) {
								// Reset so that the next show counts as the first and reapplies
								// the backdrop alpha.
								showCount = 0;
								LoadingDialog.this.dialog.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}, delay);
	}

	private void dismissDialog() {
		if (this.dialog != null) {
			if (null != activity && !activity.isFinishing() ) {
				dialog.dismiss();
			}
			// cancel runs whether or not the Activity is finishing. Clearing the reference makes
			// showDialog skip this instance from then on.
			dialog.cancel();
			dialog = null;
		}
		if (timer != null) {
			// purge drops cancelled tasks and cancel discards any scheduled hide.
			timer.purge();
			timer.cancel();
		}
	}

	/**
	 * 直接原始尺寸加载asset目录下的图片资源
	 * return 原始图片，加载失败时返回null
	 * */
	private static BitmapDrawable loadAsset(Context ctx, String name) {
		InputStream is = null;
		try {
			is = ctx.getAssets().open(name);
			// Decodes the stream at the image's own pixel size. Any exception is printed and
			// yields null, and the stream is closed in finally either way.
			return new BitmapDrawable(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CommonUtil.closeQuietly(is);
		}
		return null;
	}

	/**
	 * <pre>
	 * 将asset目录下的图片按给定的dip尺寸，根据屏幕密度缩放为真实像素尺寸(px)的图片。
	 * 
	 * @param ctx:上下文
	 * @param assetBitmapPath:图片路径
	 * @param heightDip:高
	 * @param widthDip:宽
	 * @return 缩放后的图片，加载失败时返回null
	 * </pre>
	 * */
	private static BitmapDrawable loadScaledAsset(Context ctx,
			String assetBitmapPath, int heightDip, int widthDip) {
		BitmapDrawable bitmapDrawable = loadAsset(ctx, assetBitmapPath);
		if (bitmapDrawable == null) {
			return null;
		}
		Bitmap bitmap = bitmapDrawable.getBitmap();
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		float density = dm.density;
		// Rounds to the nearest pixel: 25 dip at density 1.5 is 37.5, plus 0.5 gives 38 px.
		int widthScalePixel = (int) (widthDip * density + 0.5f);
		int heightScalePixel = (int) (heightDip * density + 0.5f);
		 Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
		 widthScalePixel, heightScalePixel, true);
		 bitmapDrawable = new BitmapDrawable(scaledBitmap);
		return bitmapDrawable;
	}

}
