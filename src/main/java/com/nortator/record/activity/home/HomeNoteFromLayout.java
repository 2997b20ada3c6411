/*
 * Source row for a home note: an icon and a label. onBindingView must run before onBindingFrom,
 * because it caches the first two children that onBindingFrom then enables or disables.
 */
package com.nortator.record.activity.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortator.record.R;
import com.nortator.utils.CharUtils;

/**
 * Description ：首页笔记来源信息
 */
public class HomeNoteFromLayout extends LinearLayout {

  private ImageView mTips;
  private TextView mSource;

  public HomeNoteFromLayout(Context context) {
    super(context);
  }

  public HomeNoteFromLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public HomeNoteFromLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Summary : view构建完成
   */
  public void onBindingView() {
    // Child 0 must be an ImageView and child 1 a TextView, or the casts fail.
    mTips = (ImageView) getChildAt(0);
    mSource = (TextView) getChildAt(1);
  }

  /**
   * Summary : 绑定来源
   *
   * @param from 来源,路径或者网址
   */
  public void onBindingFrom(String from) {
    // A URL shows its host with the row enabled; empty, null or non-URL input disables all three
    // views and shows a placeholder string.
    if (!TextUtils.isEmpty(from) && CharUtils.isUrlfirst(from)) {
      setEnabled(true);
      mTips.setEnabled(true);
      mSource.setEnabled(true);
      mSource.setText(CharUtils.getSourceHost(from));
    } else {
      setEnabled(false);
      mTips.setEnabled(false);
      mSource.setEnabled(false);
      mSource.setText(R.string.home_note_from_empty);
    }
  }

}
