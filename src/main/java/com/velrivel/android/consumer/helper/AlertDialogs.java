package com.velrivel.android.consumer.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.VelrivelApplication;
import com.velrivel.android.consumer.model.error.ResponseError;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * The app's message dialogs, toasts and snackbars, and the mapping of any request failure to a ResponseError.
 */
public class AlertDialogs {

    public static AlertDialog.Builder simpleErrorDialog(Context context, String message) {
        return simpleErrorDialog(context, message, (dialog, which) -> dialog.dismiss());
    }

    public static AlertDialog.Builder simpleErrorDialog(Context context, String message, DialogInterface.OnClickListener positiveClick) {
        return new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok, positiveClick);
    }

    /** A dialog that the user must answer with the button the caller adds; null when the error has nothing to say. */
    public static AlertDialog.Builder withPositiveCallbackErrorDialog(Context context, ResponseError error) {
        String message = prepareMessage(error);
        if (DataHelper.isNullOrEmpty(message)) return null;
        return new AlertDialog.Builder(context).setMessage(message).setCancelable(false);
    }

    /** The word on the button that acts on an error code. */
    public static String buttonText(String errorCode) {
        Context context = VelrivelApplication.getAppContext();
        if ("sign_out_required".equals(errorCode)) return context.getString(R.string.sign_in);
        if ("app_no_internet_connection".equals(errorCode)) return context.getString(R.string.retry);
        if ("invalid_version".equals(errorCode)) return context.getString(R.string.update);
        return context.getString(R.string.ok);
    }

    /** The error's message, or the body's message when it has none. */
    public static String prepareMessage(ResponseError error) {
        if (error == null) return null;
        return !DataHelper.isNullOrEmpty(error.getErrorMessage()) ? error.getErrorMessage() : error.getMessage();
    }

    /** The error a failed request stands for: an API error body, no connection, or the failure's own message. */
    public static ResponseError throwableToResponseError(Throwable throwable) {
        if (throwable instanceof ResponseError) return (ResponseError) throwable;
        ResponseError error = null;
        if (throwable instanceof HttpException) {
            try {
                error = new Gson().fromJson(((HttpException) throwable).response().errorBody().string(), ResponseError.class);
            } catch (IOException | RuntimeException ignored) {
                // not an API error body: described below
            }
        }
        if (error == null) {
            error = new ResponseError();
            error.setErrorCode(throwable instanceof IOException ? "app_no_internet_connection" : "api_error");
            error.setErrorMessage(throwable instanceof IOException ? "No internet connectivity detected."
                    : throwable != null && throwable.getMessage() != null ? throwable.getMessage() : "Unknown error");
        }
        return error;
    }

    public static void showToast(Context context, String message) {
        if (context != null && !DataHelper.isNullOrEmpty(message)) Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showSnackbar(View view, String message) {
        if (view != null && !DataHelper.isNullOrEmpty(message)) Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }
}
