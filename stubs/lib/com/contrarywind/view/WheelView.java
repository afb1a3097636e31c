// Stand-in for com.contrarywind's WheelView, written for this app: a vertical picker wheel that draws its adapter's items around a middle row, follows drags and flings, snaps to an item and tells its OnItemSelectedListener where it came to rest.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * Shows VISIBLE_ITEMS rows; the middle one, between two divider lines, is the current item.
 * The scroll position is kept in pixels (0 puts item 0 in the middle, one row height per item),
 * so the current item is always the one nearest the middle. Items are shown by toString().
 * Setting the adapter or the current item moves the wheel without telling the listener; a drag,
 * a fling or a tap on an outer row does, once the wheel rests on another item than the one it
 * started from. A cyclic wheel (the default) runs on from the last item to the first.
 */
public class WheelView extends View {

    /** Rows shown: the current item and two on each side. */
    private static final int VISIBLE_ITEMS = 5;
    private static final float TEXT_SIZE_SP = 18f;
    private static final float OUTER_TEXT_SIZE_SP = 16f;
    /** Row height as a multiple of the middle text size. */
    private static final float LINE_SPACING = 2.2f;
    private static final int CENTER_TEXT_COLOR = 0xFF2A2A2A;
    private static final int OUTER_TEXT_COLOR = 0xFFA8A8A8;
    private static final int DIVIDER_COLOR = 0xFFD5D5D5;
    private static final int SNAP_DURATION = 200;
    private static final long FRAME_DELAY = 16;

    private WheelAdapter mAdapter;
    private boolean mCyclic = true;
    private OnItemSelectedListener mOnItemSelectedListener;

    private final TextPaint mCenterPaint;
    private final TextPaint mOuterPaint;
    private final Paint mDividerPaint;
    private final int mItemHeight;

    /** Scroll position in pixels. */
    private float mOffset;

    private final Scroller mScroller;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                mOffset = mScroller.getCurrY();
                invalidate();
            }
            if (mScroller.isFinished()) {
                onSettled();
            } else {
                mHandler.postDelayed(this, FRAME_DELAY);
            }
        }
    };

    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    /** True while the wheel moves because of the user; its rest is then reported. */
    private boolean mUserScroll;
    /** The current item when the user's gesture began. */
    private int mItemAtStart;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, dm);

        mCenterPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mCenterPaint.setColor(CENTER_TEXT_COLOR);
        mCenterPaint.setTextSize(textSize);
        mCenterPaint.setTextAlign(Paint.Align.CENTER);

        mOuterPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mOuterPaint.setColor(OUTER_TEXT_COLOR);
        mOuterPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, OUTER_TEXT_SIZE_SP, dm));
        mOuterPaint.setTextAlign(Paint.Align.CENTER);

        mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDividerPaint.setColor(DIVIDER_COLOR);
        mDividerPaint.setStrokeWidth(Math.max(1f, dm.density));

        mItemHeight = Math.max(1, Math.round(textSize * LINE_SPACING));

        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mScroller = new Scroller(context);
    }

    /**
     * Shows the adapter's items. The current item stays where it was, brought within the new
     * count; the listener is not told.
     */
    public void setAdapter(WheelAdapter adapter) {
        stopScrolling();
        mUserScroll = false;
        mAdapter = adapter;
        int count = getItemsCount();
        if (count > 0) {
            mOffset = normalize(Math.round(mOffset / mItemHeight), count) * (float) mItemHeight;
        }
        requestLayout();
        invalidate();
    }

    /**
     * Moves the wheel to the given item at once, clamped to the items there are. The listener is
     * not told. May be called before setAdapter; the index is then kept for the adapter to come.
     */
    public void setCurrentItem(int index) {
        stopScrolling();
        mUserScroll = false;
        int count = getItemsCount();
        if (index < 0) {
            index = 0;
        }
        if (count > 0 && index >= count) {
            index = count - 1;
        }
        mOffset = index * (float) mItemHeight;
        invalidate();
    }

    /**
     * The item nearest the middle row, or 0 without items.
     */
    public int getCurrentItem() {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        return normalize(Math.round(mOffset / mItemHeight), count);
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        if (getItemsCount() > 0) {
            // The position is brought back within the items, so a wheel that stops cycling does
            // not rest beyond its ends.
            stopScrolling();
            mOffset = getCurrentItem() * (float) mItemHeight;
            settleUserScroll();
        }
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private String label(int index) {
        Object item = mAdapter.getItem(index);
        return item == null ? "" : item.toString();
    }

    /** Wraps the index on a cyclic wheel, clamps it otherwise. count must be above 0. */
    private int normalize(int index, int count) {
        if (mCyclic) {
            int m = index % count;
            return m < 0 ? m + count : m;
        }
        return Math.max(0, Math.min(index, count - 1));
    }

    private float clampOffset(float offset) {
        if (mCyclic) {
            return offset;
        }
        float max = (getItemsCount() - 1) * (float) mItemHeight;
        return Math.max(0f, Math.min(offset, max));
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getItemsCount();
        float textWidth = 0;
        for (int i = 0; i < count; i++) {
            textWidth = Math.max(textWidth, mCenterPaint.measureText(label(i)));
        }
        int wantWidth = (int) Math.ceil(textWidth) + mItemHeight + getPaddingLeft() + getPaddingRight();
        int wantHeight = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(
                resolveSize(Math.max(wantWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(wantHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        float centerY = centerY();
        float half = mItemHeight / 2f;
        canvas.drawLine(left, centerY - half, right, centerY - half, mDividerPaint);
        canvas.drawLine(left, centerY + half, right, centerY + half, mDividerPaint);

        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        float position = mOffset / mItemHeight;
        int first = (int) Math.floor(position);
        float fraction = position - first;
        int reach = VISIBLE_ITEMS / 2 + 1;
        float x = (left + right) / 2f;
        float available = Math.max(0, right - left);
        for (int k = -reach; k <= reach; k++) {
            int index = first + k;
            if (!mCyclic && (index < 0 || index >= count)) {
                continue;
            }
            float rowCenter = centerY + (k - fraction) * mItemHeight;
            float distance = Math.abs(rowCenter - centerY) / mItemHeight;
            TextPaint paint;
            if (distance < 0.5f) {
                paint = mCenterPaint;
            } else {
                // Outer rows fade towards the edges.
                paint = mOuterPaint;
                paint.setColor(OUTER_TEXT_COLOR);
                float fade = Math.max(0f, 1f - (distance - 0.5f) / reach);
                paint.setAlpha(Math.round(255 * fade));
            }
            CharSequence text = TextUtils.ellipsize(label(normalize(index, count)), paint, available,
                    TextUtils.TruncateAt.END);
            float baseline = rowCenter - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(text, 0, text.length(), x, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = getItemsCount();
        if (!isEnabled() || count == 0) {
            return super.onTouchEvent(event);
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopScrolling();
                // A touch that stops a fling continues the same gesture for the listener.
                if (!mUserScroll) {
                    mItemAtStart = getCurrentItem();
                    mUserScroll = true;
                }
                mDownY = y;
                mLastY = y;
                mDragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    mOffset = clampOffset(mOffset + (mLastY - y));
                    invalidate();
                }
                mLastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    // Moving the finger up moves the wheel on to later items.
                    float velocity = -mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        fling((int) velocity);
                    } else {
                        scrollToRow(Math.round(mOffset / mItemHeight));
                    }
                } else {
                    // A tap on an outer row turns that row to the middle.
                    int rows = Math.round((y - centerY()) / mItemHeight);
                    scrollToRow(Math.round(mOffset / mItemHeight) + rows);
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                scrollToRow(Math.round(mOffset / mItemHeight));
                endTouch();
                return true;
            default:
                return true;
        }
    }

    private void endTouch() {
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void fling(int velocity) {
        int count = getItemsCount();
        int min = mCyclic ? Integer.MIN_VALUE / 2 : 0;
        int max = mCyclic ? Integer.MAX_VALUE / 2 : (count - 1) * mItemHeight;
        mScroller.fling(0, Math.round(mOffset), 0, velocity, 0, 0, min, max);
        // The fling ends exactly on a row.
        int finalY = Math.round(mScroller.getFinalY() / (float) mItemHeight) * mItemHeight;
        mScroller.setFinalY(Math.max(min, Math.min(finalY, max)));
        runScroll();
    }

    /** Scrolls to the given row; on a non-cyclic wheel, to the nearest item there is. */
    private void scrollToRow(int row) {
        int target = Math.round(clampOffset(row * (float) mItemHeight));
        int start = Math.round(mOffset);
        mScroller.startScroll(0, start, 0, target - start, SNAP_DURATION);
        runScroll();
    }

    private void runScroll() {
        mHandler.removeCallbacks(mScrollStep);
        mHandler.post(mScrollStep);
    }

    private void stopScrolling() {
        mHandler.removeCallbacks(mScrollStep);
        mScroller.forceFinished(true);
    }

    /** The wheel came to rest: put it exactly on its item and tell the listener. */
    private void onSettled() {
        if (getItemsCount() > 0) {
            mOffset = getCurrentItem() * (float) mItemHeight;
        }
        invalidate();
        settleUserScroll();
    }

    private void settleUserScroll() {
        if (!mUserScroll || mDragging) {
            return;
        }
        mUserScroll = false;
        int item = getCurrentItem();
        if (getItemsCount() > 0 && item != mItemAtStart && mOnItemSelectedListener != null) {
            mOnItemSelectedListener.onItemSelected(item);
        }
    }
}
