/*
 * Builds the native login form in code and wires up its actions. The login button checks the
 * input, then runs LoginController.login on a TaskExecutor thread and finishes the activity on the
 * UI thread when it succeeds. The forgotten-password link stores this page in
 * CommonService.currentNativeSourcePageInfo before opening the web page, so LoginView.handleBack
 * can come back here. The close button finishes the activity. show keeps the form in pageView so
 * that close can detach it later.
 */
package cn.uc.gamesdk.view.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.gamesdk.control.LoginController;
import cn.uc.gamesdk.control.vo.LoginVo;
import cn.uc.gamesdk.core.AppContext;
import cn.uc.gamesdk.core.TaskExecutor;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.network.SdkResponse;
import cn.uc.gamesdk.service.CommonService;
import cn.uc.gamesdk.view.ButtonDrawables;
import cn.uc.gamesdk.view.ClearableEditText;
import cn.uc.gamesdk.view.ImageStateButton;
import cn.uc.gamesdk.view.SdkWebActivity;
import cn.uc.gamesdk.view.StyledButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原生统一登录页面：账号、密码、记住密码、登录按钮、忘记密码链接和关闭按钮，通过LoginController登录
 */
public class UlvPageController implements PageController {

	public static final String TAG = "UlvPageController";

	private static final String PAGE_TITLE = "登录";
	private static final String CLOSE_IMAGE = "ucgamesdk/images/uc_close_normal.png";
	private static final String CLOSE_IMAGE_PRESSED = "ucgamesdk/images/uc_close_pressed.png";
	private static final String CLOSE_IMAGE_DISABLED = "ucgamesdk/images/uc_close_disabled.png";

	private static final int ID_ACCOUNT = 0x7f0a0001;
	private static final int ID_PASSWORD = 0x7f0a0002;

	/**
	 * Must be the hosting Activity, because show casts it and calls setContentView and finish on
	 * it.
	 */
	private final Context ctx;
	/**
	 * Set by show and cleared by close; null means the form is not attached.
	 */
	private View pageView = null;

	public UlvPageController(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public void show() {
		// A context that is not an Activity fails this cast with ClassCastException before any
		// view is built.
		final Activity activity = (Activity) ctx;
		int padding = AppContext.dipToPx(15);

		LinearLayout form = new LinearLayout(ctx);
		form.setOrientation(LinearLayout.VERTICAL);
		form.setBackgroundColor(Color.WHITE);
		form.setPadding(padding, padding, padding, padding);

		RelativeLayout titleBar = new RelativeLayout(ctx);
		TextView title = new TextView(ctx);
		title.setText(PAGE_TITLE);
		title.setTextColor(Color.BLACK);
		title.setTextSize(21);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The title is centred in the whole bar while the close button is pinned right, so the
		// title stays centred whatever the button's width.
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		titleBar.addView(title, lp);

		// 关闭按钮：关闭界面，由SdkWebActivity.finish通知登录退出
		final ImageStateButton closeButton = new ImageStateButton(ctx, CLOSE_IMAGE_DISABLED, CLOSE_IMAGE,
				CLOSE_IMAGE_PRESSED, true);
		closeButton.setText("×");
		closeButton.setTextColor(Color.BLACK);
		closeButton.setTextSize(20);
		closeButton.setPadding(0, 0, 0, 0);
		closeButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// DOWN and MOVE show the pressed image, and any other action, such as UP or
				// CANCEL, restores it. Returning false still lets the click listener get the
				// touch.
				closeButton.updateTouchState(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
				return false;
			}
		});
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		titleBar.addView(closeButton, lp);
		form.addView(titleBar);

		final ClearableEditText accountInput = new ClearableEditText(ctx, ID_ACCOUNT);
		accountInput.getInputField().setHint("账号");
		accountInput.getInputField().setSingleLine(true);
		form.addView(accountInput);

		final ClearableEditText passwordInput = new ClearableEditText(ctx, ID_PASSWORD);
		passwordInput.getInputField().setHint("密码");
		// The password variation works only together with its class, so both flags are set.
		passwordInput.getInputField().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		form.addView(passwordInput);

		final CheckBox rememberBox = new CheckBox(ctx);
		rememberBox.setButtonDrawable(ButtonDrawables.checkBoxDrawable());
		rememberBox.setText("记住密码");
		rememberBox.setTextColor(Color.DKGRAY);
		// Remember password starts checked; its state at click time goes into
		// LoginVo.setRememberPassword.
		rememberBox.setChecked(true);
		form.addView(rememberBox);

		StyledButton loginButton = new StyledButton(ctx);
		loginButton.setText(PAGE_TITLE);
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are read when the button is clicked, not when the form is built, so
				// the latest input is sent.
				login(activity, accountInput.getInputField().getText().toString(),
						passwordInput.getInputField().getText().toString(), rememberBox.isChecked());
			}
		});
		form.addView(loginButton);

		TextView forgetLink = new TextView(ctx);
		forgetLink.setText("忘记密码？");
		forgetLink.setTextColor(Color.BLUE);
		forgetLink.setGravity(Gravity.RIGHT);
		forgetLink.setPadding(0, padding, 0, 0);
		forgetLink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openForgetPassword(activity);
			}
		});
		form.addView(forgetLink);

		pageView = form;
		activity.setContentView(form);
	}

	private void login(final Activity activity, String account, String password, boolean rememberPassword) {
		// Only an empty account or password is stopped here without a request; any other text,
		// including spaces, goes on to LoginController.
		if (account.length() == 0 || password.length() == 0) {
			AppContext.showMessage("请输入账号和密码");
			return;
		}
		final LoginVo loginVo = new LoginVo();
		loginVo.setAccount(account);
		loginVo.setPassword(password);
		// The same value 0 is what SdkTestSupport.loginOk sends through the bridge, so both login
		// paths send the same request.
		loginVo.setAccountType(0);
		loginVo.setRememberPassword(rememberPassword);

		// LoginController.login runs on a TaskExecutor thread, not the UI thread; views and finish
		// belong to the UI thread, so finish is posted back with runOnUiThread.
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// 登录成功时LoginController已通知游戏，关闭界面即可
				SdkResponse response = LoginController.login(loginVo);
				UCLogger.debug(TAG, "login", "原生登录结果：" + response.getCode());
				if (response.isSuccess()) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.finish();
						}
					});
				} else {
					AppContext.showMessage(response.getMsg());
				}
			}
		});
	}

	/**
	 * 在当前界面打开找回密码页面，"返回"按钮回到本页面
	 */
	private void openForgetPassword(Activity activity) {
		try {
			JSONObject pageInfo = new JSONObject();
			pageInfo.put("pageTitle", PAGE_TITLE);
			// Set before the web page starts so that LoginView.handleBack finds it; if put throws,
			// the field keeps its previous value and the page still opens.
			CommonService.currentNativeSourcePageInfo = pageInfo;
		} catch (JSONException e) {
			UCLogger.warnWithException(TAG, "openForgetPassword", "", e);
		}
		Intent intent = new Intent(activity, SdkWebActivity.class);
		intent.putExtra(SdkWebActivity.ACTIVITY_WORK_TYPE, SdkWebActivity.ACTIVITY_WORK_TYPE_WEBVIEW);
		intent.putExtra("h5EntryKey", "forget_pwd");
		// uiBusiness "login" matches the business that LoginView.handleBack passes when it reopens
		// the native page.
		intent.putExtra("uiBusiness", "login");
		// Started from an Activity, so unlike LoginView.start no NEW_TASK flag is needed;
		// SINGLE_TOP with CLEAR_TOP hands the intent to a running SdkWebActivity on top instead of
		// creating a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	@Override
	public void close() {
		// The parent check covers a form that was never shown or is already detached, so close may
		// be called more than once.
		if (pageView != null && pageView.getParent() instanceof ViewGroup) {
			((ViewGroup) pageView.getParent()).removeView(pageView);
		}
		pageView = null;
	}
}
