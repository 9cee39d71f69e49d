// Stand-in for Stripe's Android SDK exceptions
package com.stripe.android.core.exception

/**
 * Carries only a message, while Stripe's also holds a status code.
 */
open class StripeException(message: String? = null) : Exception(message)
class APIException : StripeException()
class APIConnectionException : StripeException()
class AuthenticationException : StripeException()
class InvalidRequestException : StripeException()
class RateLimitException : StripeException()
