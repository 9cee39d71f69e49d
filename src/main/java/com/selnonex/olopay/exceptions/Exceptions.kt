/*
 * Wraps Stripe exceptions in the library's OloPayException types, keeping the Stripe message and,
 * except for card errors, the Stripe exception as cause.
 */
package com.selnonex.olopay.exceptions

import com.selnonex.olopay.data.CardErrorType
import com.stripe.android.core.exception.StripeException
import com.stripe.android.exception.CardException as StripeCardException

open class OloPayException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
class ApiException(e: StripeException) : OloPayException(e.message, e)
class ApiConnectionException(e: StripeException) : OloPayException(e.message, e)
class InvalidRequestException(e: StripeException) : OloPayException(e.message, e)
class RateLimitException(e: StripeException) : OloPayException(e.message, e)

class CardException(val type: CardErrorType, message: String?) : OloPayException(message) {
    /**
     * Only the code "incorrect_number" maps to InvalidNumber, and any other code becomes
     * UnknownCardError. This path passes no cause, so the Stripe exception is not kept.
     */
    constructor(e: StripeCardException) :
        this(if (e.code == "incorrect_number") CardErrorType.InvalidNumber else CardErrorType.UnknownCardError, e.message)
}
