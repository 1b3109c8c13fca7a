package com.velrivel.android.consumer.utils;

import android.content.Context;
import android.util.Patterns;
import android.widget.EditText;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.model.error.ResponseError;

/**
 * Checks on form fields, each telling the user what is wrong, and which API errors need an action from the user.
 */
public class Validation {

    /** Whether the field holds nothing but blanks. */
    public static boolean isEmpty(Context context, EditText field) {
        // A null field counts as empty. The context is not used here.
        return field == null || field.getText().toString().trim().isEmpty();
    }

    /** Whether the field is blank; if so the message is shown. */
    public static boolean isEmptyWithMsg(Context context, EditText field, String message) {
        if (!isEmpty(context, field)) return false;
        // Without a context no message is shown, but the field still reports empty.
        if (context != null) AlertDialogs.simpleErrorDialog(context, message).show();
        return true;
    }

    /** Whether the text is not an e-mail address; if so the user is told that the named field is not valid. */
    public static boolean isNotValidEmail(Context context, CharSequence email, String label) {
        // Null counts as not valid. Blanks around the address are ignored.
        if (email != null && Patterns.EMAIL_ADDRESS.matcher(email.toString().trim()).matches()) return false;
        if (context != null) AlertDialogs.simpleErrorDialog(context, label + " " + context.getString(R.string.is_not_valid)).show();
        return true;
    }

    /** Errors whose dialog button does something (sign in again, retry, update the app). */
    public static boolean showAlertWithAction(ResponseError error) {
        // A null error or a null error code means no action.
        String code = error == null ? null : error.getErrorCode();
        return "sign_out_required".equals(code) || "app_no_internet_connection".equals(code) || "invalid_version".equals(code);
    }
}
