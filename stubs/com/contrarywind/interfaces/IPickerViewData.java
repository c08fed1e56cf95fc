/*
 * Stands in for Android-PickerView's IPickerViewData (com.contrarywind:wheelview, not served):
 * an item of a picker wheel gives the text the wheel shows for it.
 */
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
