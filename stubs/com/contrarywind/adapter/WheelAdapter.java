// Stands in for the wheel adapter interface of Android-PickerView (com.contrarywind, not served):
// the items a WheelView shows, by position.
package com.contrarywind.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
