/*
 * Runs the bottom operate bar: an inflated frame with a centre button, two side buttons, a return
 * arrow, a hint label and a FunpinOperateMenu. A down on the centre button is claimed in
 * onInterceptTouchEvent. A release within 200 ms counts as a create tap, while holding for 500 ms
 * lets mTouchRunnable open the menu through onTouchStart. Moves then pick a mode from the menu's
 * hit tests, and the release reports that mode to the OperationListener from setOperateHelper,
 * which is used without null checks and so must be set before any touch or click. mTouchedTimes
 * decides which menu items appear and whether the first-touch hint stays.
 */
package com.nortator.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.foundation.ConstantBase;
import com.nortator.foundation.R;
import com.nortator.utils.PreferenceUtils;

/**
 * 底部操作区域布局
 * 
 */
public class FunpinOperateLayout extends FrameLayout implements
		View.OnClickListener {

	/**
	 * Values for mModeUp; they are only compared for equality in onTouchUp and onRecordingSize.
	 */
	private static final int MODE_RECORD = 10;
	private static final int MODE_CAMERA = 20;
	private static final int MODE_QRCODE = 30;
	private static final int MODE_CANCEL = 40;

	private OperationListener mOperateListener;
	private boolean mIsOperateValid = true;
	private FunpinOperateMenu mOperateMenu;
	/**
	 * 0 until the first onTouchStart; in onTouchUp, any value other than record, camera or qrcode,
	 * including 0 and MODE_CANCEL, reports onOperateFinish(false).
	 */
	private int mModeUp = 0;
	private long mDownTime = 0;

	/**
	 * mIsTouching becomes true only when the long press fires while mIsBelong still holds;
	 * mIsBelong runs from a down on the centre button until onTouchLeave.
	 */
	private boolean mIsTouching = false;
	private boolean mIsBelong = false;
	private Runnable mTouchRunnable = null;

	private boolean mIsFirstInsert = false;
	/**
	 * -1 until setTouchTimes is called; below 1 the menu hides camera and qrcode, and
	 * isAudioAuthored and isCameraAuthored compare against it.
	 */
	private int mTouchedTimes = -1;
	private FrameLayout mOperateFrame;
	/**
	 * Looping hint bounce built by onAnimatingFirstTouch and replayed by setOperateValid(true);
	 * nulled when setTouchTimes removes the hint.
	 */
	private TranslateAnimation mTranslateAnimator;

	private ImageView mIvProfile;
	private ImageView mIvClipboard;
	private ImageView mIvCreate;

	private ImageView mReturnArrow;

	public FunpinOperateLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater inflater = LayoutInflater.from(context);

		// Inflated without attaching so the child views can be wired up before addView adds the
		// frame.
		mOperateFrame = (FrameLayout) inflater.inflate(
				R.layout.layout_operate_frame, this, false);

		mIvProfile = (ImageView) mOperateFrame.findViewById(R.id.base_left);
		mIvProfile.setOnClickListener(this);
		mIvClipboard = (ImageView) mOperateFrame.findViewById(R.id.base_right);
		mIvClipboard.setOnClickListener(this);
		mReturnArrow = (ImageView) mOperateFrame.findViewById(R.id.base_tip);
		mReturnArrow.setOnClickListener(this);

		// No click listener here; taps on the centre button are detected in onTouchEvent instead.
		mIvCreate = (ImageView) mOperateFrame.findViewById(R.id.base_center);
		mOperateMenu = (FunpinOperateMenu) mOperateFrame
				.findViewById(R.id.operate_menu);
		addView(mOperateFrame);

		// Posted 500 ms after a down on the centre button. If the finger slid off meanwhile,
		// onTouchLeave has cleared mIsBelong, so copying it into mIsTouching decides whether this
		// is a real long press.
		mTouchRunnable = new Runnable() {

			@Override
			public void run() {
				mIsTouching = mIsBelong;
				if (mIsTouching) {
					onTouchStart();
				}
			}
		};
	}

	public FunpinOperateLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FunpinOperateLayout(Context context) {
		this(context, null, 0);
	}

	/**
	 * 设置Operate是否有效，无效就是消掉一切有效的Touch事件
	 * 
	 * @param isValid
	 *            有效标志位
	 */
	public void setOperateValid(boolean isValid) {
		mIsOperateValid = isValid;
		if (isValid) {
			// Slides the three buttons up from one layout height below into place.
			TranslateAnimation translate = new TranslateAnimation(0,
					0, getHeight(), 0);
			translate.setDuration(ConstantBase.ANIMATION_DURATION);
			mIvCreate.setVisibility(View.VISIBLE);
			mIvProfile.setVisibility(View.VISIBLE);
			mIvClipboard.setVisibility(View.VISIBLE);
			mIvCreate.startAnimation(translate);
			mIvProfile.startAnimation(translate);
			mIvClipboard.startAnimation(translate);

			TextView tips = (TextView) mOperateFrame
					.findViewById(R.id.operate_first);
			// mTranslateAnimator is null before onAnimatingFirstTouch and after setTouchTimes, so
			// the hint only comes back while it still has a bounce.
			if (tips != null && tips.getVisibility() != View.VISIBLE
					&& mTranslateAnimator != null) {
				tips.setVisibility(View.VISIBLE);
				tips.startAnimation(mTranslateAnimator);
			}
		} else {
			setTagInvalid();
		}
	}
	
	public void setTagInvalid() {
		TextView tips = (TextView) mOperateFrame.findViewById(R.id.operate_first);
		if (tips != null && tips.getVisibility() != View.GONE) {
			tips.clearAnimation();
			tips.setVisibility(View.GONE);
		}
	
		// Skipping when already GONE stops repeated calls from replaying the slide-down; the
		// buttons only become GONE in onAnimationEnd, so they stay visible while sliding.
		if (mIvCreate.getVisibility() != View.GONE) {
		
			TranslateAnimation translate = new TranslateAnimation(0, 0, 0,
					getHeight());
			translate.setDuration(ConstantBase.ANIMATION_DURATION);
			translate.setAnimationListener(new Animation.AnimationListener() {
			
				@Override
				public void onAnimationStart(Animation animation) {

				}
		
				@Override
				public void onAnimationRepeat(Animation animation) {
			
				}
		
				@Override
				public void onAnimationEnd(Animation animation) {
					mIvCreate.setVisibility(View.GONE);
					mIvProfile.setVisibility(View.GONE);
					mIvClipboard.setVisibility(View.GONE);
				}
			});
			mIvCreate.startAnimation(translate);
			mIvProfile.startAnimation(translate);
			mIvClipboard.startAnimation(translate);
		}
	}
	
	/**
	 * Each blocked check notifies the listener through onOperated before returning false.
	 */
	private boolean isOperateValid() {
		if (!mIsOperateValid) {
			mOperateListener.onOperated();
			return false;
		}

		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is inspected: a down on the centre button takes the rest of the gesture
		// into onTouchEvent, and any other down stays with the children such as the side buttons.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mIsBelong = onTouchDown(ev.getX(), ev.getY());
			return mIsBelong;
		}

		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();

		// Long press active: moves choose the mode, and any other action ends the gesture and
		// reports it; only ACTION_UP also removes the runnable.
		if (mIsTouching) {
			if (MotionEvent.ACTION_MOVE == action) {
				onTouchMove(ev.getRawX(), ev.getRawY());
			} else if (MotionEvent.ACTION_UP == action) {
				removeCallbacks(mTouchRunnable);
				onTouchUp();
			} else {
				onTouchUp();
			}
		} else {
			if (MotionEvent.ACTION_UP == action
					|| MotionEvent.ACTION_CANCEL == action) {
				// A release inside the centre button within 200 ms of the down is a tap: down at
				// 1000 ms and up at 1150 ms fires onOperateCreate, while up at 1300 ms only resets
				// state.
				if (belongToView(mIvCreate, ev.getX(), ev.getY())) {
					if (System.currentTimeMillis() - mDownTime < 200) {
						mIvCreate.performClick();
						mOperateListener.onOperateCreate();
					}
				}
				onTouchLeave();
			} else if (mIsBelong) {
				if (!belongToView(mIvCreate, ev.getX(), ev.getY())) {
					onTouchLeave();
				}
			} else {
				// Neither flag set: FrameLayout handles the event, and false is returned if it did
				// not consume it.
				if (!mIsTouching && !mIsBelong) {
					if (!super.onTouchEvent(ev)) {
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Maps a recording level to one of five tip images in steps of 6, e.g. 0–5 gives size_1, 13
	 * gives size_3 and 24 or more gives size_5. It is ignored outside record mode, and
	 * onSetImageResource skips an id that is already set.
	 */
	public void onRecordingSize(int size) {
		if (MODE_RECORD == mModeUp) {
			if (size < 6) {
				mOperateMenu.onGetImageTips().onSetImageResource(
						R.drawable.ic_recorder_size_1);
			} else if (size < 12) {
				mOperateMenu.onGetImageTips().onSetImageResource(
						R.drawable.ic_recorder_size_2);
			} else if (size < 18) {
				mOperateMenu.onGetImageTips().onSetImageResource(
						R.drawable.ic_recorder_size_3);
			} else if (size < 24) {
				mOperateMenu.onGetImageTips().onSetImageResource(
						R.drawable.ic_recorder_size_4);
			} else {
				mOperateMenu.onGetImageTips().onSetImageResource(
						R.drawable.ic_recorder_size_5);
			}
		}
	}

	/**
	 * Resets both touch flags and hides the menu. The side buttons reappear only in first-insert
	 * mode; otherwise they stay as onTouchStart left them, GONE.
	 */
	public void onTouchLeave() {
		mIsBelong = false;
		mIsTouching = false;
		mOperateMenu.setVisibility(View.GONE);
		if (mIsFirstInsert) {
			mIvProfile.setVisibility(View.VISIBLE);
			mIvClipboard.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stores the down time for the 200 ms tap check and restarts the 500 ms timer, removing any
	 * earlier post so only one is pending.
	 */
	private boolean onTouchDown(float x, float y) {
		if (belongToView(mIvCreate, x, y)) {
			mDownTime = System.currentTimeMillis();
			removeCallbacks(mTouchRunnable);
			postDelayed(mTouchRunnable, 500);
			return true;
		}
		return false;
	}

	/**
	 * Takes raw screen coordinates because the menu's hit tests use getLocationOnScreen. Camera is
	 * tested first, then qrcode, then cancel, so an overlapping point goes to the earlier one; a
	 * point matching none restores the record image and text.
	 */
	private void onTouchMove(float x, float y) {
		if (mOperateMenu.isIntentCamera(x, y)) {
			mOperateMenu.onGetImageTips().onSetDifferent(
					R.drawable.ic_operate_tip_camera);
			mOperateMenu.onGetTextTips().onSetTextResource(
					R.string.operate_menu_camera);
			mModeUp = MODE_CAMERA;
		} else if (mOperateMenu.isIntentQrcode(x, y)) {
			mOperateMenu.onGetImageTips().onSetDifferent(
					R.drawable.ic_operate_tip_qrcode);
			mOperateMenu.onGetTextTips().onSetTextResource(
					R.string.operate_menu_qrcode);
			mModeUp = MODE_QRCODE;
		} else if (mOperateMenu.isIntentCancel(x, y)) {
			mOperateMenu.onGetImageTips().onSetDifferent(
					R.drawable.ic_operate_tip_cancel);
			mOperateMenu.onGetTextTips().onSetTextResource(
					R.string.operate_menu_cancel);
			mModeUp = MODE_CANCEL;
		} else {
			mOperateMenu.isIntentRecord();
			mOperateMenu.onGetImageTips().onDifferentBack();
			mOperateMenu.onGetTextTips().onSetTextResource(
					R.string.operate_menu_record);
			mModeUp = MODE_RECORD;
		}
	}

	/**
	 * A disabled area aborts through onTouchLeave. Otherwise the menu items follow mTouchedTimes,
	 * the side buttons hide, the tip resets to size_1 and the listener gets onOperateStart.
	 */
	private void onTouchStart() {
		if (!isOperateValid()) {
			onTouchLeave();
			return;
		}
		mOperateMenu.isIntentRecord();
		mOperateMenu.onOperatingMenuVisible(mTouchedTimes);
		mIvClipboard.setVisibility(View.GONE);
		mIvProfile.setVisibility(View.GONE);
		mOperateMenu.onGetImageTips().onSetImageResource(
				R.drawable.ic_recorder_size_1);
		mOperateMenu.onGetTextTips().onSetTextResource(
				R.string.operate_menu_record);
		mModeUp = MODE_RECORD;
		mOperateListener.onOperateStart();
	}

	private void onTouchUp() {
		// The menu is hidden and the flags reset before the listener is told the result.
		onTouchLeave();
		if (MODE_RECORD == mModeUp) {
			mOperateListener.onOperateFinish(true);
		} else if (MODE_CAMERA == mModeUp) {
			mOperateListener.onOperateCamera();
		} else if (MODE_QRCODE == mModeUp) {
			mOperateListener.onOperateQrcode();
		} else {
			mOperateListener.onOperateFinish(false);
		}
	}

	/**
	 * Inclusive bounds test in the coordinate space of the view's parent.
	 */
	private boolean belongToView(View view, float x, float y) {
		if (x >= view.getLeft() && x <= view.getRight()) {
			if (y >= view.getTop() && y <= view.getBottom()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * First insert shows the side buttons and stops and hides the hint. Otherwise the hint gets a
	 * 700 ms reverse-repeating bounce that is not kept in mTranslateAnimator, so setOperateValid
	 * cannot replay it.
	 */
	public void setFirstInsert(boolean isFirst) {
		mIsFirstInsert = isFirst;
		if (mIsFirstInsert) {
			mIvProfile.setVisibility(View.VISIBLE);
			mIvClipboard.setVisibility(View.VISIBLE);
			View touchFirst = mOperateFrame
					.findViewById(R.id.operate_first);
			if (touchFirst != null) {
				touchFirst.clearAnimation();
				touchFirst.setVisibility(View.GONE);
			}
		} else {
			View touchFirst = mOperateFrame
					.findViewById(R.id.operate_first);
			if (touchFirst != null) {
				int pointerHeight = getResources().getDimensionPixelOffset(
						R.dimen.operate_first_distance);
				TranslateAnimation translate = new TranslateAnimation(0, 0, 0,
						-pointerHeight);
				translate.setRepeatCount(TranslateAnimation.INFINITE);
				translate.setRepeatMode(TranslateAnimation.REVERSE);
				translate.setDuration(700);
				touchFirst.startAnimation(translate);
			}
		}
	}

	public boolean isFirstInsert() {
		return mIsFirstInsert;
	}

	/**
	 * Any count of 0 or more removes the hint view from the frame. Later findViewById calls then
	 * return null, which the hint code here checks for.
	 */
	public void setTouchTimes(int times) {
		TextView touchFirst = (TextView) mOperateFrame
				.findViewById(R.id.operate_first);
		mTouchedTimes = times;
		if (touchFirst != null && times >= 0) {
			touchFirst.clearAnimation();
			mTranslateAnimator = null;
			mOperateFrame.removeView(touchFirst);
		}
	}

	public void onAnimatingFirstTouch() {
		// If its invalid, don't animating first touch
		if (!mIsOperateValid) {
			return;
		}

		TextView touchFirst = (TextView) mOperateFrame
				.findViewById(R.id.operate_first);
		if (touchFirst != null) {
			touchFirst.setText(R.string.operate_touch_here);
			touchFirst.setVisibility(View.VISIBLE);
			int pointerHeight = getResources().getDimensionPixelOffset(
					R.dimen.operate_first_distance);
			// Kept in mTranslateAnimator so setOperateValid(true) can restart the 600 ms bounce.
			mTranslateAnimator = new TranslateAnimation(0, 0, 0, -pointerHeight);
			mTranslateAnimator.setRepeatCount(TranslateAnimation.INFINITE);
			mTranslateAnimator.setRepeatMode(TranslateAnimation.REVERSE);
			mTranslateAnimator.setDuration(600);
			touchFirst.startAnimation(mTranslateAnimator);
		}
	}

	public void onRecordingSuccess(Context context) {
		onTouchLeave();
		// Only a count of exactly 0 is raised to 1, both here and in stored preferences; this also
		// removes the hint.
		if (mTouchedTimes == 0) {
			setTouchTimes(1);
			PreferenceUtils.setTouchedTimes(context, 1);
		}
	}

	public boolean isAudioAuthored() {
		// Counts below 0 fail and collapse the touch state; 0 and above pass.
		if (mTouchedTimes < 0) {
			onTouchLeave();
			return false;
		}

		return true;
	}

	public boolean isCameraAuthored() {
		// Passes only for counts of 3 or more; e.g. 2 fails and collapses the touch state.
		if (mTouchedTimes <= 2) {
			onTouchLeave();
			return false;
		}

		return true;
	}

	public int getTouchedTimes() {
		return mTouchedTimes;
	}

	public interface OperationListener {
		public void onOperated();

		public void onOperateStart();

		public void onOperateFinish(boolean isAudio);

		public void onOperateCreate();

		public void onOperateCamera();

		public void onOperateQrcode();

		public void onOperateTop();

		public void onOperateCloud();

		public void onOperateClipboard();
	}

	@Override
	public void onClick(View v) {
		// Only the side buttons and the return arrow have this listener; centre-button taps arrive
		// through onTouchEvent.
		final int viewID = v.getId();
		if (R.id.base_left == viewID) {
			mOperateListener.onOperateCloud();
		} else if (R.id.base_right == viewID) {
			mOperateListener.onOperateClipboard();
		} else if (R.id.base_tip == viewID) {
			mOperateListener.onOperateTop();
		}
	}

	/**
	 * Provide the animations of hide or display the top of the arrow.
	 * 
	 * @param firstPos
	 *            Dragging recycler's first visible position to display the
	 *            reverse arrow
	 */
	public void onRecyclerScroll(int firstPos) {
		// From first position 5 upward, the arrow slides to translationY 0 and shows when the
		// animation starts. At 4 or below it slides up by its own height and becomes GONE at the
		// end. The visibility checks stop each scroll event from restarting the animation.
		if (firstPos > 4) {
			if (mReturnArrow.getVisibility() != View.VISIBLE) {
				ViewCompat.animate(mReturnArrow).setListener(new ViewPropertyAnimatorListener() {
					@Override
					public void onAnimationStart(View view) {
						view.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(View view) {

					}

					@Override
					public void onAnimationCancel(View view) {

					}
				}).translationY(0).start();

			}
		} else {
			if (mReturnArrow.getVisibility() == View.VISIBLE) {
				ViewCompat.animate(mReturnArrow).setListener(new ViewPropertyAnimatorListener() {
					@Override
					public void onAnimationStart(View view) {

					}

					@Override
					public void onAnimationEnd(View view) {
						view.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(View view) {

					}
				}).translationY(-mReturnArrow.getHeight()).start();
			}
		}
	}

	public void setOperateHelper(OperationListener operateListener) {
		mOperateListener = operateListener;
	}
}
