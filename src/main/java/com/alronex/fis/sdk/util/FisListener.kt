package com.alronex.fis.sdk.util

import com.alronex.fis.sdk.model.FisCard

/** What the card-entry popover reports: a card added (tokens, or an error), or the popover dismissed. */
interface FisListener {
    /**
     * FisSdk calls this on the main thread, with the tokens or an error.
     */
    fun onAddClicked(card: FisCard)
    fun onDismiss()
}
