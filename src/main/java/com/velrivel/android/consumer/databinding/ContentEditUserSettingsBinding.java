/*
 * Binds the views of the content_edit_user_settings layout, whose root is a ScrollView, to typed
 * final fields so callers reach each input, label, container and the save button without looking
 * them up. Both inflate overloads inflate the layout and hand its root to bind. bind looks up
 * every required child by id in a fixed order, stops at the first one that is absent, and
 * otherwise passes all of them to the private constructor. Because the constructor is reached only
 * through bind, an instance exists only when every looked-up view was found; a missing view ends
 * in a NullPointerException naming its resource.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Holds references only and keeps no listeners or state of its own, so reading or writing a field
 * acts directly on the live view. An instance holds the exact view objects found during bind, so
 * it is tied to the one inflated hierarchy it was built from.
 */
public final class ContentEditUserSettingsBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. It is the object cast to ScrollView in bind, so it
   * is the very view passed to bind rather than a lookup result.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Like every public field here, never null on a built instance: bind throws before reaching the
   * constructor whenever a lookup yields null, so callers need no null checks.
   */
  @NonNull
  public final TextInputEditText address1;

  @NonNull
  public final TextInputEditText address2;

  @NonNull
  public final TextInputEditText alternateId;

  @NonNull
  public final MaterialCardView cardNotificationPermission;

  @NonNull
  public final TextInputEditText city;

  /**
   * Bound as a plain TextView, unlike the editable fields, as are mailingListEditCopy, state and
   * stateCode; methods specific to TextInputEditText are not available on it without a cast.
   */
  @NonNull
  public final TextView customAttr;

  @NonNull
  public final TextInputEditText dateOfBirth;

  @NonNull
  public final TextInputEditText email;

  @NonNull
  public final TextInputEditText firstName;

  /**
   * The TextInputLayout fields are looked up by their own ids, separately from the
   * TextInputEditText fields, so the layout must give both kinds of view an id for bind to
   * succeed.
   */
  @NonNull
  public final TextInputLayout inputLayoutAddress1;

  @NonNull
  public final TextInputLayout inputLayoutAddress2;

  @NonNull
  public final TextInputLayout inputLayoutAlternateId;

  @NonNull
  public final TextInputLayout inputLayoutCity;

  @NonNull
  public final TextInputLayout inputLayoutDateOfBirth;

  @NonNull
  public final TextInputLayout inputLayoutEmail;

  @NonNull
  public final TextInputLayout inputLayoutFirstName;

  @NonNull
  public final TextInputLayout inputLayoutLastName;

  @NonNull
  public final TextInputLayout inputLayoutMilitaryId;

  @NonNull
  public final TextInputLayout inputLayoutNewPassword;

  @NonNull
  public final TextInputLayout inputLayoutOldPassword;

  @NonNull
  public final TextInputLayout inputLayoutPhone;

  @NonNull
  public final TextInputLayout inputLayoutPhoneAltCountryCode;

  @NonNull
  public final TextInputLayout inputLayoutPhoneCountryCode;

  @NonNull
  public final TextInputLayout inputLayoutPhoneNumber;

  @NonNull
  public final TextInputLayout inputLayoutReEnterEmail;

  @NonNull
  public final TextInputLayout inputLayoutReEnterPassword;

  @NonNull
  public final TextInputLayout inputLayoutStoreCard;

  @NonNull
  public final TextInputLayout inputLayoutStoreCardPin;

  @NonNull
  public final TextInputLayout inputLayoutZip;

  @NonNull
  public final LinearLayout lAddress;

  @NonNull
  public final LinearLayout lPhoneAltNumber;

  @NonNull
  public final LinearLayout lPhoneNumber;

  @NonNull
  public final TextInputEditText lastName;

  @NonNull
  public final LinearLayout layoutMailingListEdit;

  @NonNull
  public final TextView mailingListEditCopy;

  @NonNull
  public final TextInputEditText militaryId;

  @NonNull
  public final TextInputEditText newPassword;

  @NonNull
  public final TextInputEditText oldPassword;

  @NonNull
  public final TextInputEditText phone;

  @NonNull
  public final TextInputEditText phoneAltCountryCode;

  @NonNull
  public final TextInputEditText phoneCountryCode;

  @NonNull
  public final TextInputEditText phoneNumber;

  @NonNull
  public final TextInputEditText reEnterEmail;

  @NonNull
  public final TextInputEditText reEnterPassword;

  @NonNull
  public final Button save;

  @NonNull
  public final TextView state;

  @NonNull
  public final TextView stateCode;

  @NonNull
  public final TextInputEditText storeCard;

  @NonNull
  public final TextInputEditText storeCardPin;

  @NonNull
  public final TextInputEditText zip;

  /**
   * Private, so bind is the only path that creates an instance. It performs no checks itself and
   * relies on bind having already verified that every argument is non-null.
   */
  private ContentEditUserSettingsBinding(@NonNull ScrollView rootView,
      @NonNull TextInputEditText address1, @NonNull TextInputEditText address2,
      @NonNull TextInputEditText alternateId, @NonNull MaterialCardView cardNotificationPermission,
      @NonNull TextInputEditText city, @NonNull TextView customAttr,
      @NonNull TextInputEditText dateOfBirth, @NonNull TextInputEditText email,
      @NonNull TextInputEditText firstName, @NonNull TextInputLayout inputLayoutAddress1,
      @NonNull TextInputLayout inputLayoutAddress2, @NonNull TextInputLayout inputLayoutAlternateId,
      @NonNull TextInputLayout inputLayoutCity, @NonNull TextInputLayout inputLayoutDateOfBirth,
      @NonNull TextInputLayout inputLayoutEmail, @NonNull TextInputLayout inputLayoutFirstName,
      @NonNull TextInputLayout inputLayoutLastName, @NonNull TextInputLayout inputLayoutMilitaryId,
      @NonNull TextInputLayout inputLayoutNewPassword, @NonNull TextInputLayout inputLayoutOldPassword,
      @NonNull TextInputLayout inputLayoutPhone,
      @NonNull TextInputLayout inputLayoutPhoneAltCountryCode,
      @NonNull TextInputLayout inputLayoutPhoneCountryCode,
      @NonNull TextInputLayout inputLayoutPhoneNumber,
      @NonNull TextInputLayout inputLayoutReEnterEmail,
      @NonNull TextInputLayout inputLayoutReEnterPassword,
      @NonNull TextInputLayout inputLayoutStoreCard,
      @NonNull TextInputLayout inputLayoutStoreCardPin, @NonNull TextInputLayout inputLayoutZip,
      @NonNull LinearLayout lAddress, @NonNull LinearLayout lPhoneAltNumber,
      @NonNull LinearLayout lPhoneNumber, @NonNull TextInputEditText lastName,
      @NonNull LinearLayout layoutMailingListEdit, @NonNull TextView mailingListEditCopy,
      @NonNull TextInputEditText militaryId, @NonNull TextInputEditText newPassword,
      @NonNull TextInputEditText oldPassword, @NonNull TextInputEditText phone,
      @NonNull TextInputEditText phoneAltCountryCode, @NonNull TextInputEditText phoneCountryCode,
      @NonNull TextInputEditText phoneNumber, @NonNull TextInputEditText reEnterEmail,
      @NonNull TextInputEditText reEnterPassword, @NonNull Button save, @NonNull TextView state,
      @NonNull TextView stateCode, @NonNull TextInputEditText storeCard,
      @NonNull TextInputEditText storeCardPin, @NonNull TextInputEditText zip) {
    // Plain field copies with no validation. Many neighbouring parameters share a type, so a call
    // whose argument order differs from the parameter order still compiles. For example, swapping
    // address1 and address2 in bind's call would bind each field to the other view with no error,
    // so any edit must keep both lists aligned.
    this.rootView = rootView;
    this.address1 = address1;
    this.address2 = address2;
    this.alternateId = alternateId;
    this.cardNotificationPermission = cardNotificationPermission;
    this.city = city;
    this.customAttr = customAttr;
    this.dateOfBirth = dateOfBirth;
    this.email = email;
    this.firstName = firstName;
    this.inputLayoutAddress1 = inputLayoutAddress1;
    this.inputLayoutAddress2 = inputLayoutAddress2;
    this.inputLayoutAlternateId = inputLayoutAlternateId;
    this.inputLayoutCity = inputLayoutCity;
    this.inputLayoutDateOfBirth = inputLayoutDateOfBirth;
    this.inputLayoutEmail = inputLayoutEmail;
    this.inputLayoutFirstName = inputLayoutFirstName;
    this.inputLayoutLastName = inputLayoutLastName;
    this.inputLayoutMilitaryId = inputLayoutMilitaryId;
    this.inputLayoutNewPassword = inputLayoutNewPassword;
    this.inputLayoutOldPassword = inputLayoutOldPassword;
    this.inputLayoutPhone = inputLayoutPhone;
    this.inputLayoutPhoneAltCountryCode = inputLayoutPhoneAltCountryCode;
    this.inputLayoutPhoneCountryCode = inputLayoutPhoneCountryCode;
    this.inputLayoutPhoneNumber = inputLayoutPhoneNumber;
    this.inputLayoutReEnterEmail = inputLayoutReEnterEmail;
    this.inputLayoutReEnterPassword = inputLayoutReEnterPassword;
    this.inputLayoutStoreCard = inputLayoutStoreCard;
    this.inputLayoutStoreCardPin = inputLayoutStoreCardPin;
    this.inputLayoutZip = inputLayoutZip;
    this.lAddress = lAddress;
    this.lPhoneAltNumber = lPhoneAltNumber;
    this.lPhoneNumber = lPhoneNumber;
    this.lastName = lastName;
    this.layoutMailingListEdit = layoutMailingListEdit;
    this.mailingListEditCopy = mailingListEditCopy;
    this.militaryId = militaryId;
    this.newPassword = newPassword;
    this.oldPassword = oldPassword;
    this.phone = phone;
    this.phoneAltCountryCode = phoneAltCountryCode;
    this.phoneCountryCode = phoneCountryCode;
    this.phoneNumber = phoneNumber;
    this.reEnterEmail = reEnterEmail;
    this.reEnterPassword = reEnterPassword;
    this.save = save;
    this.state = state;
    this.stateCode = stateCode;
    this.storeCard = storeCard;
    this.storeCardPin = storeCardPin;
    this.zip = zip;
  }

  /**
   * Returns the same root view that was given to bind, with the ScrollView type narrowing
   * ViewBinding's View return; the value never changes for an instance.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the inflater has no parent to build layout
   * params for the root, and the caller adds the root to a hierarchy itself.
   */
  @NonNull
  public static ContentEditUserSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and binds it. parent may be null only when attachToParent is false, since
   * attaching calls addView on it. Passing a parent without attaching still lets the inflater
   * build layout params for the root from that parent.
   */
  @NonNull
  public static ContentEditUserSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot fixed at false even when attaching is requested, so the inflater
    // returns the layout's own root rather than the parent. bind needs that ScrollView root, and
    // attaching is done on the next lines instead.
    View root = inflater.inflate(R.layout.content_edit_user_settings, parent, false);
    // Attaching happens before bind, so if bind throws for a missing view, the root has already
    // been added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Every path through inflate ends in bind, so both overloads share its checks and its
    // exceptions.
    return bind(root);
  }

  /**
   * Builds a binding over an existing hierarchy, such as one inflated elsewhere. rootView must be
   * a ScrollView with every required id beneath it. Each view is looked up once, and the result
   * holds those exact objects. Nothing is cached, so calling bind twice on one root yields two
   * instances that point at the same views.
   */
  @NonNull
  public static ContentEditUserSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block lets any failed lookup skip the constructor call and jump to the error
    // code below with a single break, without nesting the checks. id is declared before the block
    // so it still holds the id of the failing lookup after control leaves it.
    missingId: {
      // Lookups run in this fixed order, and each one sets id first. For example, if address_1 is
      // found but address_2 is not, id holds R.id.address_2 when the break runs, so the message
      // names that resource and no later view is looked up.
      id = R.id.address_1;
      // The lookup's result type comes from the variable it is assigned to. A view with this id
      // but of an unrelated class makes the assignment throw ClassCastException instead of the
      // missing-view error, while null means no view with this id exists under rootView.
      TextInputEditText address1 = ViewBindings.findChildViewById(rootView, id);
      if (address1 == null) {
        break missingId;
      }

      id = R.id.address_2;
      TextInputEditText address2 = ViewBindings.findChildViewById(rootView, id);
      if (address2 == null) {
        break missingId;
      }

      id = R.id.alternate_id;
      TextInputEditText alternateId = ViewBindings.findChildViewById(rootView, id);
      if (alternateId == null) {
        break missingId;
      }

      id = R.id.card_notification_permission;
      // A card view rather than a text field; the same typing rule applies, so the view found must
      // be a MaterialCardView or a subclass of it.
      MaterialCardView cardNotificationPermission = ViewBindings.findChildViewById(rootView, id);
      if (cardNotificationPermission == null) {
        break missingId;
      }

      id = R.id.city;
      TextInputEditText city = ViewBindings.findChildViewById(rootView, id);
      if (city == null) {
        break missingId;
      }

      id = R.id.custom_attr;
      TextView customAttr = ViewBindings.findChildViewById(rootView, id);
      if (customAttr == null) {
        break missingId;
      }

      id = R.id.date_of_birth;
      TextInputEditText dateOfBirth = ViewBindings.findChildViewById(rootView, id);
      if (dateOfBirth == null) {
        break missingId;
      }

      id = R.id.email;
      TextInputEditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.first_name;
      TextInputEditText firstName = ViewBindings.findChildViewById(rootView, id);
      if (firstName == null) {
        break missingId;
      }

      // From here the TextInputLayout wrappers are checked. Their order decides only which missing
      // id is reported first, not whether bind succeeds.
      id = R.id.input_layout_address_1;
      TextInputLayout inputLayoutAddress1 = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutAddress1 == null) {
        break missingId;
      }

      id = R.id.input_layout_address_2;
      TextInputLayout inputLayoutAddress2 = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutAddress2 == null) {
        break missingId;
      }

      id = R.id.input_layout_alternate_id;
      TextInputLayout inputLayoutAlternateId = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutAlternateId == null) {
        break missingId;
      }

      id = R.id.input_layout_city;
      TextInputLayout inputLayoutCity = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutCity == null) {
        break missingId;
      }

      id = R.id.input_layout_date_of_birth;
      TextInputLayout inputLayoutDateOfBirth = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutDateOfBirth == null) {
        break missingId;
      }

      id = R.id.input_layout_email;
      TextInputLayout inputLayoutEmail = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutEmail == null) {
        break missingId;
      }

      id = R.id.input_layout_first_name;
      TextInputLayout inputLayoutFirstName = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutFirstName == null) {
        break missingId;
      }

      id = R.id.input_layout_last_name;
      TextInputLayout inputLayoutLastName = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutLastName == null) {
        break missingId;
      }

      id = R.id.input_layout_military_id;
      TextInputLayout inputLayoutMilitaryId = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutMilitaryId == null) {
        break missingId;
      }

      id = R.id.input_layout_new_password;
      TextInputLayout inputLayoutNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutNewPassword == null) {
        break missingId;
      }

      id = R.id.input_layout_old_password;
      TextInputLayout inputLayoutOldPassword = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutOldPassword == null) {
        break missingId;
      }

      id = R.id.input_layout_phone;
      TextInputLayout inputLayoutPhone = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutPhone == null) {
        break missingId;
      }

      id = R.id.input_layout_phone_alt_country_code;
      TextInputLayout inputLayoutPhoneAltCountryCode = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutPhoneAltCountryCode == null) {
        break missingId;
      }

      id = R.id.input_layout_phone_country_code;
      TextInputLayout inputLayoutPhoneCountryCode = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutPhoneCountryCode == null) {
        break missingId;
      }

      id = R.id.input_layout_phone_number;
      TextInputLayout inputLayoutPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutPhoneNumber == null) {
        break missingId;
      }

      id = R.id.input_layout_re_enter_email;
      TextInputLayout inputLayoutReEnterEmail = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutReEnterEmail == null) {
        break missingId;
      }

      id = R.id.input_layout_re_enter_password;
      TextInputLayout inputLayoutReEnterPassword = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutReEnterPassword == null) {
        break missingId;
      }

      id = R.id.input_layout_store_card;
      TextInputLayout inputLayoutStoreCard = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutStoreCard == null) {
        break missingId;
      }

      id = R.id.input_layout_store_card_pin;
      TextInputLayout inputLayoutStoreCardPin = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutStoreCardPin == null) {
        break missingId;
      }

      id = R.id.input_layout_zip;
      TextInputLayout inputLayoutZip = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutZip == null) {
        break missingId;
      }

      // The LinearLayout container lookups follow. Each is checked like the fields, so a layout
      // variant without this container fails bind even when every text field is present.
      id = R.id.l_address;
      LinearLayout lAddress = ViewBindings.findChildViewById(rootView, id);
      if (lAddress == null) {
        break missingId;
      }

      id = R.id.l_phone_alt_number;
      LinearLayout lPhoneAltNumber = ViewBindings.findChildViewById(rootView, id);
      if (lPhoneAltNumber == null) {
        break missingId;
      }

      id = R.id.l_phone_number;
      LinearLayout lPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (lPhoneNumber == null) {
        break missingId;
      }

      id = R.id.last_name;
      TextInputEditText lastName = ViewBindings.findChildViewById(rootView, id);
      if (lastName == null) {
        break missingId;
      }

      id = R.id.layout_mailing_list_edit;
      LinearLayout layoutMailingListEdit = ViewBindings.findChildViewById(rootView, id);
      if (layoutMailingListEdit == null) {
        break missingId;
      }

      id = R.id.mailing_list_edit_copy;
      TextView mailingListEditCopy = ViewBindings.findChildViewById(rootView, id);
      if (mailingListEditCopy == null) {
        break missingId;
      }

      id = R.id.military_id;
      TextInputEditText militaryId = ViewBindings.findChildViewById(rootView, id);
      if (militaryId == null) {
        break missingId;
      }

      id = R.id.new_password;
      TextInputEditText newPassword = ViewBindings.findChildViewById(rootView, id);
      if (newPassword == null) {
        break missingId;
      }

      id = R.id.old_password;
      TextInputEditText oldPassword = ViewBindings.findChildViewById(rootView, id);
      if (oldPassword == null) {
        break missingId;
      }

      id = R.id.phone;
      TextInputEditText phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.phone_alt_country_code;
      TextInputEditText phoneAltCountryCode = ViewBindings.findChildViewById(rootView, id);
      if (phoneAltCountryCode == null) {
        break missingId;
      }

      id = R.id.phone_country_code;
      TextInputEditText phoneCountryCode = ViewBindings.findChildViewById(rootView, id);
      if (phoneCountryCode == null) {
        break missingId;
      }

      id = R.id.phone_number;
      TextInputEditText phoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumber == null) {
        break missingId;
      }

      id = R.id.re_enter_email;
      TextInputEditText reEnterEmail = ViewBindings.findChildViewById(rootView, id);
      if (reEnterEmail == null) {
        break missingId;
      }

      id = R.id.re_enter_password;
      TextInputEditText reEnterPassword = ViewBindings.findChildViewById(rootView, id);
      if (reEnterPassword == null) {
        break missingId;
      }

      // The save button is required like every other view. No view in this binding is optional, so
      // no lookup is allowed to return null.
      id = R.id.save;
      Button save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.state;
      TextView state = ViewBindings.findChildViewById(rootView, id);
      if (state == null) {
        break missingId;
      }

      id = R.id.state_code;
      TextView stateCode = ViewBindings.findChildViewById(rootView, id);
      if (stateCode == null) {
        break missingId;
      }

      id = R.id.store_card;
      TextInputEditText storeCard = ViewBindings.findChildViewById(rootView, id);
      if (storeCard == null) {
        break missingId;
      }

      id = R.id.store_card_pin;
      TextInputEditText storeCardPin = ViewBindings.findChildViewById(rootView, id);
      if (storeCardPin == null) {
        break missingId;
      }

      // This is the last lookup; reaching the return below means every check above passed.
      id = R.id.zip;
      TextInputEditText zip = ViewBindings.findChildViewById(rootView, id);
      if (zip == null) {
        break missingId;
      }

      // The cast is checked only at run time: a root of any other class throws ClassCastException
      // here, after all child lookups have succeeded, rather than the missing-view exception.
      return new ContentEditUserSettingsBinding((ScrollView) rootView, address1, address2,
          alternateId, cardNotificationPermission, city, customAttr, dateOfBirth, email, firstName,
          inputLayoutAddress1, inputLayoutAddress2, inputLayoutAlternateId, inputLayoutCity,
          inputLayoutDateOfBirth, inputLayoutEmail, inputLayoutFirstName, inputLayoutLastName,
          inputLayoutMilitaryId, inputLayoutNewPassword, inputLayoutOldPassword, inputLayoutPhone,
          inputLayoutPhoneAltCountryCode, inputLayoutPhoneCountryCode, inputLayoutPhoneNumber,
          inputLayoutReEnterEmail, inputLayoutReEnterPassword, inputLayoutStoreCard,
          inputLayoutStoreCardPin, inputLayoutZip, lAddress, lPhoneAltNumber, lPhoneNumber,
          lastName, layoutMailingListEdit, mailingListEditCopy, militaryId, newPassword,
          oldPassword, phone, phoneAltCountryCode, phoneCountryCode, phoneNumber, reEnterEmail,
          reEnterPassword, save, state, stateCode, storeCard, storeCardPin, zip);
    }
    // Reached only through a break, so id is the first id that was not found. getResourceName
    // turns it into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // No partial binding is returned: the caller receives this exception, and the views found so
    // far are discarded.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
