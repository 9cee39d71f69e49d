// Stand-in for Stripe's Android SDK (a payment service)
package com.stripe.android

import android.content.Context
import com.stripe.android.core.exception.AuthenticationException
import com.stripe.android.exception.CardException
import com.stripe.android.model.*
import java.util.UUID

object PaymentConfiguration {
    var publishableKey = ""
    fun getInstance(context: Context) = this
    fun init(context: Context, publishableKey: String) { this.publishableKey = publishableKey }
}

class Stripe(context: Context, val publishableKey: String)

suspend fun Stripe.createPaymentMethod(params: PaymentMethodCreateParams): PaymentMethod {
    if (!publishableKey.startsWith("pk_")) throw AuthenticationException()
    val number = params.number
    /**
     * Checks the number locally with a Luhn sum, unlike Stripe's SDK, which sends it to Stripe's
     * API for checking.
     */
    val luhn = number.reversed().mapIndexed { i, c -> (c - '0') * (i % 2 + 1) }.sumOf { it / 10 + it % 10 }
    if (number.isEmpty() || luhn % 10 != 0) throw CardException("Invalid card number", "incorrect_number")
    val brand = mapOf("4" to "Visa", "3[47]" to "AmericanExpress", "5[1-5]" to "MasterCard", "6011|65" to "Discover")
        .entries.find { number.matches(Regex("(${it.key}).*")) }?.value ?: "Unknown"
    return PaymentMethod("pm_" + UUID.randomUUID(), brand)
}
