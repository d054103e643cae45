/*
 * Adds a pull-to-refresh header to a ListView. At construction the header is inflated, measured
 * and attached, then hidden by a top padding of minus its own height. onScroll records the first
 * visible index. onTouchEvent tracks a drag only when that index is 0, turning the scaled finger
 * travel into header padding and moving a state machine from NONE to PULL to RELEASE. Lifting the
 * finger in RELEASE enters REFRESH and calls the Callback; touches are then swallowed until the
 * owner calls FinishRefresh, which returns to NONE. refreshViewByState owns every header change,
 * and EnableMove also switches the height spec used in onMeasure.
 */
package com.elveNia;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellebex.mykj.R;

import java.util.Locale;

public class lgRefreshListView extends ListView implements ListView.OnScrollListener {
    private static final String TAG = "lgRefreshListView";
    private final int NONE = 0;        // 正常状态
    private final int PULL = 1;        // 提示下拉状态
    private final int RELEASE = 2;    // 提示释放状态
    private final int REFRESH = 3;    // 刷新状态
    /**
     * Current state, one of the four constants above; it starts at 0 (NONE) and is changed only by
     * refreshViewByState.
     */
    private int mState;
    /**
     * Start point of the current drag, stored already scaled by 0.35 like every Y value read in
     * onTouchEvent.
     */
    private float yDown = 0;
    /**
     * MOVE events tracked since the last DOWN or lift, capped at 1000 so it cannot overflow during
     * a long drag.
     */
    private int moveCount = 0;
    /**
     * When false, onMeasure replaces the parent's height spec. It is cleared by a touch during
     * REFRESH, or when a refresh starts with ItemHasClickable set, and FinishRefresh sets it
     * again.
     */
    private boolean EnableMove;


    /**
     * Time of the last finished refresh, or of construction, in milliseconds; UpdataTime shows the
     * age measured from it.
     */
    long updateTimeMs;


    /**
     * When true, starting a refresh also clears EnableMove.
     */
    public boolean ItemHasClickable = true;

    // 第一个可见项的索引
    private int VisibleItemIndx;


    private LayoutInflater Inflater = null;

    /**
     * Measured header height: the hidden position is -HvHeight, and the RELEASE threshold is
     * HvHeight + 10.
     */
    private int HvHeight = 0;
    private int ListHeight = 0;

    private View HeaderView = null;
    private TextView lgHeaderRLStateText = null;
    private TextView lgHeaderRLUpdatedText = null;
    private ImageView lgHeaderRLArrow = null;
    private ProgressBar lgHeaderRLProgress = null;

    /**
     * Receives onlgListViewRefresh when a drag is released in RELEASE. If it is null, the header
     * still enters REFRESH and stays there until FinishRefresh.
     */
    public Callback Interface = null;
    //-------------------------------------------------------------------------

    public lgRefreshListView(Context context) {
        super(context);
        InitView(context);
    }

    public lgRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitView(context);
    }

    public lgRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        InitView(context);
    }

    /**
     * Shared by all three constructors. The view registers as its own scroll listener so that
     * VisibleItemIndx stays current, and then builds the header.
     */
    private void InitView(Context context) {
        Inflater = LayoutInflater.from(context);
        updateTimeMs = System.currentTimeMillis();
        EnableMove = true;
        setOnScrollListener(this);
        initHeaderView();
    }

    /**
     * The header is measured before it is attached because its height is needed at once to push it
     * fully above the list.
     */
    private void initHeaderView() {
        HeaderView = Inflater.inflate(R.layout.lg_refresh_header_view, null);
        lgHeaderRLStateText = (TextView) HeaderView.findViewById(R.id.lgHeaderRLStateText);
        lgHeaderRLUpdatedText = (TextView) HeaderView.findViewById(R.id.lgHeaderRLUpdatedText);
        lgHeaderRLArrow = (ImageView) HeaderView.findViewById(R.id.lgHeaderRLArrow);
        lgHeaderRLProgress = (ProgressBar) HeaderView.findViewById(R.id.lgHeaderRLProgressBar);

        MeasureView(HeaderView);
        HvHeight = HeaderView.getMeasuredHeight();
        setTopPadding(-HvHeight);
        addHeaderView(HeaderView);
    }

    /**
     * Only the top padding changes, and the float is truncated to int. Negative values hide that
     * much of the header, and 0 shows it fully.
     */
    private void setTopPadding(float topPadding) {
        HeaderView.setPadding(HeaderView.getPaddingLeft(), (int) topPadding, HeaderView.getPaddingRight(), HeaderView.getPaddingBottom());
        HeaderView.invalidate();
    }

    /**
     * Measures a view that has no parent yet. The width comes from a zero-size parent spec and the
     * view's width param. The height is EXACTLY when a positive height is set; otherwise it is
     * UNSPECIFIED, so wrap_content yields the natural height.
     */
    private void MeasureView(View v) {
        ViewGroup.LayoutParams ps = v.getLayoutParams();
        if (ps == null) {
            ps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int pWidth = ViewGroup.getChildMeasureSpec(0, 0, ps.width);
        int height = ps.height;
        int pHeight;
        if (height > 0) {
            pHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            pHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        v.measure(pWidth, pHeight);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only the first visible index is kept; it decides whether onTouchEvent tracks a drag.
        VisibleItemIndx = firstVisibleItem;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // In REFRESH every event is consumed before ListView sees it, so the list neither scrolls
        // nor handles item taps.
        if (this.mState == REFRESH) {
            EnableMove = false;
            return true;            // 禁止滚动
        }

        // Every gesture's DOWN resets the start point and move count, also one that starts with the list
        // scrolled: when it reaches the top, its first move there re-bases yDown.
        if (VisibleItemIndx == 0 || ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The header moves about a third as far as the finger: a 400 px drag gives a dY of
            // 140.
            float tempY = ev.getRawY() * 0.35f; //当前点Y值
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.moveCount = 0; //记录移动事件的次数
                    yDown = tempY;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (moveCount < 1000) moveCount++;

                    // After the increment, moveCount is below 2 only on the first tracked move, so
                    // only that move re-bases yDown and refreshes the "updated" text.
                    if (moveCount < 2) {  //前两次移动只记录起点并更新时间
                        yDown = tempY;
                        UpdataTime();
                        break;
                    }

                    float dY = tempY - yDown;//滑动距离
                    // The padding follows the drag. With HvHeight 100 and dY 60 it is -40, so 60
                    // px of the header show; at dY 0 the header is hidden.
                    float topPadding = dY - HvHeight;

                    switch (mState) {
                        case NONE: //常态
                            // Any downward travel enters PULL. Padding is not set on this move, so
                            // the header starts to appear on the next one.
                            if (dY > 0)
                                refreshViewByState(PULL);
                            break;

                        case PULL://提示下拉
                            setTopPadding(topPadding);    //改变控件顶部padding
                            if (dY >= HvHeight + 10)   //实际操作感觉还是加上个10感觉合适
                                refreshViewByState(RELEASE);  //刷新界面
                            break;

                        case RELEASE://提示释放
                            setTopPadding(topPadding);  //改变控件顶部padding
                            // Dragging back under the threshold returns to PULL, which plays the
                            // reverse arrow rotation.
                            if (dY < HvHeight + 10)
                                refreshViewByState(PULL);
                            else if (dY <= 0)
                                refreshViewByState(NONE);
                            break;

                        case REFRESH:
                            break;
                    } //end both switch
                    break;
                // Any other action, such as UP or CANCEL, ends the gesture. From RELEASE it starts
                // the refresh with the header pinned fully open, from PULL it collapses the
                // header, and NONE stays as it is.
                default:
                    moveCount = 0;
                    if (mState == RELEASE) {
                        refreshViewByState(REFRESH);
                        Log.e(TAG, "onTouchEvent: " + Interface);
                        if (Interface != null) {
                            if (ItemHasClickable)   // 暂时禁止滚动
                                EnableMove = false;
                            Interface.onlgListViewRefresh();
                        }
                    } else if (mState == PULL) {
                        refreshViewByState(NONE);
                    }
                    break;
            }
        }
        // Outside REFRESH, events still reach ListView, so the list scrolls and handles clicks as
        // usual during a pull.
        return super.onTouchEvent(ev);
    }

    /**
     * Sets mState first, then updates the header. Both rotations are built on every call, but only
     * PULL and RELEASE use one; fillAfter keeps the arrow at 180 degrees in RELEASE and back at 0
     * in PULL. NONE hides the header, and REFRESH shows it fully with the progress bar in place of
     * the arrow.
     */
    private void refreshViewByState(int state) {
        mState = state;
        RotateAnimation animation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        RotateAnimation reverseAnimation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setDuration(500);
        reverseAnimation.setFillAfter(true);
        switch (state) {
            case NONE:
                lgHeaderRLArrow.clearAnimation();
                setTopPadding(-HvHeight);
                break;

            case PULL:
                lgHeaderRLArrow.setVisibility(View.VISIBLE);
                lgHeaderRLProgress.setVisibility(View.GONE);
                lgHeaderRLStateText.setText(getResources().getString(R.string.pull_to_refresh));
                lgHeaderRLArrow.clearAnimation();
                lgHeaderRLArrow.setAnimation(reverseAnimation);
                break;

            case RELEASE:
                lgHeaderRLArrow.setVisibility(View.VISIBLE);
                lgHeaderRLProgress.setVisibility(View.GONE);
                lgHeaderRLStateText.setText(getResources().getString(R.string.release_to_refresh));
                lgHeaderRLArrow.clearAnimation();
                lgHeaderRLArrow.setAnimation(animation);
                break;

            case REFRESH:
                setTopPadding(0);
                lgHeaderRLArrow.clearAnimation();
                lgHeaderRLArrow.setVisibility(View.GONE);
                lgHeaderRLProgress.setVisibility(View.VISIBLE);
                lgHeaderRLStateText.setText(getResources().getString(R.string.refreshing));
                break;
        }
    }

    /**
     * Shows the age of updateTimeMs in whole minutes: 150000 ms gives 2. A clock set back before
     * updateTimeMs moves updateTimeMs to now, so the age restarts at zero.
     */
    private void UpdataTime() {
        long ms;
        long now = System.currentTimeMillis();
        if (now < updateTimeMs) {
            updateTimeMs = now;
        }
        ms = now - updateTimeMs;
        String updateStr;
        long m = ms / (60000);
        // The minute count and unit are formatted first, then placed into the updated_at format
        // string.
        updateStr = String.format(Locale.ENGLISH, "%d %s", m, getResources().getString(R.string.Time_Minute1));
        updateStr = String.format(Locale.ENGLISH, getResources().getString(R.string.updated_at), updateStr);
        if (ms < 0) {
            updateStr = getResources().getString(R.string.time_error);
        } else if (ms < 60000) {
            // Any age under 60000 ms replaces the minute text with the "just now" string.
            updateStr = getResources().getString(R.string.updated_just_now);
        }
        lgHeaderRLUpdatedText.setText(updateStr);
    }


    /**
     * Implemented by the owner and called from onTouchEvent when a refresh starts; the owner ends
     * the refresh with FinishRefresh.
     */
    public interface Callback {
        void onlgListViewRefresh();
    }


    /**
     * 刷新结束调用此函数
     */
    public void FinishRefresh() {
        EnableMove = true;
        // Resetting the time makes the next pull show the "just now" text until a minute has
        // passed.
        updateTimeMs = System.currentTimeMillis();

        refreshViewByState(NONE); // 最终还是恢复初始状态
    }

    /**
     * When EnableMove is false, the height spec becomes AT_MOST with a very large size, so
     * ListView sizes itself to the total height of its rows instead of the parent's limit. When it
     * is true, the parent's spec passes through unchanged.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec;
        if (EnableMove) {
            expandSpec = heightMeasureSpec;
        } else {
            expandSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
