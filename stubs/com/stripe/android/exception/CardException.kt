// Stand-in for Stripe's Android SDK card error
package com.stripe.android.exception

class CardException(message: String, val code: String) : com.stripe.android.core.exception.StripeException(message)
