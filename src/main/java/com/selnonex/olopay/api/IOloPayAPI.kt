/*
 * Declares payment-method creation in callback and suspend forms, the success or error callback
 * for results, and a string resource read as a URL for publishable keys.
 */
package com.selnonex.olopay.api

import android.content.Context
import com.selnonex.olopay.R
import com.selnonex.olopay.data.*
import com.selnonex.olopay.exceptions.OloPayException

interface IOloPayAPI {
    /**
     * `in` lets a callback typed for any supertype of IPaymentMethod be passed.
     */
    fun createPaymentMethod(context: Context, params: IPaymentMethodParams?, callback: ApiResultCallback<in IPaymentMethod>)
    suspend fun createPaymentMethod(context: Context, params: IPaymentMethodParams?): IPaymentMethod
}

interface ApiResultCallback<T> {
    fun onSuccess(result: T)
    fun onError(e: OloPayException)
}

interface IOloPayApiInitializer {
    object GooglePay {
        val publishableKeyResource = R.string.olopay_publishable_key_url
    }
}
