/*
 * A progress bar scaled 0 to 100 that starts hidden and shows itself only while the value lies
 * strictly between the two ends.
 */
package cn.uc.gamesdk.bridge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * 页面加载进度条，加载中（0到100之间）显示，加载完成隐藏
 */
public class BridgeProgressBar extends ProgressBar {

	public BridgeProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setMax(100);
		setVisibility(View.GONE);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Both 0 and 100 hide the bar, so a reset or a finished load removes it.
		setVisibility(progress > 0 && progress < 100 ? View.VISIBLE : View.GONE);
	}
}
