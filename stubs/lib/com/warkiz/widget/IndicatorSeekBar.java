// Stand-in for com.warkiz.widget's IndicatorSeekBar, written for this app: an android SeekBar that reports its changes through OnSeekChangeListener and SeekParams.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A plain SeekBar (0 to 100 unless android:max says otherwise) whose progress the user drags and
 * the code sets and reads with setProgress and getProgress. Each change reaches the
 * OnSeekChangeListener's onSeeking, and the user's touches its start and stop methods.
 */
public class IndicatorSeekBar extends SeekBar {

    private OnSeekChangeListener mOnSeekChangeListener;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mOnSeekChangeListener != null) {
                    SeekParams seekParams = new SeekParams(IndicatorSeekBar.this);
                    seekParams.progress = progress;
                    seekParams.fromUser = fromUser;
                    mOnSeekChangeListener.onSeeking(seekParams);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mOnSeekChangeListener != null) {
                    mOnSeekChangeListener.onStartTrackingTouch(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mOnSeekChangeListener != null) {
                    mOnSeekChangeListener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
    }

    /**
     * Replaces the previous listener; null stops the reports.
     */
    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        mOnSeekChangeListener = listener;
    }
}
