// Stand-in for com.handmark's PullToRefreshBase, written for this app: a layout around a real list that calls its refresh listener when the list is pulled down at its top.
package com.handmark.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Holds the refreshable view, which fills it. A list gets a header row at position 0 that shows
 * the pull: it is 0 high at rest, so item positions from the list's click listeners are one more
 * than adapter positions. Pulling the list down while its first row is in sight opens the header;
 * let go past REFRESH_HEIGHT_DP it stays open, reads "正在刷新..." and the OnRefreshListener is
 * called; onRefreshComplete closes it again. Shorter pulls close without a refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    private static final int REFRESH_HEIGHT_DP = 60;
    /** The header opens by half the distance the finger moves. */
    private static final float FRICTION = 2f;
    private static final int ANIMATION_DURATION = 200;

    private static final String TEXT_PULL = "下拉刷新";
    private static final String TEXT_RELEASE = "松开刷新";
    private static final String TEXT_REFRESHING = "正在刷新...";

    private final T mRefreshableView;
    private final FrameLayout mHeader;
    private final TextView mHeaderText;
    private final int mRefreshHeight;
    private final int mTouchSlop;
    private ValueAnimator mAnimator;

    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mDownX;
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mRefreshHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, REFRESH_HEIGHT_DP,
                getResources().getDisplayMetrics()));
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mHeader = new FrameLayout(context);
        mHeaderText = new TextView(context);
        mHeaderText.setText(TEXT_PULL);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeader.addView(mHeaderText, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mRefreshHeight, Gravity.BOTTOM));
        mHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        mRefreshableView = createRefreshableView(context, attrs);
        // The list is built from the same attributes (divider, group indicator, ...); what belongs
        // to this layout (id, padding, background, visibility) is taken back off it.
        mRefreshableView.setId(android.R.id.list);
        mRefreshableView.setPadding(0, 0, 0, 0);
        mRefreshableView.setBackground(null);
        mRefreshableView.setVisibility(VISIBLE);
        if (mRefreshableView instanceof ListView) {
            ListView listView = (ListView) mRefreshableView;
            listView.addHeaderView(mHeader, null, false);
            listView.setHeaderDividersEnabled(false);
        }
        addView(mRefreshableView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the wrapped view. Called from the constructor.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * The wrapped view, to give it an adapter, listeners or footers.
     */
    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /**
     * Replaces the previous listener.
     */
    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Ends a refresh: the header closes and a new pull may start one.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        mHeaderText.setText(TEXT_PULL);
        animateHeader(0);
    }

    /**
     * True when the first row of the list is fully in sight, so a pull down means refresh.
     */
    private boolean isReadyForPull() {
        if (!(mRefreshableView instanceof AbsListView)) {
            return mRefreshableView.getScrollY() == 0;
        }
        AbsListView list = (AbsListView) mRefreshableView;
        if (list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX) && isReadyForPull()) {
                    cancelAnimation();
                    mPulling = true;
                    mDownY = ev.getY();
                }
                break;
            default:
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when the list did not take the touch (an empty list): a pull there
                // still refreshes.
                mDownX = ev.getX();
                mDownY = ev.getY();
                mPulling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mPulling) {
                    float dy = ev.getY() - mDownY;
                    if (dy > mTouchSlop && isReadyForPull()) {
                        cancelAnimation();
                        mPulling = true;
                        mDownY = ev.getY();
                    }
                }
                if (mPulling) {
                    int height = Math.max(0, Math.round((ev.getY() - mDownY) / FRICTION));
                    setHeaderHeight(height);
                    mHeaderText.setText(height >= mRefreshHeight ? TEXT_RELEASE : TEXT_PULL);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    if (getHeaderHeight() >= mRefreshHeight) {
                        startRefresh();
                    } else {
                        animateHeader(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void startRefresh() {
        mRefreshing = true;
        mHeaderText.setText(TEXT_REFRESHING);
        animateHeader(mRefreshHeight);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    private int getHeaderHeight() {
        return mHeader.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeader.getLayoutParams();
        params.height = height;
        mHeader.setLayoutParams(params);
    }

    private void animateHeader(int height) {
        cancelAnimation();
        if (getHeaderHeight() == height) {
            return;
        }
        mAnimator = ValueAnimator.ofInt(getHeaderHeight(), height);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(animation -> setHeaderHeight((Integer) animation.getAnimatedValue()));
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    /**
     * Told when the user has pulled the view far enough to refresh it. The refresh runs until
     * onRefreshComplete is called.
     */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }
}
