/*
 * Drives a selectable list page for DLP settings: the view's page type picks device types, areas
 * or a level. prepareData shows display names from the DLPManger lists and preselects the entries
 * named in the current DLP info. saveSelectedResult turns the view's selected positions back into
 * names and writes them into that info. Both methods build their lists in the same order, so a
 * position shown on screen maps to the same entry on save. Device and area pages allow several
 * picks, and the level page allows one.
 */
package ak.im.modules.dlp

import ak.im.module.CurrentDLPExtraInfo
import ak.im.sdk.manager.AppConfigManager
import ak.im.ui.adapter.BaseSelectableAdapterAbs
import ak.im.utils.Log
import ak.im.utils.ResourceUtils
import android.content.Context
import app.res.StringIds

class SelectablePresenterImpl(private val mView: DlpSelectableView) : DlpSelectController {
    companion object
    private val dlpManger = DLPManger.getInstance()
    /**
     * Captured once at construction. saveSelectedResult writes into this instance, while
     * prepareData reads the manager's current value each time.
     */
    private val mDLPConfigExtraInfo: CurrentDLPExtraInfo?
    private lateinit var dataRadioList: List<String>
    private val mContext: Context by lazy { mView.getContext() }

    init {
        mDLPConfigExtraInfo = dlpManger.mDLPConfigExtraInfo
        canActivityFinish()
    }

    /**
     * On the device and area pages, finishing is allowed only once at least one entry is selected.
     * Any other page type can always finish.
     */
    override fun canActivityFinish(): Boolean =
            when (mView.getSelectablePageType()) {
                "dlp_device_type_set", "dlp_area_set" -> mView.getMultiResult().isNotEmpty()
                else -> true
            }


    /**
     * True only in view mode. saveSelectedResult then returns without writing anything.
     */
    override fun isShowMode(): Boolean = DLPManger.getInstance().mCurrentMode == DLPModeEnum.VIEW_MODE

    override fun prepareData() {
        when (mView.getSelectablePageType()) {
            "dlp_device_type_set" -> {
                val string = ResourceUtils.getString(mContext, StringIds.security_client)
                mView.setTitleText(string)
                // Display names and internal names come from the same list, so their positions
                // match. Example: devices A, B, C with configured names C and A; the filter keeps
                // A and C in list order, giving preselected indices 0 and 2.
                dataRadioList = DLPManger.dlpDevicesList.map {
                    it.getDeviceDisplayName()
                }
                val dlpDevicesList = DLPManger.dlpDevicesList.map {
                    it.getDeviceName()
                }
                // When there is no config or no DLP info, initRadioRV is not called and only an
                // error is logged.
                val selectedDeviceTypeList = dlpManger.mDLPConfigExtraInfo?.getDlpInfo()?.getDevicesNameList()
                if (selectedDeviceTypeList != null) {
                    val deviceData = DLPManger.dlpDevicesList.filter {
                        selectedDeviceTypeList.contains(it.getDeviceName())
                    }
                    mView.initRadioRV(BaseSelectableAdapterAbs.SelectMode.MULTI_SELECT, dataRadioList,
                            deviceData.map { dlpDevicesList.indexOf(it.getDeviceName()) })
                } else {
                    Log.e("DLPRadioPresenterImpl", "selectedDeviceTypeList is null, mDLPConfigExtraInfo is null =  ${dlpManger.mDLPConfigExtraInfo == null}")
                }
            }
            "dlp_area_set" -> {
                val string = ResourceUtils.getString(mContext, StringIds.security_area)
                mView.setTitleText(string)
                dataRadioList = DLPManger.serverAreaList.map {
                    it.getDisplayName()
                }
                val serverAreaList = DLPManger.serverAreaList.map {
                    it.getAreaName()
                }
                val selectedAreaNameList = dlpManger.mDLPConfigExtraInfo?.getDlpInfo()?.getAreaNameList()
                if (selectedAreaNameList != null) {
                    val areaData = DLPManger.serverAreaList.filter {
                        selectedAreaNameList.contains(it.getAreaName())
                    }

                    mView.initRadioRV(BaseSelectableAdapterAbs.SelectMode.MULTI_SELECT, dataRadioList,
                            areaData.map { serverAreaList.indexOf(it.getAreaName()) })
                } else {
                    Log.e("DLPRadioPresenterImpl", "selectedAreaNameList is null, mDLPConfigExtraInfo is null =  ${dlpManger.mDLPConfigExtraInfo == null}")
                }
            }
            "dlp_level_set" -> {
                val string = ResourceUtils.getString(mContext, StringIds.security_level)
                mView.setTitleText(string)
                val userDLPLevel = AppConfigManager.getInstance().getUserDLPLevel()
                // Only levels that compareDLPLevel accepts for the user's own level are offered.
                // saveSelectedResult repeats the same filter so the chosen index points at the
                // same level.
                dataRadioList = DLPManger.dlpLevelList.filter {
                    DLPManger.compareDLPLevel(userDLPLevel, it.getLevelName())
                }.map {
                    it.getLevelDisplayName()
                }
                val serverLevelList = DLPManger.dlpLevelList.filter {
                    DLPManger.compareDLPLevel(userDLPLevel, it.getLevelName())
                }.map {
                    it.getLevelName()
                }
                val selectedLevelType = dlpManger.mDLPConfigExtraInfo?.getDlpInfo()?.getLevelName()
                if (selectedLevelType != null) {
                    // This filters the full, unfiltered level list, so it can match a level that
                    // the user is not offered.
                    val levelData = DLPManger.dlpLevelList.filter {
                        it.getLevelName() == selectedLevelType
                    }
                    // Each matching level yields indexOf in the offered names. If the configured
                    // level is not among them, that index is -1; if nothing matches, nothing is
                    // preselected.
                    mView.initRadioRV(BaseSelectableAdapterAbs.SelectMode.SINGLE_SELECT, dataRadioList,
                            levelData.map { serverLevelList.indexOf(selectedLevelType) })
                } else {
                    Log.e("DLPRadioPresenterImpl", "selectedLevelType is null, mDLPConfigExtraInfo is null =  ${dlpManger.mDLPConfigExtraInfo == null}")
                }
            }
            else -> {
                Log.e("DLPRadioPresenterImpl", "radio page type not exits")
            }
        }

    }

    override fun saveSelectedResult() {
        mView.getSelectablePageType()
        mDLPConfigExtraInfo?.getDlpInfo()?.apply {
            // apply is inline, so this return leaves saveSelectedResult itself. Nothing is written
            // when there is no DLP info or the page is in view mode.
            if (isShowMode()) return
            when (mView.getSelectablePageType()) {
                "dlp_device_type_set" -> {
                    // Keeps the devices whose positions appear in the view's multi result, in list
                    // order, and stores their internal names. This replaces the previous list.
                    setDevicesNameList(DLPManger.dlpDevicesList.filterIndexed { index, _ ->
                        mView.getMultiResult().contains(index)
                    }.map {
                        it.getDeviceName()
                    })
                }
                "dlp_area_set" -> {
                    setAreaNameList(DLPManger.serverAreaList.filterIndexed { index, _ ->
                        mView.getMultiResult().contains(index)
                    }.map {
                        it.getAreaName()
                    })
                }
                "dlp_level_set" -> {
                    val userDLPLevel = AppConfigManager.getInstance().getUserDLPLevel()
                    // The single result indexes the filtered level list. An index outside that
                    // list throws rather than saving.
                    setLevelName(DLPManger.dlpLevelList.filter {
                        DLPManger.compareDLPLevel(userDLPLevel, it.getLevelName())
                    }[mView.getSingleResult()].getLevelName())
                }
                else -> {
                    // Unknown page types leave the config unchanged.
                    Log.e("DLPRadioPresenterImpl", "radio page type not exits")
                }
            }
        }
    }
}
