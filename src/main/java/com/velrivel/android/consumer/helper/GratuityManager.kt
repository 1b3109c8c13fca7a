/*
 * Builds the gratuity section of an order screen inside a caller-supplied LinearLayout. It adds a
 * bold title, then for each fee a label/value row, either a toggle group of tip options or an
 * editable amount row, and a description. Choices reach the caller through
 * GratuityManagerListener.onGratuityOptionSelected. Text-type options and the edit icon both open
 * a dialog where the amount is typed. The isInitialSetup flag is shared across calls, so default
 * options are pre-checked only until the first full build finishes. Views are made from a
 * WeakReference'd context that is often dereferenced with !!, so the referent must still be alive
 * while building.
 */
package com.velrivel.android.consumer.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.setMargins
import androidx.core.view.setPadding
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.model.orders.Fee
import com.velrivel.android.consumer.model.orders.FeeOption
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.lang.ref.WeakReference

class GratuityManager {
    /**
     * Stays true until updateGratuityItemViews completes once; setUpGratuityToggleView reads it to
     * decide whether default options start checked.
     */
    private var isInitialSetup = true

    /**
     * percent is 0.0 whenever the amount was typed in the dialog rather than picked from a preset
     * option.
     */
    interface GratuityManagerListener {
        fun onGratuityOptionSelected(identifier: String, percent: Double, gratuityAmount: Double)
    }

    @SuppressLint("SetTextI18n")
    fun updateGratuityItemViews(
        context: WeakReference<Context>?,
        gratuityFees: ArrayList<Fee>?,
        parentViewGroup: LinearLayout?,
        listener: GratuityManagerListener
    ) {
        // Returning here leaves isInitialSetup untouched, so the next successful call still
        // pre-checks defaults.
        if (gratuityFees == null || parentViewGroup == null || context == null)
            return

        // Clearing first makes repeated calls replace the section instead of appending a second
        // copy.
        parentViewGroup.removeAllViews()

        // This one pixel size is reused for every margin and padding below; get()!! throws if the
        // context has already been collected.
        val padding = context.get()!!.resources.getDimensionPixelSize(R.dimen.fp_margin_16)


        // Add Line Item Title
        val titleTextView = TextView(context.get())
        val labelLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        labelLayoutParams.weight = 1f
        labelLayoutParams.gravity = Gravity.START or Gravity.CENTER_VERTICAL

        titleTextView.layoutParams = labelLayoutParams
        context.get()?.let {
            titleTextView.setBackgroundColor(ContextCompat.getColor(it, R.color.colorGrayLighter))
            titleTextView.setTextColor(ContextCompat.getColor(it, R.color.colorGrayDarker))
        }
        titleTextView.ellipsize = TextUtils.TruncateAt.END
        titleTextView.maxLines = 1
        titleTextView.setPadding(padding, padding, padding, padding)
        titleTextView.text = context.get()!!.resources.getString(R.string.txt_gratuity)
        titleTextView.typeface = Typeface.DEFAULT_BOLD
        parentViewGroup.addView(titleTextView)

        context.get()?.let {
            // Each fee appends, in order, its label/value row, then a toggle group or edit row,
            // then its description, all directly into parentViewGroup.
            gratuityFees.forEachIndexed { index, feeItem ->
                // Add Line Item View
                val linearLayout = LinearLayout(it)
                val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                linearLayout.layoutParams = layoutParams
                linearLayout.orientation = LinearLayout.HORIZONTAL
                linearLayout.weightSum = 1f
                // Only the first fee row gets a top margin, separating it from the title; later
                // rows rely on the previous description's bottom margin.
                if (index == 0) {
                    layoutParams.setMargins(padding, padding, 0, 0)
                } else {
                    layoutParams.setMargins(padding, 0, 0, 0)
                }
                parentViewGroup.addView(linearLayout)


                // Add Label TextView
                val labelTextView = TextView(it)
                val labelLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                // With weightSum 1 on the row, the label takes 0.9 of the leftover width.
                labelLayoutParams.weight = 0.9f
                labelTextView.layoutParams = labelLayoutParams
                labelTextView.text = feeItem.label
                labelTextView.textSize = 16f

                labelTextView.setTextColor(ContextCompat.getColor(it, R.color.colorGrayDarker))
                linearLayout.addView(labelTextView)

                // Add Value TextView
                val valueTextView = TextView(context.get())
                val valueLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                valueLayoutParams.weight = 0.1f
                valueTextView.text = feeItem.fee
                valueTextView.textSize = 16f

                valueTextView.setTextColor(ContextCompat.getColor(it, R.color.colorGrayDarker))
                linearLayout.addView(valueTextView)

                // Add tip option toggles, or an editable amount when there are none
                if (feeItem.tipOptions == null || feeItem.tipOptions.isEmpty()) {
                    setUpGratuityEditView(context, padding, feeItem, parentViewGroup, listener)
                } else {
                    setUpGratuityToggleView(context, feeItem, padding, parentViewGroup, listener)
                }

                // Add Description
                val descriptionTextView = TextView(it)
                val descriptionLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                descriptionTextView.layoutParams = descriptionLayoutParams
                descriptionTextView.text = feeItem.description
                descriptionTextView.textSize = 12f
                parentViewGroup.addView(descriptionTextView)
                // Every description except the last gets a bottom margin. With three fees, indices
                // 0 and 1 get padding below and index 2 gets none.
                if (index == gratuityFees.size - 1) {
                    descriptionLayoutParams.setMargins(padding, 0, 0, 0)
                } else {
                    descriptionLayoutParams.setMargins(padding, 0, 0, padding)
                }
            }
        }
        // After the first full build, rebuilt toggle groups start with no button checked.
        isInitialSetup = false
    }

    private fun setUpGratuityToggleView(
        context: WeakReference<Context>,
        feeItem: Fee,
        padding: Int,
        parentViewGroup: LinearLayout,
        listener: GratuityManagerListener
    ) {
        // Add MaterialButtonToggleGroup
        val context1 = context.get()!!
        val materialButtonToggleGroup = MaterialButtonToggleGroup(context1)
        // Maps each button id (the option's sequence) to its isText flag, so the checked listener
        // can tell a dialog option from a preset one.
        val toggleGroupTextHashMap = HashMap<Int, Boolean>()
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        materialButtonToggleGroup.layoutParams = layoutParams
        // The fee identifier is stored as the group's tag.
        materialButtonToggleGroup.tag = feeItem.identifier
        materialButtonToggleGroup.setPadding(padding, padding, padding, 0)
        // Single selection with selection required means that once a button is checked, tapping it
        // again does not clear it; only choosing another button moves the selection.
        materialButtonToggleGroup.isSingleSelection = true
        materialButtonToggleGroup.isSelectionRequired = true

        for (i in feeItem.tipOptions.indices) {
            val feeOption = feeItem.tipOptions[i]
            toggleGroupTextHashMap[feeOption.sequence] = feeOption.isText
            // Each button is themed through a wrapper context so that the toggle style applies,
            // with defStyleAttr 0 at construction.
            val btnContext = ContextThemeWrapper(
                context.get(),
                R.style.ToggleButtonGroupStyle
            )
            val materialButton = MaterialButton(btnContext, null, 0)
            materialButton.textAlignment = View.TEXT_ALIGNMENT_CENTER
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // Zero width with weight 1 splits the group's width equally; four options each get a
            // quarter.
            layoutParams.width = 0
            layoutParams.weight = 1f
            materialButton.layoutParams = layoutParams
            materialButton.textSize = 12f
            materialButton.text = feeOption.label
            // Only the first build pre-checks the default; this happens before the listener is
            // attached, so no callback fires for it.
            if (isInitialSetup) {
                if (feeOption.isDefault) {
                    materialButton.isChecked = true
                }
            }
            // The id doubles as the map key. Duplicate sequence values would collapse into one map
            // entry, and findViewById would return the first matching button.
            materialButton.id = feeOption.sequence
            materialButton.isAllCaps = false
            val dp2 = context.get()!!.resources.getDimensionPixelSize(R.dimen.dp_2)
            materialButton.setPadding(dp2, 0, dp2, 0)

            context.get()?.let {
                materialButton.backgroundTintList =
                    ContextCompat.getColorStateList(it, R.color.toggle_group_button_selector)
            }
            materialButtonToggleGroup.addView(materialButton)
        }

        // Called for both the newly checked button and the one losing its check, which is why the
        // else branch only shrinks text.
        materialButtonToggleGroup.addOnButtonCheckedListener { group, checkedId, isChecked ->
            val checkedButton = group.findViewById<MaterialButton>(checkedId)
            if (isChecked) {
                // A text-type option opens the amount dialog instead of reporting a preset
                // percent.
                if (toggleGroupTextHashMap[checkedId] == true) {
                    handleOnButtonCheckedListenerIsText(context, feeItem, listener)
                } else {
                    // A linear scan finds the option whose sequence equals the checked id. Since
                    // the ids were assigned from sequences, each button built here has a match; if
                    // sequences repeat, the last one wins.
                    var selectedFeeOption: FeeOption? = null
                    feeItem.tipOptions.forEach { feeOption ->
                        if (feeOption.sequence == checkedId) {
                            selectedFeeOption = feeOption
                        }
                    }
                    listener.onGratuityOptionSelected(
                        identifier = feeItem.identifier,
                        percent = selectedFeeOption!!.percent,
                        gratuityAmount = selectedFeeOption.value
                    )
                }
                // The checked button's text grows from 12 to 13 and is set back to 12 when it is
                // unchecked.
                checkedButton?.textSize = 13f
                materialButtonToggleGroup.isSingleSelection = true
            } else {
                checkedButton?.textSize = 12f
            }
        }

        parentViewGroup.addView(materialButtonToggleGroup)
    }

    /**
     * Shows the current fee text beside an edit icon; tapping the icon opens the same dialog as a
     * text-type toggle.
     */
    @SuppressLint("SetTextI18n")
    private fun setUpGratuityEditView(
        context: WeakReference<Context>,
        padding: Int,
        feeItem: Fee,
        parentViewGroup: LinearLayout,
        listener: GratuityManagerListener
    ) {
        val linearLayout = LinearLayout(context.get())
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        linearLayout.layoutParams = layoutParams
        linearLayout.orientation = LinearLayout.HORIZONTAL
        linearLayout.weightSum = 1f

        val valueTextView = TextView(context.get())
        val tipAmountLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // The amount text takes 0.9 of the row and the icon takes the 0.1 share.
        tipAmountLayoutParams.weight = 0.9f
        tipAmountLayoutParams.setMargins(padding)
        valueTextView.layoutParams = tipAmountLayoutParams
        valueTextView.textSize = 16f
        valueTextView.text = feeItem.fee
        linearLayout.addView(valueTextView)

        val imageView = ImageView(context.get())
        val linearLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        linearLayoutParams.gravity = Gravity.CENTER_VERTICAL
        linearLayoutParams.weight = 0.1f
        imageView.layoutParams = linearLayoutParams
        imageView.isClickable = true
        imageView.contentDescription = context.get()!!.resources.getString(R.string.img_desc_instructions)
        imageView.setPadding(padding)
        imageView.setImageDrawable(
            ResourcesCompat.getDrawable(
                context.get()!!.resources,
                R.mipmap.fp_icon_edit,
                null
            )
        )

        imageView.setOnClickListener {
            handleOnButtonCheckedListenerIsText(context, feeItem, listener)
        }

        linearLayout.addView(imageView)

        parentViewGroup.addView(linearLayout)
    }

    private fun handleOnButtonCheckedListenerIsText(
        context: WeakReference<Context>,
        feeItem: Fee,
        listener: GratuityManagerListener
    ) {
        val inflater = LayoutInflater.from(context.get())

        // Inflated without a root; the dialog builder supplies the parent when setView is used.
        val view = inflater.inflate(R.layout.dialog_gratuity, null)

        val builder = context.get()?.let {
            MaterialAlertDialogBuilder(it)
        }
        //set view in alertDialog builder
        builder?.setView(view)

        // The dialog layout must contain views with ids title and gratuity, or these !! calls
        // throw.
        val titleTextView = view.findViewById<TextView>(R.id.title)!!
        titleTextView.setBackgroundColor(Theme.grayDarkerColor)
        titleTextView.text = feeItem.label

        val feeEt = view.findViewById<EditText>(R.id.gratuity)!!
        feeEt.setText(feeItem.fee)
        // Puts the cursor at the end of the prefilled fee so the user can edit from there.
        feeEt.setSelection(feeEt.text.length)

        // A non-cancelable dialog can only be closed through its buttons, so a back press does not
        // dismiss it.
        builder?.setCancelable(false)?.setPositiveButton(
            context.get()!!.resources.getString(R.string.txt_btn_save)
        ) { _, _ ->
            val fee = feeEt.text.toString()
            // The amount is parsed first with the currency-aware helper, using the configured
            // currency code; a 0.0 result triggers the plain-number fallback below.
            var gratuityAmount =
                DataHelper.currencyToDouble(
                    DataHelper.getCurrencyCode(Preferences.getCurrencyConfig(context.get())),
                    fee
                )
            if (gratuityAmount == 0.0) {
                try {
                    gratuityAmount = fee.toDouble()
                } catch (exception: NumberFormatException) {
                    // The error alert appears only when the text was changed; unchanged
                    // unparseable text closes the dialog without any callback.
                    if (feeItem.fee != fee) {
                        context.get()?.let {
                            val alertDialog = MaterialAlertDialogBuilder(it).create()
                            alertDialog.setTitle(it.resources.getString(R.string.txt_gratuity_error))
                            alertDialog.setButton(
                                AlertDialog.BUTTON_NEUTRAL,
                                it.resources.getString(R.string.ok)
                            ) { dialog, _ ->
                                dialog.dismiss()
                            }
                            alertDialog.show()
                        }
                    }
                    // Returning skips the listener, and the dialog still closes after its button
                    // click.
                    return@setPositiveButton
                } catch (exception: Exception) {
                    exception.printStackTrace()
                    return@setPositiveButton
                }
            }
            // Typed amounts always report percent 0.0 together with the parsed amount.
            listener.onGratuityOptionSelected(
                identifier = feeItem.identifier,
                percent = 0.0,
                gratuityAmount = gratuityAmount!!
            )
        }?.setNegativeButton(
            context.get()!!.resources.getString(R.string.cancel)
        ) { dialog, _ ->
            dialog.cancel()
            // The keyboard is hidden only on cancel; saving leaves the soft input mode as it is.
            hideSoftKeyboard(context)
        }
        val dialog = builder?.create()
        // Button colors are set on show because getButton only returns the buttons once the dialog
        // has been built and displayed.
        dialog?.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(Theme.primaryColor)
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(Theme.primaryColor)
        }

        // When the amount field gains focus, the dialog window is told to keep the soft keyboard
        // visible.
        feeEt.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                dialog?.window!!.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                )
            }
        }

        dialog?.show()
    }

    /**
     * Acts only when the referenced context is an Activity, changing that activity's window rather
     * than the dialog's; any other context, or a collected one, does nothing.
     */
    @Suppress("SameParameterValue")
    private fun hideSoftKeyboard(context: WeakReference<Context>) {
        val currentFocus = if (context.get() is Activity) {
            context.get() as Activity
        } else {
            null
        }
        currentFocus?.let {
            val inputManager =
                currentFocus.window
            inputManager?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
    }
}
