/*
 * Stand-in for Google Pay's com.google.android.gms.wallet.AutoResolveHelper (not served): when the task completes
 * it delivers the answer to the activity's onActivityResult with the request code, RESULT_ERROR and the failure's
 * status when it failed.
 */
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;
    private static final String STATUS_CODE = "com.google.android.gms.common.api.AutoResolveHelper.status_code";
    private static final String STATUS_MESSAGE = "com.google.android.gms.common.api.AutoResolveHelper.status_message";

    private AutoResolveHelper() {
    }

    public static void resolveTask(Task<PaymentData> task, Activity activity, int requestCode) {
        task.addOnCompleteListener(t -> {
            Intent data = new Intent();
            int result;
            if (t.isSuccessful()) {
                result = Activity.RESULT_OK;
                data.putExtra(PaymentData.EXTRA, t.getResult().toJson());
            } else {
                // Every failure is reported as RESULT_ERROR with its status, whereas Google Pay's
                // helper starts the resolution when the exception is a ResolvableApiException.
                result = RESULT_ERROR;
                Exception e = t.getException();
                int code = e instanceof ApiException ? ((ApiException) e).getStatusCode() : CommonStatusCodes.INTERNAL_ERROR;
                data.putExtra(STATUS_CODE, code);
                data.putExtra(STATUS_MESSAGE, e == null ? null : e.getMessage());
            }
            new Handler(Looper.getMainLooper()).post(() -> deliver(activity, requestCode, result, data));
        });
    }

    public static Status getStatusFromIntent(Intent data) {
        if (data == null || !data.hasExtra(STATUS_CODE)) return null;
        return new Status(data.getIntExtra(STATUS_CODE, CommonStatusCodes.INTERNAL_ERROR), data.getStringExtra(STATUS_MESSAGE));
    }

    private static void deliver(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            m.setAccessible(true);
            m.invoke(activity, requestCode, resultCode, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
