/*
 * Adapts Stripe's payment method and create params to the public interfaces, and keeps a
 * publishable key in private shared preferences.
 */
package com.selnonex.olopay.internal.data

import android.content.Context
import com.selnonex.olopay.data.*
import com.stripe.android.model.PaymentMethodCreateParams
import com.stripe.android.model.PaymentMethod as StripePaymentMethod

class PaymentMethod(paymentMethod: StripePaymentMethod) : IPaymentMethod {
    override val id = paymentMethod.id
    /**
     * Compares the brand string with enum names exactly, so "Visa" gives Visa and "visa" gives
     * Unknown. Because of the fallback, the value is never null.
     */
    override val cardType: CardBrand? = CardBrand.entries.find { it.name == paymentMethod.brand } ?: CardBrand.Unknown
}

class PaymentMethodParams(val params: PaymentMethodCreateParams) : IPaymentMethodParams

class Storage(context: Context) {
    private val preferences = context.getSharedPreferences("olopay", Context.MODE_PRIVATE)

    /**
     * apply() writes to disk later, but a read right after sees the new value, and setting null
     * removes the key.
     */
    var publishableKey: String?
        get() = preferences.getString("publishable_key", null)
        set(value) = preferences.edit().putString("publishable_key", value).apply()
}
