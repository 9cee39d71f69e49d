/*
 * Creates card payment methods through the Stripe SDK, wraps each result in the library's
 * PaymentMethod type and turns Stripe exceptions into the library's own exception types. The
 * callback overload runs the suspend overload on an IO coroutine and passes the result, or any
 * OloPayException, to the callback. The suspend overload hands off to a private worker that allows
 * one retry. On an authentication error the worker calls the companion's updatePublishableKey,
 * which downloads a key, saves it and reinitializes PaymentConfiguration, then repeats the request
 * once with retry turned off.
 */
package com.selnonex.olopay.api

import android.content.Context
import com.selnonex.olopay.R
import com.selnonex.olopay.bootstrap.ApplicationProvider
import com.selnonex.olopay.data.CardBrand
import com.selnonex.olopay.data.CardErrorType
import com.selnonex.olopay.data.IPaymentMethod
import com.selnonex.olopay.data.IPaymentMethodParams
import com.selnonex.olopay.exceptions.ApiConnectionException
import com.selnonex.olopay.exceptions.ApiException
import com.selnonex.olopay.exceptions.CardException
import com.selnonex.olopay.exceptions.InvalidRequestException
import com.selnonex.olopay.exceptions.OloPayException
import com.selnonex.olopay.exceptions.RateLimitException
import com.selnonex.olopay.internal.data.PaymentMethod
import com.selnonex.olopay.internal.data.PaymentMethodParams
import com.selnonex.olopay.internal.data.Storage
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import com.stripe.android.createPaymentMethod
import com.stripe.android.core.exception.APIConnectionException as StripeApiConnectionException
import com.stripe.android.core.exception.APIException as StripeApiException
import com.stripe.android.core.exception.AuthenticationException as StripeAuthenticationException
import com.stripe.android.core.exception.InvalidRequestException as StripeInvalidRequestException
import com.stripe.android.core.exception.RateLimitException as StripeRateLimitException
import com.stripe.android.core.exception.StripeException
import com.stripe.android.exception.CardException as StripeCardException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL
import org.json.JSONObject
import org.json.JSONTokener

class OloPayAPI : IOloPayAPI {

    override fun createPaymentMethod(
        context: Context,
        params: IPaymentMethodParams?,
        callback: ApiResultCallback<in IPaymentMethod>
    ) {
        // Each call builds a fresh scope that is not tied to any lifecycle, and only
        // OloPayException is routed to onError.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                callback.onSuccess(this@OloPayAPI.createPaymentMethod(context, params))
            } catch (e: OloPayException) {
                callback.onError(e)
            }
        }
    }

    override suspend fun createPaymentMethod(
        context: Context,
        params: IPaymentMethodParams?
    ): IPaymentMethod = createPaymentMethod(context, params, true)

    private suspend fun createPaymentMethod(context: Context, params: IPaymentMethodParams?, retry: Boolean): PaymentMethod {

        // Only the internal PaymentMethodParams carries Stripe params, so null or any other
        // implementation fails here before any network call.
        if (params !is PaymentMethodParams) {
            throw CardException(CardErrorType.UnknownCardError,
                ApplicationProvider.currentApplication?.getString(R.string.olopay_invalid_card_details))
        }

        // The key is read from PaymentConfiguration on every attempt, so a key installed by
        // updatePublishableKey is used by the retry.
        val stripeApi = Stripe(context, PaymentConfiguration.getInstance(context).publishableKey)
        return try {
            PaymentMethod(stripeApi.createPaymentMethod(params.params)).apply {
                // Stripe can return a payment method whose brand maps to null or Unknown here, and
                // such a card is still rejected as InvalidNumber.
                if (cardType == null || cardType == CardBrand.Unknown) {
                    throw CardException(CardErrorType.InvalidNumber,
                        ApplicationProvider.currentApplication?.getString(R.string.olopay_unsupported_card_type_error))
                }
            }
        } catch (e: StripeAuthenticationException) {
            // The stored key may be stale: refresh it once and try again
            if (retry) {
                // The update swallows its own failures, so the second attempt may still use the
                // old key, and a second auth error then becomes ApiException because retry is
                // false.
                updatePublishableKey(context)
                createPaymentMethod(context, params, false)
            } else {
                throw ApiException(e)
            }
        } catch (e: StripeCardException) {
            throw CardException(e)
        } catch (e: StripeInvalidRequestException) {
            throw InvalidRequestException(e)
        } catch (e: StripeApiConnectionException) {
            throw ApiConnectionException(e)
        } catch (e: StripeRateLimitException) {
            throw RateLimitException(e)
        } catch (e: StripeApiException) {
            throw ApiException(e)
        } catch (e: StripeException) {
            // Caught last so the more specific Stripe types above are matched first, and any other
            // Stripe error becomes a generic OloPayException.
            throw OloPayException(cause = e)
        }
    }

    companion object {

        /**
         * Field in the downloaded JSON object that holds the publishable key.
         */
        private const val JSON_TOKEN_KEY = "key"

        // Downloads the publishable key, stores it and reinitializes Stripe; failures are ignored
        internal suspend fun updatePublishableKey(context: Context) {
            withContext(Dispatchers.IO) {
                // The download address comes from a string resource, not from code.
                val url = context.getString(IOloPayApiInitializer.GooglePay.publishableKeyResource)
                // Any failure here is discarded: network, parsing, a non-object cast or a missing
                // key. If it fails, Storage and PaymentConfiguration stay as they were.
                runCatching {
                    val jsonString = URL(url).readText()
                    val json = JSONTokener(jsonString).nextValue() as JSONObject
                    val key = json.getString(JSON_TOKEN_KEY).also {
                        // The key is stored only after it parses, and before Stripe is
                        // reinitialized.
                        Storage(context).publishableKey = it
                    }
                    PaymentConfiguration.init(context, key)

                }
            }
        }
    }
}
