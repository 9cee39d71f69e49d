/*
 * Public card brand and error enums, plus interfaces for payment methods and their creation
 * parameters.
 */
package com.selnonex.olopay.data

enum class CardBrand { Visa, AmericanExpress, MasterCard, Discover, Unknown }

enum class CardErrorType { InvalidNumber, UnknownCardError }

interface IPaymentMethod {
    val id: String
    val cardType: CardBrand?
}

interface IPaymentMethodParams
