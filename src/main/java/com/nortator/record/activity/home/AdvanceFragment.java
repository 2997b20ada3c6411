/*
 * Shows a card holding a two-page pager of animated previews, with page indicators and an update
 * button that follow the current page. onCreateView builds the frame and nests the base pager view
 * in it. onSetPager adds the pages and the page listener. onActivityCreatedAndVisible fades in and
 * grows the card before attaching the adapter. Cancel and back both go through onClose, which
 * plays the reverse animation once and then finishes the host activity.
 */
package com.nortator.record.activity.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortator.foundation.fragment.PagerableAdapter;
import com.nortator.foundation.fragment.PagerableFragment;
import com.nortator.record.ConstantFunpin;
import com.nortator.record.R;
import com.nortator.utils.PackageUtils;

public class AdvanceFragment extends PagerableFragment implements View.OnClickListener {

    private FrameLayout mFrame;
    private ImageView mLeft, mRight;
    private TextView mUpdate;
    private View mView; // 主视图，需要执行动画的那个view
    private PagerableAdapter mAdapter;

    /**
     * Set once the exit animation starts, so a second cancel or back press during it does nothing;
     * it is never reset because the activity finishes afterwards.
     */
    private boolean mIsDismissing = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mFrame = (FrameLayout) inflater.inflate(R.layout.fragment_home_advance, container, false);
        mFrame.findViewById(R.id.app_cancel).setOnClickListener(this);
        mView = mFrame.findViewById(R.id.base_empty);
        mUpdate = (TextView) mFrame.findViewById(R.id.app_text);
        mUpdate.setOnClickListener(this);

        LinearLayout mLinear = (LinearLayout) mFrame.findViewById(R.id.app_tip);
        mRight = (ImageView) mLinear.getChildAt(1);
        mLeft = (ImageView) mLinear.getChildAt(0);
        // Must run after mLeft, mRight and mUpdate are assigned; it sets the indicators and hides
        // the update button to match the first page.
        onSelectTip(AdvanceVideoFragment.INDEX_GREAT);

        FrameLayout mLayout = (FrameLayout) mFrame.findViewById(R.id.base_ensure);
        // The pager view from the base class is placed inside base_ensure rather than returned, so
        // the returned root is the frame that gets animated.
        View pager = super.onCreateView(inflater, mLayout, savedInstanceState);
        mLayout.addView(pager);
        return mFrame;
    }

    @Override
    protected void onSetPager(ViewPager pager, PagerableAdapter.Builder builder) {
        Bundle mGreatBundle = new Bundle();
        mGreatBundle.putInt("advance_index", AdvanceVideoFragment.INDEX_GREAT);
        Bundle mUpdateBundle = new Bundle();
        mUpdateBundle.putInt("advance_index", AdvanceVideoFragment.INDEX_UPDATE);

        // Pages are added in index order, so pager position 0 is INDEX_GREAT and position 1 is
        // INDEX_UPDATE; onPageSelected relies on this to pass the position straight to
        // onSelectTip.
        mAdapter = builder
                .addFragment("great", AdvanceVideoFragment.class, mGreatBundle)
                .addFragment("update", AdvanceVideoFragment.class, mUpdateBundle)
                .build();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                onSelectTip(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onActivityCreatedAndVisible() {
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(ConstantFunpin.ANIMATION_DURATION);
        alpha.setFillAfter(true);
        mFrame.startAnimation(alpha);

        // Scales the card from zero to full size about its bottom-right corner (pivot 1, 1
        // relative to itself), over the same duration as the fade.
        ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1);
        scale.setDuration(ConstantFunpin.ANIMATION_DURATION);
        scale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The adapter is attached only after the card has finished growing, so the pages
                // and their animations are not created while the entry animation runs.
                getPager().setAdapter(mAdapter);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mView.startAnimation(scale);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_cancel:
                onClose();
                break;
            case R.id.app_text:
                PackageUtils util = new PackageUtils();
                util.onTurningMarket(getActivity(), "com.nortator.funpin");
                break;
        }
    }

    @Override
    public boolean onPerformBackPressed() {
        onClose();
        return false;
    }

    private void onClose() {
        // Only a visible card that is not already closing starts the exit, so repeated taps or
        // back presses trigger one animation.
        if (mView.getVisibility() == View.VISIBLE && !mIsDismissing) {
            mIsDismissing = true;
            onDismissing();
        }
    }

    private void onDismissing() {
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(ConstantFunpin.ANIMATION_DURATION);
        alpha.setFillAfter(true);
        mFrame.startAnimation(alpha);

        // The adapter is detached before the card shrinks, which removes the pages while the exit
        // animation plays.
        getPager().setAdapter(null);
        ScaleAnimation scale = new ScaleAnimation(1, 0, 1, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1);
        scale.setDuration(ConstantFunpin.ANIMATION_DURATION);
        scale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The activity is finished only when the shrink ends, so the exit animation is
                // seen in full.
                getActivity().finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mView.startAnimation(scale);
    }

    private void onSelectTip(int position) {
        // The first page enables the left indicator and hides the update text, and the second page
        // enables the right one and shows the text; any other position leaves all three unchanged.
        if (position == AdvanceVideoFragment.INDEX_GREAT) {
            mLeft.setEnabled(true);
            mRight.setEnabled(false);
            mUpdate.setVisibility(View.GONE);
        } else if (position == AdvanceVideoFragment.INDEX_UPDATE) {
            mLeft.setEnabled(false);
            mRight.setEnabled(true);
            mUpdate.setVisibility(View.VISIBLE);
        }
    }
}
