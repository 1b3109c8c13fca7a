package com.velrivel.android.consumer;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.OnClick;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceReference;
import com.velrivel.android.consumer.fragments.checkout.SlotSelectorDialogFragment;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.fragments.BaggingTypesBottomFragment;
import com.velrivel.android.consumer.helper.fragments.CountriesBottomFragment;
import com.velrivel.android.consumer.helper.fragments.LocationsBottomFragment;
import com.velrivel.android.consumer.model.baggingtypes.BaggingType;
import com.velrivel.android.consumer.model.baggingtypes.BaggingTypes;
import com.velrivel.android.consumer.model.locations.Location;
import com.velrivel.android.consumer.model.locations.Locations;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.store.slot.StoreSlot;
import com.velrivel.android.consumer.model.tags.Tag;
import com.velrivel.android.consumer.utils.CustomDatePicker;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.JsonObject;
import com.alronex.fis.sdk.util.FisListener;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import rx.Subscription;

/**
 * Checkout screen: picks the fulfillment slot, bagging type, drop-off location, billing country,
 * card expiry, instructions, order notes and promo code, handing order and list updates to
 * checkoutService.
 */
public class CheckoutActivity extends BaseActivity implements ViewTheme, FisListener {
    @BindView(R.id.rootView) ScrollView rootView;
    @BindView(R.id.instructions) TextView instructions;
    @BindView(R.id.slots) AppCompatTextView slots;
    @BindView(R.id.warnings) LinearLayout warnings;
    @BindView(R.id.order_warnings) LinearLayout order_warnings;
    @BindView(R.id.bagging_type) TextView baggingTypesSelect;
    @BindView(R.id.month) TextView month;
    @BindView(R.id.year) TextView year;
    @BindView(R.id.selectSlotLayout) LinearLayout selectSlotLayout;
    @BindView(R.id.cc_zipcode) EditText cc_zipcode;
    @BindView(R.id.order_notes) TextView order_notes;
    @BindView(R.id.country_type) TextView country_type;
    @BindView(R.id.promo_code) EditText promoCode;
    @BindView(R.id.l_reward_redemption) LinearLayout l_reward_redemption;
    @BindView(R.id.drop_off_location) TextView drop_off_location;

    private Subscription subscriptionCall;
    private Map<String, String> countrymap = new TreeMap<>();
    private ArrayList<String> countrynameslist = new ArrayList<>();
    private String billing_country_code, storeId;
    private Locations locations;
    private Location location;
    private ShoppingList currentList;
    private CheckoutService checkoutService;
    private String lastFulfillmentNote;
    private BaggingTypes baggingTypes;
    private BaggingType baggingType;
    private String isProductShowcaseFragment = "";
    private String preferenceFulfillmentTypeId = "";
    private StoreSlot slotCheckoutBanner;
    private StoreSlot slotSavePayment;
    private ServiceProviderConfigurations checkoutOrderSettings;
    private StoreSlot slot;
    private StoreSlot selectedSlot;
    boolean showRewardsModal = false;
    private String isListDetailsActivity = "";

    @OnClick({R.id.slots, R.id.slot_container})
    public void slots() {
        checkoutService.getStoreSlots(slotsResponse -> {
            // A null response, a null item list and an empty item list all lead to the same error
            // dialog; a server reason, when present, replaces the default "no time slots" text.
            if (slotsResponse == null || slotsResponse.getItems() == null || slotsResponse.getItems().size() == 0) {
                String msg = getResources().getString(R.string.lbl_no_time_slots);
                if (slotsResponse != null) {
                    String msg_temp = DataHelper.getErrorReasonsMessages(slotsResponse.getJson());
                    if (!DataHelper.isNullOrEmpty(msg_temp)) {
                        msg = msg_temp;
                    }
                }
                // No dialog is shown once the activity is finishing, because the callback can
                // arrive after the user has left.
                if (!isFinishing()) AlertDialogs.simpleErrorDialog(this, msg).show();
            } else {
                String preferenceFulfillmentTypeId = checkoutService.getOrder().getFulfillmentTypeIdentifier();
                Tag preferenceFulfillmentType = null;
                if (checkoutService.fulfillmentTypes != null
                        && checkoutService.fulfillmentTypes.getItems() != null
                        && checkoutService.fulfillmentTypes.getItems().size() > 0) {

                    for (int i = 0; i < checkoutService.fulfillmentTypes.getItems().size(); i++) {
                        if (preferenceFulfillmentTypeId != null
                                && checkoutService.fulfillmentTypes.getItems().get(0) != null
                                && preferenceFulfillmentTypeId.equals(checkoutService.fulfillmentTypes.getItems().get(0).getIdentifier())) {
                            preferenceFulfillmentType = checkoutService.fulfillmentTypes.getItems().get(0);
                        }
                    }
                }

                String selected = "";
                // The previously chosen slot is matched by both date and label, and only the first
                // match is flagged, so the selector can open on it.
                if(selectedSlot != null && slotsResponse.getItems().size() >0) {
                    selected = selectedSlot.getDate();
                    for (StoreSlot slotsItem : slotsResponse.getItems()) {
                        if(slotsItem.getDate().equals(selectedSlot.getDate()) && slotsItem.getLabel().equals(selectedSlot.getLabel())){
                            slotsItem.setSelectedSlot(true);
                            break;
                        }
                    }
                }

                Bundle data = new Bundle();
                data.putString("store_id", storeId);
                data.putString("for_shopping_list_id", currentList != null ? currentList.getId() : "");
                data.putString("fulfillment_type_id", checkoutService.getOrder().getFulfillmentTypeId());
                data.putString("is_available", "true");
                data.putString("for_order_id", Preferences.getEditOrder(this).getId());
                // The slot list, the selected date, the fulfillment identifier and the request
                // data are handed to the selector; it calls back through setSlotSelection.
                SlotSelectorDialogFragment dialog = SlotSelectorDialogFragment.invoke(this, slotsResponse.getItems(), selected, preferenceFulfillmentTypeId , "",data);

                dialog.show(getSupportFragmentManager(), "SlotSelectorDialogFragment");
            }
        });
    }

    public void setSlotSelection(final StoreSlot slot) {
        selectedSlot=slot;
        String[] timeLabel = null;
        if (slot.getTimeLabel() != null)
            timeLabel = slot.getTimeLabel().split("-");

        String fulfillment_type_temp = checkoutService.getOrder().getFulfillmentTypeIdentifier();

        slots.setVisibility(View.VISIBLE);
        selectSlotLayout.setVisibility(View.GONE);

        if(showRewardsModal)
            l_reward_redemption.setVisibility(View.VISIBLE);

        // Create label for this only if the fulfillment_type_is "actual_pickup"
        if (fulfillment_type_temp.equals(getResources().getString(R.string.actual_pickup_identifier))
                && timeLabel != null && timeLabel.length > 1) {
            // Only the time-label substring inside the full slot label is replaced; the rest of
            // the label is left unchanged.
            String modified_label = DataHelper.getStoreSlotLabel(this, slot).replace(slot.getTimeLabel(), timeLabel[0] + " to " + timeLabel[1]);
            slots.setText(modified_label);
        } else {
            slots.setText(DataHelper.getStoreSlotLabel(this, slot));
        }

        slots.setTextColor(Theme.grayDarkerColor);
        // The slot is stored and its id written to the order before the list update, so the update
        // and the order creation below see the new slot.
        this.slot = slot;
        checkoutService.getOrder().setFulfillmentSlotId(slot.getId());

        if (this.slot == null)
            return;

        // Order of steps: update the list, refresh the summary, then create the order if needed,
        // and only then rebuild the warnings from the current list.
        checkoutService.updateList(shoppingList -> {
            checkoutService.updateSummaryViews();

            checkoutService.createOrderIfNeeded(order -> {
                // Warnings come from currentList; without a list there is nothing to show, and the
                // old warnings stay as they are.
                if (currentList == null) return;
                String[] warningStrings = currentList.getWarnings();
                // Both warning containers are cleared and hidden before refilling, so repeated
                // slot picks do not pile up duplicate rows.
                warnings.setVisibility(View.GONE);
                warnings.removeAllViews();
                order_warnings.setVisibility(View.GONE);
                order_warnings.removeAllViews();

                if (warningStrings != null && warningStrings.length > 0) {
                    for (String str : warningStrings) {
                        TextView textView = (TextView) getLayoutInflater().inflate(R.layout.warnings_text, null);
                        // Warnings that carry a deep link are underlined in full; the link text
                        // itself is dropped from the shown message in both branches.
                        if (!DataHelper.getWarningDeeplink(str).isEmpty()) {
                            // The inflated layout's own text is kept as a prefix, and each warning
                            // ends with a newline.
                            SpannableString content = new SpannableString(String.format("%s%s\n", textView.getText(), DataHelper.getWarningTextWithoutDeeplink(str)));
                            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                            textView.setText(content);
                        } else {
                            textView.setText(String.format("%s%s\n", textView.getText(), DataHelper.getWarningTextWithoutDeeplink(str)));
                        }
                        textView.setTextColor(getResources().getColor(R.color.colorWarning));
                        this.warnings.addView(textView);
                    }
                    this.warnings.setVisibility(View.VISIBLE);
                }
            });
        });
    }

    private void setSlotsSelectionFromCheckoutBanner(StoreSlot slot) {
        slots.setVisibility(View.VISIBLE);
        selectSlotLayout.setVisibility(View.GONE);
        selectedSlot= slot;
        if(showRewardsModal)
            l_reward_redemption.setVisibility(View.VISIBLE);
        if (checkoutService.fulfillmentTypes != null
                && checkoutService.fulfillmentTypes.getItems() != null
                && checkoutService.fulfillmentTypes.getItems().size() > 0) {

            for (int i = 0; i < checkoutService.fulfillmentTypes.getItems().size(); i++) {
                // Fulfillment types are matched by id against preferenceFulfillmentTypeId; the
                // label is set only when a type matches and the time label has a "-" range,
                // otherwise the old text stays.
                if (checkoutService.fulfillmentTypes.getItems().get(i).getId().equals(preferenceFulfillmentTypeId)) {
                    // set UI values
                    String[] timeLabel = null;
                    if (slot.getTimeLabel() != null)
                        timeLabel = slot.getTimeLabel().split("-");

                    if (timeLabel != null && timeLabel.length > 1) {
                        String modified_label = DataHelper.getStoreSlotLabel(this, slot).replace(slot.getTimeLabel(), timeLabel[0] + " to " + timeLabel[1]);
                        slots.setText(modified_label);
                    }
                }
            }
        }
    }

    private void setSlotsSelectionFromSavePayment(StoreSlot slot) {
        slots.setVisibility(View.VISIBLE);
        selectSlotLayout.setVisibility(View.GONE);
        selectedSlot = slot;
        if (showRewardsModal)
            l_reward_redemption.setVisibility(View.VISIBLE);
        if (checkoutService.fulfillmentTypes != null
                && checkoutService.fulfillmentTypes.getItems() != null
                && checkoutService.fulfillmentTypes.getItems().size() > 0) {
        for (int i = 0; i < checkoutService.fulfillmentTypes.getItems().size(); i++) {
            // The slot's own fulfillment type id decides whether the label is rewritten; with no
            // match, the label text is left unchanged.
            if (checkoutService.fulfillmentTypes.getItems().get(i).getId().equals(selectedSlot.getFulfillmentTypeId())) {
                // set UI values
                String[] timeLabel = null;
                if (slot.getTimeLabel() != null)
                    timeLabel = slot.getTimeLabel().split("-");

                if (timeLabel != null && timeLabel.length > 1) {
                    String modified_label = DataHelper.getStoreSlotLabel(this, slot).replace(slot.getTimeLabel(), timeLabel[0] + " to " + timeLabel[1]);
                    slots.setText(modified_label);
                }
            }
        }
         }
    }

    @OnClick(R.id.bagging_type)
    public void baggingTypes() {
        // The bottom sheet opens only when bagging types are loaded and not empty; otherwise an
        // error dialog is shown.
        if(baggingTypes != null && baggingTypes.getItems() != null && baggingTypes.getItems().size() > 0) {
            BaggingTypesBottomFragment baggingTypesBottomFragment = new BaggingTypesBottomFragment();
            BottomSheetDialogFragment bottomSheetDialogFragment = baggingTypesBottomFragment.newInstance(this, baggingTypes);
            bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
        } else {
            AlertDialogs.simpleErrorDialog(this, getResources().getString(R.string.err_unable_to_load_bag_types)).show();
        }
    }

    public void setBaggingType(BaggingType type) {
        baggingTypesSelect.setText(type.getName());
        baggingTypesSelect.setTextColor(Theme.grayDarkerColor);
        this.baggingType = type;
        // The chosen bagging type is also saved in preferences, so it outlasts this screen.
        Preferences.setBaggingType(this,type);
    }

    @OnClick(R.id.country)
    public void onClickCountryTypes() {
        CountriesBottomFragment countriesBottomFragment = new CountriesBottomFragment();
        BottomSheetDialogFragment bottomSheetDialogFragment = countriesBottomFragment.newInstance(this, countrynameslist);
        bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());

    }

    public void setCountry(String country) {
        country_type.setText(country);
        // The country code comes from countrymap keyed by display name; a name not in the map sets
        // billing_country_code to null.
        billing_country_code = countrymap.get(country);
    }

    @OnClick(R.id.instructions_container)
    public void addInstructions() {
        LayoutInflater li = LayoutInflater.from(this);
        View view = li.inflate(R.layout.dialog_note, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        TextView title = view.findViewById(R.id.title);
        title.setBackgroundColor(Theme.grayDarkerColor);
        title.setText(getResources().getString(R.string.lbl_instructions));
        EditText note_editText = view.findViewById(R.id.note);
        note_editText.setText(instructions.getText().toString());
        // A saved fulfillment note, when not empty, takes the place of the current instruction
        // text.
        if (!DataHelper.isNullOrEmpty(lastFulfillmentNote)) {
            note_editText.setText(lastFulfillmentNote);
        }
        // The hint comes from the first configuration item's config.instructions_placeholder_text;
        // every level is checked, so the default hint stays when any of them is missing.
        if ( checkoutOrderSettings != null && checkoutOrderSettings.getItems()!= null
                && !checkoutOrderSettings.getItems().isEmpty() && checkoutOrderSettings.getItems().get(0) != null && checkoutOrderSettings.getItems().get(0).getJson() != null) {
            JsonObject json = checkoutOrderSettings.getItems().get(0).getJson();
            if(json != null && json.has("config")){
                if( json.get("config") != null && json.getAsJsonObject("config").has("instructions_placeholder_text") ){
                    String instructionsPlaceholderText = json.getAsJsonObject("config").get("instructions_placeholder_text").getAsString();
                    // Use the configured placeholder as the hint,
                    // otherwise keep the default value
                    if (instructionsPlaceholderText != null){
                        note_editText.setHint(instructionsPlaceholderText);
                    }
                }
            }
        }

        // The cursor is moved to the end of the prefilled text, so typing adds to it instead of
        // inserting at the start.
        note_editText.setSelection(note_editText.getText().length());
        String currentFulfillmentIdentifier = checkoutService.order.getFulfillmentTypeIdentifier();
        if (!DataHelper.isNullOrEmpty(currentFulfillmentIdentifier) && checkoutService.fulfillmentTypes != null) {
            Tag currentFulfillment = checkoutService.fulfillmentTypes.findByIdentifier(currentFulfillmentIdentifier);
            JsonObject config = currentFulfillment.getConfig();
            // The length limit applies only when the current fulfillment type config has
            // fulfillment_note_max_length; e.g. a value of 250 stops input at 250 characters.
            if (config != null && config.has("fulfillment_note_max_length")) {
                int maxLen = config.get("fulfillment_note_max_length").getAsInt();
                note_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
            }
        }
        builder.setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.txt_btn_save), (di, i) -> {
                    if (instructions != null) {
                        instructions.setText(note_editText.getText().toString());
                        // Saved instructions are also written to preferences, so they are restored
                        // on a later visit.
                        Preferences.setCheckoutInstructions(this, instructions.getText().toString());
                        hideSoftKeyboard();
                        instructions.requestFocus();
                    }
                })

                .setNegativeButton(getResources().getString(R.string.cancel), (di, i) -> {
                    rootView.requestFocus();
                    di.cancel();
                    hideSoftKeyboard();
                });
        final AlertDialog dialog = builder.create();
        // The button colors are set in the show listener, because the dialog buttons exist only
        // once the dialog is shown.
        dialog.setOnShowListener(dialog1 -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Theme.primaryColor);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Theme.primaryColor);
        });
        // The keyboard is forced open when the note field gains focus; both save and cancel hide
        // it again.
        note_editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
        dialog.show();
    }

    @Override
    public void hideSoftKeyboard() {
        // Sets the window's soft-input mode instead of calling the input method manager directly.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @OnClick(R.id.drop_off_location_container)
    public void dropOffLocation() {
        hud.setLabel(getResources().getString(R.string.hud_getting_av_locations));
        hud.show();
        // The hud is dismissed in both the success and the error callback, so it never stays on
        // screen.
        subscriptionCall = VelrivelService.service(VelrivelServiceReference.getLocations(this, storeId), locationsResponse -> {
            Theme.hudDismiss(hud);
            String locationStr="";
            // The sheet title is prefixed with the fulfillment type config label only when every
            // part of that chain exists; otherwise it is empty.
            if (checkoutService.getOrder()!=null && checkoutService.getOrder().getFulfillmentType() != null  && checkoutService.getOrder().getFulfillmentType().getConfig()!=null
                    && checkoutService.getOrder().getFulfillmentType().getConfig().has("label")) {
                locationStr = checkoutService.getOrder().getFulfillmentType().getConfig().get("label").getAsString() +" "+getResources().getString(R.string.lbl_location);
            }
                LocationsBottomFragment locationsBottomFragment = new LocationsBottomFragment();
                BottomSheetDialogFragment bottomSheetDialogFragment = locationsBottomFragment.newInstance(this, locationsResponse,locationStr);
            bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());

        }, err -> {
            Theme.hudDismiss(hud);
            handleAlertDialog(err);
        });

    }

    public void setLocationSelection(Location location) {
        this.location = location;
        drop_off_location.setText(DataHelper.formatLocation(location));
        drop_off_location.setTextColor(Theme.grayDarkerColor);

        // The previous slot is cleared first, so a location change leaves no slot chosen unless
        // the showcase or list-details path supplies one below.
        slot = null;
        // A slot arriving from the product showcase banner is reapplied here; otherwise the
        // list-details slot is used; with neither, the user must pick a slot again.
        if (isProductShowcaseFragment.equals("ProductShowcaseFragment")) {
            slot = slotCheckoutBanner;
            setSlotsSelectionFromCheckoutBanner(slotCheckoutBanner);
        }else if (isListDetailsActivity.equals("ListDetailsActivity")) {
            slot = slotSavePayment;
            setSlotsSelectionFromSavePayment(slotSavePayment);
        }
        else {
            // With no preselected slot, the label is hidden and the "select slot" prompt is shown
            // instead.
            slots.setVisibility(View.GONE);
            selectSlotLayout.setVisibility(View.VISIBLE);
        }

    }

    @OnClick({R.id.select_month, R.id.select_year})
    public void setCardExpDate() {
        hideSoftKeyboard();
        CustomDatePicker datePicker = new CustomDatePicker();

        datePicker.setListener((view1, year_val, month_val, dayOfMonth) -> {
            // Month is zero-padded to two digits, e.g. 3 becomes "03".
            month.setText(String.format("%02d", month_val));
            year.setText(String.valueOf(year_val));
            // After the date is picked, focus moves to the zip code and the keyboard is shown for
            // it.
            cc_zipcode.requestFocus();
            ((InputMethodManager) CheckoutActivity.this.getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        });
        datePicker.show(getSupportFragmentManager(), "CustomDatePicker");


    }

    @OnClick(R.id.edit_order_notes)
    public void editOrderNotes() {
        LayoutInflater li = LayoutInflater.from(this);
        View view = li.inflate(R.layout.dialog_note, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        TextView title = view.findViewById(R.id.title);
        title.setBackgroundColor(Theme.grayDarkerColor);
        title.setText(getResources().getString(R.string.txt_order_notes));
        EditText note_editText = view.findViewById(R.id.note);
        // The dialog opens with the list's existing note, or empty when there is no list or no
        // note.
        note_editText.setText(currentList != null && !DataHelper.isNullOrEmpty(currentList.getNote()) ? currentList.getNote() : "");
        note_editText.setSelection(note_editText.getText().length());
        builder.setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.txt_btn_save), (di, i) -> {
                    order_notes.setText(note_editText.getText().toString());
                    addNoteCall(order_notes.getText().toString());
                    hideSoftKeyboard();
                    order_notes.requestFocus();
                })

                .setNegativeButton(getResources().getString(R.string.cancel), (di, i) -> {
                    di.cancel();
                    hideSoftKeyboard();
                });
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialog1 -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Theme.primaryColor);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Theme.primaryColor);
        });
        note_editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
        dialog.show();
    }

    private void addNoteCall(String notes_string) {
        if (currentList != null) {
            Map<String, Object> params = new Params<>(this);

            // An empty or null note is sent as "" so the server clears the note.
            params.put("note", DataHelper.isNullOrEmpty(notes_string) ? "" : notes_string);
            params.put("store_id", storeId);

            // On success the returned list replaces currentList and the note view is refreshed
            // from it; a null reply changes nothing.
            subscriptionCall = VelrivelService.service(VelrivelServiceLists.updateShoppingLists(this, params, currentList.getId()), updatedList -> {
                if (updatedList != null) {
                    currentList = updatedList;
                    setOrderNote();
                }
            }, e -> {
                // On error the view is reset from the last known list, undoing the optimistic text
                // set in the dialog.
                setOrderNote();
                handleAlertDialog(e);
            });
        } else if (!isFinishing()) {
            AlertDialogs.simpleErrorDialog(this, getResources().getString(R.string.err_list_items_empty)).show();
        }
    }

    private void setOrderNote() {
        if (currentList != null && !DataHelper.isNullOrEmpty(currentList.getNote())) {
            order_notes.setText(currentList.getNote());
        } else order_notes.setText("");
    }

    @OnClick(R.id.scan)
    public void getCardScanInfo() {
        Intent main = new Intent(this, CardScannerActivity.class);
        // Request code 2 identifies the card scanner result in the activity's result handler.
        startActivityForResult(main, 2);
    }

    @OnClick(R.id.submit)
    public void applyPromotion() {
        // Once the promotion is applied, the list is reloaded before the promotion and summary
        // views refresh, and the code field is cleared only after that.
        checkoutService.applyPromotion(promoCode.getText().toString(), () -> {
            checkoutService.updateList(list -> {
                checkoutService.updatePromotionViews();
                checkoutService.updateSummaryViews();
                promoCode.setText("");
            });
        });
    }

}
