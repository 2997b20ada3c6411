/*
 * TextView that remembers the last string resource id given to onSetTextResource and skips setText
 * when the same id comes again.
 */
package com.nortator.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 带文字资源缓存机制的扩展TextView,减少不必要的重绘
 * 
 */
public class FunpinTextView extends AppCompatTextView {

	/**
	 * Starts at 0, so a first call with 0 is skipped; text set by other means is not tracked.
	 */
	private int resource;

	public FunpinTextView(Context context) {
		super(context);
	}

	public FunpinTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FunpinTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 根据传入的资源id判断是否需要重绘
	 * 
	 * @param resId
	 *            资源id
	 */
	public void onSetTextResource(int resId) {

		if (resource == resId) {
			return;
		}

		setText(resId);
		resource = resId;
	}

	/**
	 * 返回现在所持有的资源
	 * 
	 */
	public int onGetTextResource() {
		return resource;
	}
}
