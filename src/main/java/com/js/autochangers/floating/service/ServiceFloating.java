/*
 * Keeps a draggable floating button on screen as an overlay window. onCreate reads its size,
 * animation and position from preferences, and every touch release saves the position back. A tap
 * opens a list popup: rows 0 to 3 toggle the alarm, stop the service, or open the floating or
 * app-list screens, and later rows launch apps. The app list is filled when GetApp_AsyncTask calls
 * onDBTaskComplete. serviceEnable flips PREF_SERVICE and either schedules the alarm or cancels it
 * through the shared PendingIntent sender. onDestroy removes the overlay.
 */
package com.js.autochangers.floating.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;

import com.js.autochangers.AppConst;
import com.js.autochangers.R;
import com.js.autochangers.activitys.AppListActivity;
import com.js.autochangers.activitys.FloatingActivity;
import com.js.autochangers.adapter.FloatingListAdapter;
import com.js.autochangers.asynctask.GetApp_AsyncTask;
import com.js.autochangers.constructor.GetApp;
import com.js.autochangers.interfaces.interf_GetApp;
import com.js.autochangers.receiver.AlarmReceiver;
import com.js.autochangers.util.AlarmManagerUtils;
import com.js.autochangers.util.NotificationUtil;
import com.js.autochangers.util.SharedPrefUtil;
import com.js.autochangers.util.ToastUtils;

import java.util.ArrayList;

public class ServiceFloating extends Service implements interf_GetApp {
	private WindowManager windowManager;
	private ImageView chatHead;

	AlarmManager am;
	PendingIntent sender;

	private SharedPrefUtil pref = null;
	private int size = 0;
	private FrameLayout container;

	boolean mHasDoubleClicked = false;
	long lastPressTime;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The overlay is added in onCreate, and removing it here stops it lingering after the
		// service ends.
		if (container != null)
			windowManager.removeView(container);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		am = (AlarmManager) getSystemService(ALARM_SERVICE);

		Intent intent = new Intent(this, AlarmReceiver.class);
		// The same PendingIntent is handed to AlarmManagerUtils and later to am.cancel, so a
		// cancel matches any alarm set with it.
		sender = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		container = new FrameLayout(this);
		chatHead = new ImageView(this);

		pref = new SharedPrefUtil(this);

		// -----------------------------만들어진 디폴트 이미지 불러오기
		chatHead.setImageBitmap(BitmapFactory
				.decodeFile(AppConst.DEFAULT_FLOATING_PATH + "floating.png"));

		// -----------------------------플로팅 버튼 사이즈 조절
		if (pref.getValue("PREF_FLOATING_SIZE", 0) == 0) {
			// Converts 30, 40 or 55 dp to pixels for the current density; at density 2.0, 40 dp
			// gives 80 px. For a size preference outside 0 to 2, size stays 0 and the window is
			// created 0 by 0.
			size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					30, getResources().getDisplayMetrics());
		} else if (pref.getValue("PREF_FLOATING_SIZE", 0) == 1) {
			size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					40, getResources().getDisplayMetrics());
		} else if (pref.getValue("PREF_FLOATING_SIZE", 0) == 2) {
			size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					55, getResources().getDisplayMetrics());
		}

		// -----------------------------플로팅버튼 애니메이션 셋팅
		if (pref.getValue("PREF_FLOATING_ANIM", 0) == 0) {
			// Animation preference 0 clears any animation, 1 runs twinkle and 2 runs rotate.
			chatHead.setAnimation(null);
		} else if (pref.getValue("PREF_FLOATING_ANIM", 0) == 1) {
			chatHead.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.twinkle));
		} else if (pref.getValue("PREF_FLOATING_ANIM", 0) == 2) {
			chatHead.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.rotate));
		}

		// TYPE_PHONE draws above other apps, and FLAG_NOT_FOCUSABLE lets key input go to the
		// window behind.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				size, size, WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		// With TOP|LEFT gravity, x and y are offsets from the top-left corner, so the saved
		// coordinates restore the same spot.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = pref.getValue("PREF_FLOATING_X", 0);
		params.y = pref.getValue("PREF_FLOATING_Y", 0);
		params.windowAnimations = android.R.style.Animation_Toast;

		container.addView(chatHead);
		windowManager.addView(container, params);

		try {
			container.setOnTouchListener(new View.OnTouchListener() {
				// This is the same object as params, so moves update the layout that was added to
				// the window manager.
				private WindowManager.LayoutParams paramsF = params;
				private int initialX;
				private int initialY;
				private float initialTouchX;
				private float initialTouchY;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						lastPressTime = System.currentTimeMillis();

						initialX = paramsF.x;
						initialY = paramsF.y;
						initialTouchX = event.getRawX();
						initialTouchY = event.getRawY();
						break;
					case MotionEvent.ACTION_UP:
						// Saves the position on every release, including plain taps.
						pref.put("PREF_FLOATING_X", paramsF.x);
						pref.put("PREF_FLOATING_Y", paramsF.y);

						// A release after a drag is consumed, so it does not open the popup.
						if (paramsF.x != initialX || paramsF.y != initialY)
							return true;
						break;
					case MotionEvent.ACTION_MOVE:
						// The new position is the start position plus the finger's raw offset. For
						// example, a start x of 100, a down rawX of 300 and a current rawX of 350
						// give x = 150.
						paramsF.x = initialX
								+ (int) (event.getRawX() - initialTouchX);
						paramsF.y = initialY
								+ (int) (event.getRawY() - initialTouchY);

						windowManager.updateViewLayout(container, paramsF);
						break;
					}
					// Returning false leaves a tap unconsumed, so the view still fires the
					// click listener that opens the popup.
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				initiatePopupWindow(chatHead); // 클릭했을때 이벤트
			}

		});

		// Before Honeycomb plain execute is used; later versions use the thread pool so the task
		// is not queued behind other serial AsyncTasks.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			new GetApp_AsyncTask(this, this, true).execute();
		} else {
			new GetApp_AsyncTask(this, this, true).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}

	ListPopupWindow popup;
	/**
	 * Stays empty until onDBTaskComplete replaces it, so a popup opened earlier is built from the
	 * empty list.
	 */
	ArrayList<GetApp> arr_apps = new ArrayList<GetApp>();

	// 클릭할때 리스트 보여주기
	private void initiatePopupWindow(View anchor) {
		try {
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
					.getDefaultDisplay();

			// A new popup and adapter are built on every tap, so each one reflects the current
			// arr_apps.
			popup = new ListPopupWindow(this);
			popup.setAnchorView(anchor);
			// Uses two-thirds of the display width; a 1080 px wide screen gives 720.
			popup.setWidth((int) (display.getWidth() / 1.5));
			popup.setAdapter(new FloatingListAdapter(this, arr_apps.size(),
					arr_apps));
			popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long id) {
					// 서비스 시작/중지
					if (position == 0) {
						serviceEnable();
					}
					// 서비스종료
					else if (position == 1) {
						// stopSelf leads to onDestroy, which removes the overlay. The notification
						// is then created with true when PREF_NOTIFY is 0, otherwise with false.
						stopSelf();

						if (pref.getValue("PREF_NOTIFY", 0) == 0) {
							new NotificationUtil(ServiceFloating.this, true);
						} else {
							new NotificationUtil(ServiceFloating.this, false);
						}
					}
					// 플로팅 화면
					else if (position == 2) {
						Intent intent = new Intent(ServiceFloating.this,
								FloatingActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
					// 어플 목록 화면
					else if (position == 3) {
						Intent intent = new Intent(ServiceFloating.this,
								AppListActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
					
					// 어플 실행
					else {
						PackageManager manager = getPackageManager();
						try {
							Intent i = manager.getLaunchIntentForPackage(arr_apps
									.get(position).getPackName());
							if (i == null) {
								// A package with no launch intent is handled like a missing
								// package and only logged.
								throw new PackageManager.NameNotFoundException();
							}
							i.addCategory(Intent.CATEGORY_LAUNCHER);
							startActivity(i);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}

					}

					// Runs after every row, including a failed app launch, so the popup always
					// closes.
					popup.dismiss();
				}
			});
			popup.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ----------------------------------서비스 시작/중지
	public void serviceEnable() {
		// PREF_SERVICE defaults to false, so the first call starts the alarm.
		if (!pref.getValue("PREF_SERVICE", false)) {

			pref.put("PREF_SERVICE", true);

			// ----알람매니저 시간 셋팅
			new AlarmManagerUtils(pref.getValue("PREF_TIME_UNIT", 0),
					pref.getValue("PREF_TIME", 0), pref, am, sender);

			ToastUtils.ToastShow(this, getString(R.string.start_toast));

		} else {
			pref.put("PREF_SERVICE", false);

			// ------------ 알람 취소
			am.cancel(sender);

			ToastUtils.ToastShow(this, getString(R.string.stop_toast));
		}
	}

	// 어플 목록 가져오기
	@Override
	public void onDBTaskComplete(ArrayList<GetApp> arr_apps) {
		// Replaces the list reference, and later popups use the loaded apps.
		this.arr_apps = arr_apps;
	}

}
