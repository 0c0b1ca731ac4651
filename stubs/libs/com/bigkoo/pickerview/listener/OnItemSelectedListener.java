// Stand-in for the Android-PickerView library: told the new index when the user turns a WheelView.
package com.bigkoo.pickerview.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
