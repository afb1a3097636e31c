// Stand-in for com.warkiz.widget's SeekParams, written for this app: one progress change of an IndicatorSeekBar.
package com.warkiz.widget;

/**
 * What an IndicatorSeekBar reports on each change of its progress.
 */
public class SeekParams {

    /** The seek bar that changed. */
    public IndicatorSeekBar seekBar;
    /** The new progress, 0 to the bar's max. */
    public int progress;
    /** True when the user moved the thumb, false when the code set the progress. */
    public boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
