// Stand-in for com.warkiz.widget's OnSeekChangeListener, written for this app: told of an IndicatorSeekBar's changes and touches.
package com.warkiz.widget;

public interface OnSeekChangeListener {

    /**
     * Called on every change of the progress, by the user or by the code.
     */
    void onSeeking(SeekParams seekParams);

    /**
     * Called when the user touches the thumb to move it.
     */
    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    /**
     * Called when the user lets go of the thumb.
     */
    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
