/*
 * Builds a title-less dialog with a transparent window background from the setting_dialog layout,
 * then marks in each option group the choice currently stored in shared preferences. The
 * constructor installs the layout before calling init, because init finds every view by id in that
 * installed content. Callers reach the buttons through the getters and attach their own listeners,
 * since the dialog sets none. In the shown code the dialog only reads preferences and never writes
 * them.
 */
package com.js.autochangers.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.js.autochangers.R;
import com.js.autochangers.util.SharedPrefUtil;
import com.js.autochangers.util.StringUtils;

public class CustomSettingDialog extends Dialog {
	Context context;

	InputMethodManager imm = null;
	/**
	 * Mirrors the dialog's cancelable flag; the setCancelable override keeps it in step with every
	 * later call.
	 */
	boolean cancel = true;

	SharedPrefUtil pref = null;
	TextView content;
	EditText input;
	Button button1;
	Button button2;
	Button check3;
	Button check1;
	Button check2;
	Button anim_img1;
	Button anim_img2;
	Button anim_img3;
	Button size_img1;
	Button size_img2;
	Button size_img3;
	Button notify_img1;
	Button notify_img2;
	Button random1;
	Button random2;
	Button random3;

	public CustomSettingDialog(Context context) {
		super(context);

		this.context = context;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		View dialog = View.inflate(context, R.layout.setting_dialog, null);
		setContentView(dialog);
		// Passes the field's initial value true, so the dialog starts cancelable.
		setCancelable(cancel);
		StringUtils.getCustomView(context, dialog);

		// Must follow setContentView, since findViewById searches only the content already
		// installed.
		init();
	}

	/**
	 * Returns the view bound in init; findViewById yields null for an id the layout lacks.
	 */
	public EditText getEditText() {
		return input;
	}

	/**
	 * button1 and button2 are the layout's confirm and cancel buttons, and callers wire their
	 * actions here.
	 */
	public Button getOkButton() {
		return button1;
	}

	public Button getCancelButton() {
		return button2;
	}

	public Button getCheckButton1() {
		return check1;
	}

	public Button getCheckButton2() {
		return check2;
	}

	public Button getCheckButton3() {
		return check3;
	}

	// -----foward
	public Button getRandomButton1() {
		return random1;
	}

	public Button getRandomButton2() {
		return random2;
	}

	public Button getRandomButton3() {
		return random3;
	}

	// --------------플로팅 애니메이션
	public Button getFloatingAnim1() {
		return anim_img1;
	}

	public Button getFloatingAnim2() {
		return anim_img2;
	}

	public Button getFloatingAnim3() {
		return anim_img3;
	}

	// ----------플로팅 사이즈
	public Button getFloatingSize1() {
		return size_img1;
	}

	public Button getFloatingSize2() {
		return size_img2;
	}

	public Button getFloatingSize3() {
		return size_img3;
	}

	public Button getNotify1() {
		return notify_img1;
	}

	public Button getNotify2() {
		return notify_img2;
	}

	/**
	 * Calls through to Dialog and records the flag, so cancel always matches what was last
	 * applied.
	 */
	@Override
	public void setCancelable(boolean cancel) {
		super.setCancelable(cancel);
		this.cancel = cancel;
	}

	private void init() {
		this.content = (TextView) findViewById(R.id.content);
		this.input = (EditText) findViewById(R.id.input);

		// 시간 단위 버튼
		this.check1 = (Button) findViewById(R.id.check_img1);
		this.check2 = (Button) findViewById(R.id.check_img2);
		this.check3 = (Button) findViewById(R.id.check_img3);

		// foward 버튼
		this.random1 = (Button) findViewById(R.id.random_img1);
		this.random2 = (Button) findViewById(R.id.random_img2);
		this.random3 = (Button) findViewById(R.id.random_img3);

		// 확인,취소 버튼
		this.button1 = (Button) findViewById(R.id.button1);
		this.button2 = (Button) findViewById(R.id.button2);

		// 플로팅 버튼 애니메이션
		this.anim_img1 = (Button) findViewById(R.id.anim_img1);
		this.anim_img2 = (Button) findViewById(R.id.anim_img2);
		this.anim_img3 = (Button) findViewById(R.id.anim_img3);

		// 플로팅 버튼 사이즈
		this.size_img1 = (Button) findViewById(R.id.size_img1);
		this.size_img2 = (Button) findViewById(R.id.size_img2);
		this.size_img3 = (Button) findViewById(R.id.size_img3);

		// 알림 버튼
		this.notify_img1 = (Button) findViewById(R.id.notify_img1);
		this.notify_img2 = (Button) findViewById(R.id.notify_img2);

		pref = new SharedPrefUtil(context);
		// Each preference falls back to 0 when unset, so on a fresh install the first button of
		// every group shows as selected.
		int time_unit = pref.getValue("PREF_TIME_UNIT", 0);
		int foward = pref.getValue("PREF_FOWARD", 0);
		int notify = pref.getValue("PREF_NOTIFY", 0);
		int floating_anim = pref.getValue("PREF_FLOATING_ANIM", 0);
		int floating_size = pref.getValue("PREF_FLOATING_SIZE", 0);

		// Holds the label for the chosen time unit, appended to the content text built at the end
		// of init. If time_unit is outside 0 to 2 it stays null, and string concatenation then
		// writes the word null. For example, PREF_TIME 30 with time_unit 1 gives the
		// setting_dialog_content1 text, then " : 30", then the minute string.
		String unit = null;

		// In each three-way group, exactly one button gets ic_apply and the other two get
		// check_disable2. For example, time_unit 1 highlights check2 and picks the minute label. A
		// value outside 0 to 2 leaves all three buttons with their layout backgrounds.
		if (time_unit == 0) {
			check1.setBackgroundResource(R.drawable.ic_apply);
			check2.setBackgroundResource(R.drawable.check_disable2);
			check3.setBackgroundResource(R.drawable.check_disable2);

			unit = context.getResources().getString(R.string.hour);
		} else if (time_unit == 1) {
			check1.setBackgroundResource(R.drawable.check_disable2);
			check2.setBackgroundResource(R.drawable.ic_apply);
			check3.setBackgroundResource(R.drawable.check_disable2);

			unit = context.getResources().getString(R.string.minute);
		} else if (time_unit == 2) {
			check1.setBackgroundResource(R.drawable.check_disable2);
			check2.setBackgroundResource(R.drawable.check_disable2);
			check3.setBackgroundResource(R.drawable.ic_apply);

			unit = context.getResources().getString(R.string.second);
		}

		// -----------------------------------------foward 랜덤
		if (foward == 0) {
			random1.setBackgroundResource(R.drawable.ic_apply);
			random2.setBackgroundResource(R.drawable.check_disable2);
			random3.setBackgroundResource(R.drawable.check_disable2);
		} else if (foward == 1) {
			random1.setBackgroundResource(R.drawable.check_disable2);
			random2.setBackgroundResource(R.drawable.ic_apply);
			random3.setBackgroundResource(R.drawable.check_disable2);
		} else if (foward == 2) {
			random1.setBackgroundResource(R.drawable.check_disable2);
			random2.setBackgroundResource(R.drawable.check_disable2);
			random3.setBackgroundResource(R.drawable.ic_apply);
		}

		// ---------------------------------------- 이미지 애니메이션
		if (floating_anim == 0) {
			anim_img1.setBackgroundResource(R.drawable.ic_apply);
			anim_img2.setBackgroundResource(R.drawable.check_disable2);
			anim_img3.setBackgroundResource(R.drawable.check_disable2);
		} else if (floating_anim == 1) {
			anim_img1.setBackgroundResource(R.drawable.check_disable2);
			anim_img2.setBackgroundResource(R.drawable.ic_apply);
			anim_img3.setBackgroundResource(R.drawable.check_disable2);
		} else if (floating_anim == 2) {
			anim_img1.setBackgroundResource(R.drawable.check_disable2);
			anim_img2.setBackgroundResource(R.drawable.check_disable2);
			anim_img3.setBackgroundResource(R.drawable.ic_apply);
		}

		// ---------------------------------------- 이미지 크기
		if (floating_size == 0) {
			size_img1.setBackgroundResource(R.drawable.ic_apply);
			size_img2.setBackgroundResource(R.drawable.check_disable2);
			size_img3.setBackgroundResource(R.drawable.check_disable2);
		} else if (floating_size == 1) {
			size_img1.setBackgroundResource(R.drawable.check_disable2);
			size_img2.setBackgroundResource(R.drawable.ic_apply);
			size_img3.setBackgroundResource(R.drawable.check_disable2);
		} else if (floating_size == 2) {
			size_img1.setBackgroundResource(R.drawable.check_disable2);
			size_img2.setBackgroundResource(R.drawable.check_disable2);
			size_img3.setBackgroundResource(R.drawable.ic_apply);
		}

		// ---------------------------------------- 알림 표시
		if (notify == 0) {
			notify_img1.setBackgroundResource(R.drawable.ic_apply);
			notify_img2.setBackgroundResource(R.drawable.check_disable2);
		} else {
			notify_img1.setBackgroundResource(R.drawable.check_disable2);
			notify_img2.setBackgroundResource(R.drawable.ic_apply);
		}

		// ------------------------------- 시간 설정
		content.setText(context.getResources().getString(
				R.string.setting_dialog_content1)
				+ " : "
				+ pref.getValue("PREF_TIME", 0)
				+ unit);

	}

	/**
	 * Only delegates to Dialog, so listener behavior is unchanged.
	 */
	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		super.setOnDismissListener(listener);
	}
}
