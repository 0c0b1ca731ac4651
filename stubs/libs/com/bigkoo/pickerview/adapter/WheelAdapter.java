// Stand-in for the Android-PickerView library (com.bigkoo.pickerview): the item source a
// WheelView shows. Only what WheelView and this app need.
package com.bigkoo.pickerview.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);
}
