/*
 * Sets up a selectable list from a select mode, string items and integer default selections.
 */
package ak.im.adapter

import ak.im.ui.adapter.BaseSelectableAdapterAbs

interface RadioSelectView {
    fun initRadioRV(selectMode: BaseSelectableAdapterAbs.SelectMode,
                    dataList: List<String>,
                    defaultSelectItems: List<Int>)
}
