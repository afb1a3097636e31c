// Stand-in for com.contrarywind's OnItemSelectedListener, written for this app: told which item a WheelView settled on.
package com.contrarywind.listener;

/**
 * Called when the user has moved a wheel and it has come to rest on another item.
 */
public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
