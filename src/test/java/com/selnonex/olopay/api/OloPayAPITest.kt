/*
 * Robolectric tests run OloPayAPI in suspend and callback forms against stubbed Stripe calls. They
 * cover brand detection, card-error mapping and replacement of a rejected key with one from a
 * local key server. Each callback outcome becomes one string for comparison.
 */
package com.selnonex.olopay.api

import com.selnonex.olopay.bootstrap.ApplicationProvider
import com.selnonex.olopay.data.*
import com.selnonex.olopay.exceptions.*
import com.selnonex.olopay.internal.data.*
import com.stripe.android.PaymentConfiguration
import com.stripe.android.model.PaymentMethodCreateParams
import java.util.concurrent.*
import keyserver.startKeyServer
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*

fun startApp() = Robolectric.setupContentProvider(ApplicationProvider::class.java).let { ApplicationProvider.currentApplication!! }

fun card(number: String?) = number?.let { PaymentMethodParams(PaymentMethodCreateParams(it)) }

/**
 * Waits up to 9 seconds for either callback, after which get throws TimeoutException.
 */
fun createWithCallback(number: String?): String = CompletableFuture<String>().apply {
    OloPayAPI().createPaymentMethod(startApp(), card(number), object : ApiResultCallback<IPaymentMethod> {
        override fun onSuccess(result: IPaymentMethod) { complete("${result.id} ${result.cardType}") }
        override fun onError(e: OloPayException) { complete("${e.javaClass.simpleName} ${(e as? CardException)?.type} ${e.message}") }
    })
}.get(9, TimeUnit.SECONDS)

// The README's example
fun runExample(number: String?) = startKeyServer(startApp(), "pk_test_example").run { createWithCallback(number).also { stop(0) } }

@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() = println(runExample(System.getProperty("card")))
}

@RunWith(RobolectricTestRunner::class)
class OloPayAPITest {
    /**
     * A pk_ key, so the stub accepts requests unless a test calls init again.
     */
    private val context = startApp().also { PaymentConfiguration.init(it, "pk_test") }

    @Test
    fun suspendForm() = assertEquals(CardBrand.Visa, runBlocking { OloPayAPI().createPaymentMethod(context, card("4242424242424242")) }.cardType)

    @Test
    fun callbackFormReportsCardErrors() {
        // Only the last digit differs, so the stub's Luhn sum becomes 79 instead of 80.
        assertEquals("CardException InvalidNumber Invalid card number", createWithCallback("4242424242424241"))
        assertEquals("CardException UnknownCardError Invalid card details", createWithCallback(null))
        // This number passes the stub's Luhn check (sum 140) but matches no brand prefix, so the
        // test expects an Unknown brand to come back as an InvalidNumber error.
        assertEquals("CardException InvalidNumber Unsupported card type", createWithCallback("9999999999999995"))
    }

    @Test
    fun staleKeyIsRefreshedOnce() {
        PaymentConfiguration.init(context, "sk_stale")
        // The stub rejects any key without the pk_ prefix, and this expects that failure to arrive
        // as ApiException.
        assertTrue(createWithCallback("4242424242424242").startsWith("ApiException"))
        assertTrue(runExample("4242424242424242").endsWith(" Visa"))
        assertEquals("pk_test_example", PaymentConfiguration.getInstance(context).publishableKey)
        // Both the SDK configuration and Storage must now hold the key the server sent.
        assertEquals("pk_test_example", Storage(context).publishableKey)
    }
}
