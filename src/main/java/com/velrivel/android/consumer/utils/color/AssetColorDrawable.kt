/*
 * Gives a button a ripple background built from a normal fill colour and a pressed ripple colour,
 * and always sets its text to Theme.blackColor. Each helper falls back to Theme.primaryColor for a
 * null colour.
 */
package com.velrivel.android.consumer.utils.color

import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.widget.Button
import com.velrivel.android.consumer.utils.Theme

internal object AssetColorDrawable {

    @JvmStatic
    fun setButtonBackgroundDrawable(button: Button?, normalColor: Int?, pressedColor: Int?) {
        // If either colour is null, the current background is kept, but the text colour is still
        // set.
        if (normalColor != null && pressedColor != null) {
            button?.background = getPressedColorRippleDrawable(normalColor, pressedColor)
        }
        button?.setTextColor(Theme.blackColor)
    }

    private fun getPressedColorRippleDrawable(
        normalColor: Int?,
        pressedColor: Int?
    ): RippleDrawable {
        return if (normalColor != null && pressedColor != null) {
            // With a null mask, the normal-colour content drawable bounds the ripple.
            RippleDrawable(
                getPressedColorSelector(pressedColor),
                getColorDrawableFromColor(normalColor), null
            )
        } else {
            RippleDrawable(
                getPressedColorSelector(Theme.primaryColor),
                getColorDrawableFromColor(Theme.primaryColor), null
            )
        }
    }

    private fun getPressedColorSelector(pressedColor: Int?): ColorStateList {
        // One empty state set matches every state, so the ripple uses this colour whether pressed
        // or not.
        return ColorStateList(
            arrayOf(IntArray(0)),
            pressedColor?.let { intArrayOf(it) } ?: intArrayOf(Theme.primaryColor)
        )
    }

    private fun getColorDrawableFromColor(color: Int?): ColorDrawable {
        return color?.let { ColorDrawable(it) } ?: ColorDrawable(Theme.primaryColor)
    }

}
