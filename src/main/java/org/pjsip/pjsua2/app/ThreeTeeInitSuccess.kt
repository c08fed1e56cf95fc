/*
 * Callback run once initialisation succeeds, given the current activity or null.
 */
package org.pjsip.pjsua2.app

import ak.im.ui.activity.IBaseActivity

/**
 * 初始化成功后干点啥
 */
interface ThreeTeeInitSuccess{
    fun doSomething(act: IBaseActivity?)
}
