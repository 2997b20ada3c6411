/*
 * Shows the hold menu that FunpinOperateLayout opens on a long press: a background image under an
 * inflated layout with camera, qrcode, cancel, a circle, a direction arrow, and a tip image and
 * text. onOperatingMenuVisible uses the touch count to choose which items appear. The isIntent
 * methods test raw screen points against item positions and turn the arrow toward a matching item
 * as a side effect. onSizeChanged places the cancel icon once, after the first nonzero width.
 */
package com.nortator.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nortator.foundation.ConstantBase;
import com.nortator.foundation.R;

public class FunpinOperateMenu extends FrameLayout {
	private ImageView mIvCamera;
	private ImageView mIvQrcode;
	private ImageView mIvCancel;
	private ImageView mIvCircle;
	private ImageView mIvArrow;
	private ImageView mCircleLine;
	private ScaleAnimation mScaleCircle;

	private ImageView mCameraTip;
	private TranslateAnimation mCameraTipAnimation;

	private FunpinTextView mTvTips;
	private FunpinImageView mIvTips;

	public FunpinOperateMenu(Context context) {
		this(context, null, 0);
	}

	public FunpinOperateMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FunpinOperateMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater inflater = LayoutInflater.from(context);
		// Added first so the inflated content draws above this background.
		ImageView iv = new ImageView(context);
		iv.setImageResource(R.drawable.shape_operate_back);
		FrameLayout.LayoutParams p = this.generateDefaultLayoutParams();
		iv.setLayoutParams(p);
		addView(iv);
		View view = inflater.inflate(R.layout.layout_operate_menu, this, false);
		mCameraTip = (ImageView) view.findViewById(R.id.operate_camera_tip);
		mIvCamera = (ImageView) view.findViewById(R.id.operate_camera);
		mIvQrcode = (ImageView) view.findViewById(R.id.operate_qrcode);
		mIvCircle = (ImageView) view.findViewById(R.id.operate_circle);
		mIvCancel = (ImageView) view.findViewById(R.id.operate_cancel);
		mCircleLine = (ImageView) view.findViewById(R.id.base_empty);
		mIvArrow = (ImageView) view.findViewById(R.id.operate_arrow);

		mTvTips = (FunpinTextView) view.findViewById(R.id.operate_info);
		mIvTips = (FunpinImageView) view.findViewById(R.id.operate_tips);

		addView(view);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			// Built once and reused, so every time the menu is shown the circle pops out from its
			// centre with an overshoot.
			if (mScaleCircle == null) {
				mScaleCircle = new ScaleAnimation(0, 1, 0, 1,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				mScaleCircle.setDuration(ConstantBase.ANIMATION_DURATION);
				mScaleCircle.setInterpolator(new OvershootInterpolator(1.5f));
			}
			mIvCircle.startAnimation(mScaleCircle);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) mIvCancel
				.getLayoutParams();
		// Runs once, because after this the margin is no longer 0. Example: centre 100, width 400,
		// round margin 20, length 60 gives 100 + 200 − 20 − 30 = 250.
		if (w > 0 && layout.bottomMargin == 0) {
			Resources res = getResources();
			int centerH = res
					.getDimensionPixelOffset(R.dimen.operate_round_center);
			int marginH = res
					.getDimensionPixelOffset(R.dimen.operate_round_margin);
			int circleH = (getResources()
					.getDimensionPixelOffset(R.dimen.operate_length) / 2);
			layout.bottomMargin = centerH + getWidth() / 2 - marginH - circleH;
			mIvCancel.setLayoutParams(layout);
			requestLayout();
		}
	}

	/**
	 * Below 1, camera, qrcode and the circle line are hidden, and cancel is made invisible so it
	 * keeps its space. From 1 up all are shown. At exactly 1 the camera tip also loops toward the
	 * camera icon's right edge, and at 2 or more the tip view is removed for good.
	 */
	public void onOperatingMenuVisible(int times) {
		this.setVisibility(View.VISIBLE);
		if (times < 1) {
			if (mIvCamera.getVisibility() != View.GONE) {
				mIvCamera.setVisibility(View.GONE);
			}
			if (mIvQrcode.getVisibility() != View.GONE) {
				mIvQrcode.setVisibility(View.GONE);
			}
			if (mCircleLine.getVisibility() != View.GONE) {
				mCircleLine.setVisibility(View.GONE);
			}
			if (mIvCancel.getVisibility() == View.VISIBLE) {
				mIvCancel.setVisibility(View.INVISIBLE);
			}
		} else {
			if (mIvCamera.getVisibility() != View.VISIBLE) {
				mIvCamera.setVisibility(View.VISIBLE);
			}
			if (mIvQrcode.getVisibility() != View.VISIBLE) {
				mIvQrcode.setVisibility(View.VISIBLE);
			}
			if (mCircleLine.getVisibility() != View.VISIBLE) {
				mCircleLine.setVisibility(View.VISIBLE);
			}
			if (mIvCancel.getVisibility() != View.VISIBLE) {
				mIvCancel.setVisibility(View.VISIBLE);
			}
			if (times < 2) {
				if (mCameraTipAnimation == null) {
					// The slide distance is taken from the positions at the first call and cached,
					// so later layout changes do not alter it.
					mCameraTipAnimation = new TranslateAnimation(0,
							mIvCamera.getRight() - mCameraTip.getRight(), 0, 0);
					mCameraTipAnimation.setDuration(1200);
					mCameraTipAnimation.setRepeatMode(TranslateAnimation.RESTART);
					mCameraTipAnimation.setRepeatCount(TranslateAnimation.INFINITE);
					mCameraTipAnimation
							.setInterpolator(new DecelerateInterpolator(1.5f));
				}
				mCameraTip.setVisibility(View.VISIBLE);
				mCameraTip.startAnimation(mCameraTipAnimation);
			} else {
				// The tip may already have been removed by an earlier call with 2 or more, hence
				// the null check.
				if (mCameraTip != null) {
					mCameraTip.clearAnimation();
					ViewGroup parent = (ViewGroup) mCameraTip.getParent();
					if (parent != null) {
						parent.removeView(mCameraTip);
					}
					mCameraTipAnimation = null;
					mCameraTip = null;
				}
			}
		}
	}

	public FunpinTextView onGetTextTips() {
		return mTvTips;
	}

	public FunpinImageView onGetImageTips() {
		return mIvTips;
	}

	/**
	 * Only hides the direction arrow.
	 */
	public void isIntentRecord() {
		mIvArrow.setVisibility(View.GONE);
	}

	public boolean isIntentCamera(float x, float y) {

		boolean isIntentCamera = false;

		if (mIvCamera.getVisibility() != View.VISIBLE) {
			return false;
		}

		int cameraSize = mIvCamera.getWidth();
		int cameraSizeHeight = mIvCamera.getHeight();
		int[] location = new int[2];
		mIvCamera.getLocationOnScreen(location);
		// Matches within the camera icon's height, right of the midpoint between two camera widths
		// left of the icon and half the menu width; e.g. icon x 600, width 50, menu 400 gives (600
		// − 100 + 200) / 2 = 350.
		if (x >= (location[0] - cameraSize * 2 + getWidth() / 2) / 2) {
			if (y >= location[1] && y <= (location[1] + cameraSizeHeight)) {
				isIntentCamera = true;
			}
		}

		if (isIntentCamera) {
			mIvArrow.setVisibility(View.VISIBLE);
			// Duration 0 turns the arrow at once: 180° for camera, 0° for qrcode, 90° for cancel.
			ViewCompat.animate(mIvArrow).rotation(180).setDuration(0).start();
		}

		return isIntentCamera;
	}

	public boolean isIntentQrcode(float x, float y) {
		boolean isIntentQrcode = false;
		if (mIvQrcode.getVisibility() != View.VISIBLE) {
			return false;
		}

		int qrcodeSize = mIvQrcode.getWidth();
		int qrcodeSizeHeight = mIvQrcode.getHeight();
		int[] location = new int[2];
		mIvQrcode.getLocationOnScreen(location);
		// Mirror of the camera test, reaching left: icon x 100, width 50, menu 400 gives x ≤ (100
		// + 100 + 200) / 2 = 200.
		if (x <= (location[0] + qrcodeSize * 2 + getWidth() / 2) / 2) {
			if (y >= location[1] && y <= (location[1] + qrcodeSizeHeight)) {
				isIntentQrcode = true;
			}
		}

		if (isIntentQrcode) {
			mIvArrow.setVisibility(View.VISIBLE);
			ViewCompat.animate(mIvArrow).rotation(0).setDuration(0).start();
		}

		return isIntentQrcode;
	}

	public boolean isIntentCancel(float x, float y) {
		boolean isIntentCancel = false;

		int cancelSize = mIvCancel.getWidth();
		int cancelSizeHeight = mIvCancel.getHeight();

		int[] location = new int[2];
		mIvCancel.getLocationOnScreen(location);
		// Any y up to the icon's top plus three icon heights counts, including everything above
		// it. Visibility only decides whether the arrow turns, so true is returned even while
		// cancel is hidden.
		if ((y <= location[1] + cancelSizeHeight * 3)) {
			isIntentCancel = true;
		}

		if (isIntentCancel && mIvCancel.getVisibility() == View.VISIBLE) {
			mIvArrow.setVisibility(View.VISIBLE);
			ViewCompat.animate(mIvArrow).rotation(90).setDuration(0).start();
		}

		return isIntentCancel;
	}
}
