// Stand-in for Stripe's Android SDK models
package com.stripe.android.model

class PaymentMethodCreateParams(val number: String)
class PaymentMethod(val id: String, val brand: String)
