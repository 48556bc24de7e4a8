/*
 * Wraps an EditText in a RelativeLayout with a small image button laid over its right edge. The
 * button stays hidden while the field is empty, appears once it holds text, and empties the field
 * when tapped. Each constructor builds both child views in initViews and only then wires the
 * listeners in bindListeners, which needs both views to exist already. Callers reach the inner
 * field through getInputField.
 */
package cn.uc.gamesdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.uc.gamesdk.core.AppContext;
import cn.uc.gamesdk.util.CommonUtil;

/**
 * <pre>
 * 可清除内容的editText
 * 默认实现效果是输入editText里的字则显示清除按钮，点击清除按钮清除内容，输入框清空则隐藏清除按钮
 * 
 * </pre>
 */
public class ClearableEditText extends RelativeLayout {

	/**input的id*/
	private int inputId;

	public ClearableEditText(Context context, int edId) {
		super(context);
		inputId = edId;
		initViews();
		bindListeners();
	}

	public ClearableEditText(Context context, AttributeSet attrs, int defStyle, int edId) {
		super(context, attrs, defStyle);
		inputId = edId;
		initViews();
		bindListeners();
	}

	public ClearableEditText(Context context, AttributeSet attrs, int edId) {
		super(context, attrs);
		inputId = edId;
		initViews();
		bindListeners();
	}

	private EditText inputField;

	private ImageView clearButton;

	/**
	 * Static, so the icon is loaded only by the first instance and then shared by every later one.
	 */
	private static BitmapDrawable clearIcon;

	private void initViews() {

		if (clearIcon == null) {
			clearIcon = CommonUtil.loadDefaultScaledDrawable(getContext(), "ucgamesdk/images/uc_delete.png");
		}

		inputField = new EditText(getContext());
		LayoutParams lpInputEt = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lpInputEt.setMargins(0, 0, 0, 0);
		lpInputEt.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lpInputEt.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		inputField.setGravity(Gravity.CENTER_VERTICAL);
		inputField.setLayoutParams(lpInputEt);
		inputField.setId(inputId);
		inputField.setBackgroundColor(Color.TRANSPARENT);


		clearButton = new ImageView(getContext());
		LayoutParams lpIV = new LayoutParams(
				AppContext.dipToPx(24),
				AppContext.dipToPx(24));
		lpInputEt.setMargins(0, 0, 0, 0);
		lpIV.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		lpIV.addRule(RelativeLayout.ALIGN_RIGHT, inputId);
		clearButton.setLayoutParams(lpIV);
		clearButton.setBackgroundDrawable(clearIcon);
		addView(inputField);
		addView(clearButton);
	}

	private void bindListeners() {
		if (inputField != null && clearButton != null) {
			clearButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					inputField.setText("");
				}
			});
			// Starts hidden because a newly built field is empty.
			clearButton.setVisibility(View.GONE);
			inputField.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// count is the number of characters just inserted, so a pure deletion hides
					// the button here even if text remains.
					if (count > 0) {
						clearButton.setVisibility(View.VISIBLE);
					} else {
						clearButton.setVisibility(View.GONE);
					}
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				// Runs after onTextChanged and judges by the whole text, so its result is the one
				// that stays. Deleting one character from "ab" gives count 0 and a hidden button
				// above, then length 1 here shows it again.
				public void afterTextChanged(Editable s) {
					if (s.toString().length() > 0) {
						clearButton.setVisibility(View.VISIBLE);
					} else {
						clearButton.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	public EditText getInputField() {
		return inputField;
	}
}
