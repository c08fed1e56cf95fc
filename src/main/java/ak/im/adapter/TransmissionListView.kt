/*
 * File transfer list contract: holds TransmissionBean items, adds or removes one, updates progress
 * per item, checks whether a path is already attached and registers remove, add, file and download
 * listeners.
 */
package ak.im.adapter

import ak.im.module.TransmissionBean
import ak.im.presenter.UploadPresenter

import android.view.View

interface TransmissionListView {
    val list: List<TransmissionBean>
    fun addRemoveClickListener(listener: View.OnClickListener)
    fun addAddFileClickListener(listener: View.OnClickListener)
    fun addFileClickListener(listener: View.OnClickListener)
    fun updateProgress(trans:TransmissionBean)
    fun addOneItem(transmission: TransmissionBean)
    fun setDownloadClick(blk:View.OnClickListener)
    /**
     * The result is nullable, so callers must handle there being no UploadPresenter.
     */
    fun returnUploadPresenter():UploadPresenter?
    fun removeOneItem(transmissionBean: TransmissionBean)
    fun isAttachInList(path:String):Boolean
    val realCount: Int
}
