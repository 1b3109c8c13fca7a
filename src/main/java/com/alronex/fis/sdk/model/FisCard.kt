package com.alronex.fis.sdk.model

/**
 * A card entered in the popover: the low-value token of the card (lvt), of its PIN (pinLvt) and the last four
 * digits; or an error message when validation or tokenising failed.
 */
data class FisCard(
    val lvt: String? = null,
    val pinLvt: String? = null,
    val lastFour: String? = null,
    val error: String? = null
)
