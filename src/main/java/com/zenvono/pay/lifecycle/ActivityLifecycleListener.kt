/*
 * Defines the callbacks an integration implements for SDK setup, login, payment and the host
 * activity's lifecycle. Each call receives the activity it applies to, except onActivityResult and
 * attachApplication.
 */
package com.zenvono.pay.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.zenvono.pay.inter.ZenvoNoSDKListener

interface ActivityLifecycleListener {

    /**
     * 初始化回调
     * @param listener 初始化参数
     */
    fun init(activity: Activity, listener: ZenvoNoSDKListener)

    /**
     * 登录回调
     * @param params 融合模式下交给第三方 SDK 的订单参数（pay_amount、goods_name、order_id 等）
     */
    fun login(activity: Activity, params: PayParams)

    fun pay(activity: Activity, productLocalId: String, productName: String, money: Int, vipAddPercent: String, callbackUrl: String)

    fun onCreate(activity: Activity)

    /**
     * In Kotlin, data is non-null, so a caller cannot pass a null Intent.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent)

    fun attachApplication(application: Application)

    /**
     * Reports whether the integration supports the feature identified by the given integer.
     */
    fun isFeatureSupported(feature: Int): Boolean



    fun onResume(activity: Activity)

    fun onPause(activity: Activity)



}
