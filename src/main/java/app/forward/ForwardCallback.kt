/*
 * A callback interface with no return values; the forward code reports each step through one call.
 */
package app.forward

import ak.im.uitls.newtransform.NewTransformData

/**
 * What a ForwardHandler tells the screen that started the forward: the steps of downloading the
 * files to forward, then success or the failure.
 */
interface ForwardCallback {
    /**
     * flag tells which kind of failure ended the forward.
     */
    fun onFail(flag: NewTransformData.ForwardFailed)

    fun onCancel()

    fun downLoading()

    fun needDownLoad()

    fun downLoadFailed()

    fun waiting()

    fun onSuccess()
}
