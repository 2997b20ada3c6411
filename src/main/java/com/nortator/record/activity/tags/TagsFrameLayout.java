/*
 * Hosts a tag picker overlay: a translucent black backdrop under an inflated layout whose
 * creation, tag-grid and text-input panels are switched by onDisplayCreator and
 * onDisplayInputView. The grid is a three-column RecyclerView whose items can be dragged through
 * ItemTouchHelper. Adapter callbacks arrive in onItemAction, which resizes the grid, switches
 * panels and flips the confirm icon, while clicks are forwarded to CreateTagsListener as select,
 * reorder, input or cancel. A press on the expand arrow is caught by the GestureDetector and
 * resizes the grid live, then ExpandRunnable animates the height to its collapsed or expanded
 * target in 10 ms steps. setCreateTagsListener must be called before any click or reorder, since
 * those paths call the listener without a null check.
 */
package com.nortator.record.activity.tags;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nortator.foundation.adapter.FasterTouchCallback;
import com.nortator.foundation.listener.RecyclerItemHelper;
import com.nortator.record.ConstantFunpin;
import com.nortator.record.R;
import com.nortator.record.database.models.Tag;
import com.nortator.utils.SoftinputUtils;
import com.nortator.widget.FunpinImageView;

import java.util.List;

public class TagsFrameLayout extends FrameLayout implements RecyclerItemHelper,
GestureDetector.OnGestureListener,View.OnClickListener{

    /**
     * Host callbacks: onTagsSelect gets the adapter's selection string, onTagsPosition the
     * reordered data after a drag, onEnsureInputTag the trimmed input text and returns whether the
     * input panel may close, and onCancel a dismissal.
     */
    public interface CreateTagsListener{
        void onTagsSelect(String tags);
        void onTagsPosition(List<Tag> adapters);
        boolean onEnsureInputTag(String name);
        void onCancel();
    }

    /**
     * The panel switching methods keep the creation and grid panels from being shown together, and
     * hide both while the input panel is open.
     */
    private View mInsertor;
    private View mInputor;
    private View mCreator;

    private EditText mInputView;
    private ImageView mExpandArrow;
    private FunpinImageView mSelectEnsure;

    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private CreateTagsAdapter mRecyclerAdapter;
    private ItemTouchHelper mRecyclerTouchHelper;
    /**
     * Every resize path (drag, animation, item count change) writes the height here and then calls
     * requestLayout.
     */
    private LinearLayout.LayoutParams mRecyclerParams;
    private GestureDetector mGestureDetector;        // 手势检测器
    private int mRecyclerHeight;                     // Recycler收起时高度
    private boolean mIsDetecting = false;            // 是否在控制TagsView
    private boolean mIsDestroyView = false;          // 是否被销毁

    private CreateTagsListener mCreateTagsListener;

    public TagsFrameLayout(Context context) {
        this(context,null);
    }

    public TagsFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TagsFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 添加手势检测器
        mGestureDetector = new GestureDetector(context,this);
        // Collapsed grid height; computeRecyclerHeight treats it as the height of two rows.
        mRecyclerHeight = context.getResources().getDimensionPixelOffset(R.dimen.create_tags_recycler_height);

        // 半透明背景
        View backView = new View(context);
        backView.setBackgroundColor(Color.BLACK);
        backView.setAlpha(0.1f);
        // Added first so it is drawn beneath the inflated content.
        addView(backView);

        // 加载容器布局
        View creatorView = LayoutInflater.from(context).inflate(R.layout.fragment_tags_create_frame,this,false);
        mInsertor = creatorView.findViewById(R.id.base_center);
        mInputor = creatorView.findViewById(R.id.base_bottom);
        mCreator = creatorView.findViewById(R.id.base_top);

        // 背景空白点击监听
        View emptyPosition = creatorView.findViewById(R.id.base_empty);
        emptyPosition.setOnClickListener(this);
        // 容器上方按钮事件监听器
        creatorView.findViewById(R.id.app_title).setOnClickListener(this);
        creatorView.findViewById(R.id.app_summary).setOnClickListener(this);
        mExpandArrow = (ImageView)creatorView.findViewById(R.id.app_poster);
        mSelectEnsure = (FunpinImageView)creatorView.findViewById(R.id.app_ensure);
        mSelectEnsure.setOnClickListener(this);

        mLayoutManager = new GridLayoutManager(context,3);
        mRecyclerAdapter = new CreateTagsAdapter(context,this);
        mRecyclerTouchHelper = new ItemTouchHelper(new FasterTouchCallback(mRecyclerAdapter));
        mRecyclerView = (RecyclerView)creatorView.findViewById(R.id.base_recycler);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mRecyclerParams = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
        mRecyclerTouchHelper.attachToRecyclerView(mRecyclerView);

        mInputView = (EditText)creatorView.findViewById(R.id.app_input_name);
        mInputView.setOnClickListener(this);
        creatorView.findViewById(R.id.app_summit).setOnClickListener(this);
        addView(creatorView);
    }

    /**
     * Slides whichever of the creation or grid panels is visible down by twice the grid's current
     * height; setFillAfter keeps it there until the host reacts in the listener.
     */
    public void onDestroyView(Animation.AnimationListener listener){

        mIsDestroyView = true;
        TranslateAnimation translateAnim = new TranslateAnimation(0, 0, 0,
                mRecyclerParams.height*2);
        translateAnim.setAnimationListener(listener);
        translateAnim.setFillAfter(true);
        translateAnim.setDuration(ConstantFunpin.ANIMATION_DURATION);

        if (mCreator.getVisibility() == View.VISIBLE) {
            mCreator.startAnimation(translateAnim);
        } else if(mInsertor.getVisibility() == View.VISIBLE) {
            mInsertor.startAnimation(translateAnim);
        } else {
            // With neither panel visible the listener is called at once with a null Animation, so
            // it must handle a null argument.
            listener.onAnimationEnd(null);
        }
    }

    public boolean isViewDestroy(){
        return mIsDestroyView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // While the height animation runs nothing is intercepted and the detector is not fed, so
        // no new arrow gesture starts mid-animation; otherwise a press on the arrow (onDown
        // returning true) makes this layout take the rest of the touch stream.
        return !mIsExecuting
                && (mGestureDetector.onTouchEvent(ev) || super.onInterceptTouchEvent(ev));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean detectGesture = true;
        // Without an arrow gesture the event gets default FrameLayout handling; during one, true
        // is returned so later events keep arriving here.
        if (!mIsDetecting) {

            detectGesture = super.onTouchEvent(event);
        } else if (!mGestureDetector.onTouchEvent(event)
                && (MotionEvent.ACTION_UP == event.getAction()
                || MotionEvent.ACTION_CANCEL == event.getAction())) {

            // Reached on release or cancel that the detector did not consume; a plain tap was
            // already handled by onSingleTapUp, which returns true.
            mIsDetecting = false;

            // A drag too short to count goes back to the height of the current state.
            runnable_expand.setTarget(mRecyclerAdapter.isExpanded() ? computeRecyclerHeight() : mRecyclerHeight);
            // 判断是否可以伸缩TAGS
            if (runnable_expand.isTranslateValid(mRecyclerAdapter.isExpanded(),(int)event.getY())) {

                if (mRecyclerAdapter.isExpanded()) {

                    // Scrolls back to the first row so the collapsed grid shows the top of the
                    // list.
                    mRecyclerView.scrollToPosition(0);
                    runnable_expand.setTarget(mRecyclerHeight);
                } else
                    runnable_expand.setTarget(computeRecyclerHeight());
            }

            // Direction 0 makes the runnable derive its speed from the remaining distance.
            runnable_expand.setVelocity(mRecyclerParams.height, 0);
            mIsExecuting = true;
            onExecuteExpand();
        }
        return detectGesture;
    }

    /**
     * For ACTION_COUNT the index is read as an item count: 0 shows the creation panel, and 6 or
     * more shows the expand arrow, the same threshold at which computeRecyclerHeight grows past
     * the collapsed height.
     */
    @Override
    public void onItemAction(int type, int index, View view) {

        if (type == CreateTagsAdapter.ACTION_COUNT) {

            int target = computeRecyclerHeight();
            if (mRecyclerParams.height != target) {

                mRecyclerParams.height = target;
                mRecyclerView.requestLayout();
            }

            onDisplayCreator(0==index);
            onDisplayExpand(index>=6);
            // A count change also clears any leftover text in the input box.
            mInputView.setText("");
        } else if (type == CreateTagsAdapter.ACTION_INSERT) {

            onDisplayInputView(true);
        } else if (type == CreateTagsAdapter.ACTION_CHANGE) {

            // The confirm drawable doubles as the changes-pending flag that onClick reads to
            // choose between select and cancel.
            mSelectEnsure.onSetImageResource(R.drawable.ic_tags_confirm);
        } else if (type == CreateTagsAdapter.ACTION_MOVE) {

            // 释放 更改位置
            mCreateTagsListener.onTagsPosition(mRecyclerAdapter.getAdapterData());
            mSelectEnsure.onSetImageResource(R.drawable.ic_tags_confirm);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.base_empty:

                // isInputViewVisible hides the input panel as a side effect, so a tap on the empty
                // area while typing only closes the input; a later tap confirms or cancels.
                if (!isInputViewVisible()) {
                    if (R.drawable.ic_tags_confirm == mSelectEnsure.onGetImageResource()) {
                        mCreateTagsListener.onTagsSelect(mRecyclerAdapter.getSelectList());
                    } else
                        mCreateTagsListener.onCancel();
                }
                break;
            case R.id.app_ensure:

                if (R.drawable.ic_tags_confirm == mSelectEnsure.onGetImageResource()) {
                    mCreateTagsListener.onTagsSelect(mRecyclerAdapter.getSelectList());
                } else
                    mCreateTagsListener.onCancel();
                break;
            case R.id.app_title:
            case R.id.app_input_name:

                onDisplayInputView(true);
                break;
            case R.id.app_summit:

                onEnsureInput();
                break;
            case R.id.app_summary:

                mCreateTagsListener.onCancel();
                break;
        }
    }

    /**
     * Returns whether the input panel was visible and, if so, hides it and restores the creation
     * or grid panel.
     */
    public boolean isInputViewVisible(){

        boolean isVisible = false;
        if (mInputor.getVisibility() == VISIBLE) {
            onDisplayInputView(false);
            isVisible = true;
        }
        return isVisible;
    }

    public CreateTagsAdapter getAdapter(){
        return mRecyclerAdapter;
    }

    // ----------------------GestureDetector.OnGestureListener--------------------------
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // distanceY is the previous y minus the current y, so dragging upward gives a positive
        // value and grows the grid. The new height is clamped between the collapsed height and
        // computeRecyclerHeight. Example: height 300, limits 300 and 600, a 50 px upward step
        // gives 350; at a limit, layout is requested only if the height actually changes.
        boolean result = false;
        if (mIsDetecting) {

            result = true;
            mRecyclerAdapter.setExpanding(true);

            int adjustHeight = mRecyclerParams.height + (int) distanceY;
            if (adjustHeight < mRecyclerHeight) {

                if (mRecyclerParams.height != mRecyclerHeight) {
                    mRecyclerParams.height = mRecyclerHeight;
                    mRecyclerView.requestLayout();
                }
            } else {

                int max = computeRecyclerHeight();
                if (adjustHeight > max) {
                    if (mRecyclerParams.height != max) {

                        mRecyclerParams.height = max;
                        mRecyclerView.requestLayout();
                    }
                } else {

                    mRecyclerParams.height = adjustHeight;
                    mRecyclerView.requestLayout();
                }
            }
        }

        return result;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * A tap on the arrow toggles straight away, with the same targets as a long enough drag in
     * onTouchEvent.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        boolean result = false;
        if (mIsDetecting) {

            mIsDetecting = false;
            if (mRecyclerAdapter.isExpanded()) {

                mRecyclerView.scrollToPosition(0);
                runnable_expand.setTarget(mRecyclerHeight);
            } else
                runnable_expand.setTarget(computeRecyclerHeight());

            result = true;
            mRecyclerAdapter.setExpanding(true);
            runnable_expand.setVelocity(mRecyclerParams.height, 0);
            mIsExecuting = true;
            onExecuteExpand();
        }
        return result;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * Only the vertical position is tested: the arrow's top and bottom are compared with the down
     * y taken relative to mInsertor's top. The down position is stored for isTranslateValid even
     * when the press misses the arrow.
     */
    @Override
    public boolean onDown(MotionEvent e) {

        boolean result = false;
        if (mExpandArrow.getVisibility() == VISIBLE) {

            int downY = (int)e.getY();
            runnable_expand.setPosition(downY);
            int arrowTop = mInsertor.getTop();
            if (mExpandArrow.getTop() < downY - arrowTop
                    && mExpandArrow.getBottom() > downY - arrowTop)
                result = true;

            mIsDetecting = result;
            result = mIsDetecting;
        }
        return result;
    }

    // ----------------------------Private Method------------------------------------

    /**
     * @param isVisible 输入框是否可见
     * 对输入框及创建区域进行控制
     */
    private void onDisplayInputView(boolean isVisible){

        // Showing the input hides both other panels and forces the soft keyboard open for the
        // focused EditText.
        if (isVisible) {

            if (mInsertor.getVisibility() != GONE)
                mInsertor.setVisibility(GONE);
            if (mCreator.getVisibility() != GONE)
                mCreator.setVisibility(GONE);
            if (mInputor.getVisibility() != VISIBLE)
                mInputor.setVisibility(VISIBLE);

            mInputView.requestFocus();
            SoftinputUtils.forceShowInput(getContext(),mInputView);
        } else {

            // Closing hides the keyboard and clears focus, then returns to the creation panel when
            // the adapter is empty, otherwise to the grid panel.
            SoftinputUtils.forceHideInput(getContext(),mInputView);
            mInputView.clearFocus();
            if (mInputor.getVisibility() != GONE)
                mInputor.setVisibility(GONE);
            onDisplayCreator(mRecyclerAdapter.isAdapterEmpty());
        }
    }

    /**
     * @param isCreate 是否处于创造模式
     * 对创建及操作界面进行控制
     */
    private void onDisplayCreator(boolean isCreate){

        if (isCreate) {
            if (mInsertor.getVisibility() != GONE)
                mInsertor.setVisibility(GONE);

            if (mCreator.getVisibility() != VISIBLE)
                mCreator.setVisibility(VISIBLE);
        } else {

            if (mCreator.getVisibility() != GONE)
                mCreator.setVisibility(GONE);
            if (mInsertor.getVisibility() != VISIBLE)
                mInsertor.setVisibility(VISIBLE);
        }
    }

    /**
     * @param visible 展示标签展开收缩按钮
     */
    private void onDisplayExpand(boolean visible){

        if (visible) {
            if (mExpandArrow.getVisibility() != VISIBLE)
                mExpandArrow.setVisibility(VISIBLE);
        } else if (mExpandArrow.getVisibility() != INVISIBLE)
            mExpandArrow.setVisibility(INVISIBLE);
    }

    /**
     * @param isExpand 列表是否被展开
     */
    private void onExpanding(boolean isExpand){

        // Called when an animation stops; the arrow icon then points in the direction the next
        // toggle will move.
        mRecyclerAdapter.setExpand(isExpand);
        mExpandArrow.setImageResource(isExpand ?
                    R.drawable.ic_tags_glide_down : R.drawable.ic_tags_glide_up);
    }

    /**
     * 输入确认
     */
    private void onEnsureInput(){

        String name = mInputView.getText().toString().trim();
        // The panel closes only if the listener accepts the name; otherwise it stays open with the
        // text kept.
        if (mCreateTagsListener.onEnsureInputTag(name)) {
            onDisplayInputView(false);
        }
    }

    // 标签列表目前最大高度
    private int computeRecyclerHeight(){

        // Below 6 items the grid stays at the collapsed height. Otherwise one cell is added to the
        // item count, rows are rounded up at three per row, and each row is half the collapsed
        // height. Example: collapsed 300, 10 items give 11 cells, 4 rows, 600 px.
        int max;
        int size = mRecyclerAdapter.getAdapterData().size();
        if (size < 6){
            max = mRecyclerHeight;
        }else {

            size++;
            max = size/3;
            if (size%3 != 0) {
                max++;
            }
            max = mRecyclerHeight*max/2;

            // If the growth would reach or pass mInsertor's top, the height is capped at the
            // current height plus that top. Example: current 300, target 600, top 200: 200-300 is
            // not above 0, so max becomes 500.
            if (mInsertor.getTop() - (max-mRecyclerParams.height)<=0)
                max = mRecyclerParams.height + mInsertor.getTop();
        }

        return max;
    }

    //---------------------------List Expand----------------------------------

    private boolean mIsExecuting = false;
    /**
     * Each step adds the velocity; passing the target clamps to it and clears mIsExecuting, which
     * stops onExecuteExpand from rescheduling. Landing exactly on the target does not stop it, but
     * the next step, at least 5 px, passes and clamps.
     */
    private ExpandRunnable runnable_expand = new ExpandRunnable() {
        @Override
        public void run(int target,int velocity) {

            mRecyclerParams.height += velocity;
            if (mRecyclerParams.height < target && velocity < 0
                    ||  mRecyclerParams.height > target && velocity > 0){
                mRecyclerParams.height = target;
                mIsExecuting = false;
            }
            mRecyclerView.requestLayout();
            onExecuteExpand();
        }
    };

    /**
     * Removing callbacks first leaves at most one pending step; when stopped, the expanded flag is
     * set whenever the height differs from the collapsed height.
     */
    private void onExecuteExpand(){

        removeCallbacks(runnable_expand);
        if (mIsExecuting)
            postDelayed(runnable_expand, 10);
        else
            onExpanding(mRecyclerParams.height != mRecyclerHeight);
    }

    private static abstract class ExpandRunnable implements Runnable {

        private int mTarget;
        private int mVelocity;
        private int acceleration;
        private int mDownPosition;

        public void setTarget(int h){
            mTarget = h;
        }

        public void setPosition(int position){
            mDownPosition = position;
        }

        /**
         * Only direction 0 recomputes the speed from the distance. Example: current 200, target
         * 600 gives 40, plus 20 is 60, with acceleration -2, so steps go 60, 58, 56 and so on.
         * Equal heights give 0, which falls into the negative branch as -20, so the first step
         * passes the target and clamps at once.
         */
        public void setVelocity(int currentHeight,int direction){

            if (direction == 0)
                mVelocity = (mTarget-currentHeight)/10;

            if (mVelocity>0) {
                mVelocity += 20;
            } else {
                mVelocity -= 20;
            }
            acceleration = mVelocity>0 ? -2 : 2;
        }

        public int getTarget(){
            return mTarget;
        }

        public boolean isTranslateValid(boolean isExpand,int currentY){

            return isExpand && currentY - mDownPosition>30
                 || !isExpand && currentY - mDownPosition<-30;
        }

        public abstract void run(int target,int velocity);

        @Override
        public void run() {
            run(mTarget,mVelocity);

            mVelocity += acceleration;
            // The floors keep the speed from reaching zero or reversing, so an animation always
            // arrives at its target.
            if (mVelocity < 5 && acceleration < 0) {
                mVelocity = 5;
            }
            if (mVelocity > -5 && acceleration > 0) {
                mVelocity = -5;
            }
        }
    }

    public void setCreateTagsListener(CreateTagsListener listener){
        mCreateTagsListener = listener;
    }
}
