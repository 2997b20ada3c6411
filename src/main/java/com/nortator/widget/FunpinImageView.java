package com.nortator.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 带图片缓存机制的扩展ImageView,减少不必要的图片重绘
 * 
 */
public class FunpinImageView extends AppCompatImageView {

	private int resource;
	private int different;

	public FunpinImageView(Context context) {
		super(context);
	}

	public FunpinImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FunpinImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 根据传入的图片资源id判断是否需要重绘
	 * 
	 * @param resId
	 *            图片资源id
	 */
	public void onSetImageResource(int resId) {

		// Skips the reload when resId was the last id set; resource starts at 0, so a first call
		// with 0 does nothing.
		if (resource == resId) {
			return;
		}

		setImageResource(resId);
		resource = resId;
		// The new normal image replaces any alternate that was showing.
		different = 0;
	}

	/**
	 * 记录bg的another不相同的background，并且不等于bg。
	 * 
	 * @param resId
	 *            背景资源id
	 */
	public void onSetDifferent(int resId) {

		// Does nothing when resId equals the normal id, or when resId is already the alternate.
		if (resId == resource) {
			return;
		}

		if (different == resId) {
			return;
		}

		// resource is left unchanged, so onDifferentBack can restore the normal image.
		setImageResource(resId);
		different = resId;

	}

	/**
	 * 如果存在不同背景，该函数还原回正常背景，反之什么都不做.
	 */
	public void onDifferentBack() {

		// 0 means no alternate image is showing.
		if (different == 0) {
			return;
		}

		setImageResource(resource);
		different = 0;
	}

	/**
	 * 获取当前的背景
	 * 
	 */
	public int onGetImageResource() {
		return resource;
	}
}
