package com.velrivel.android.consumer.model.error;

import com.velrivel.android.consumer.helper.DataHelper;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * An API error, read from an error body such as
 * {"error": "unauthorized", "error_code": "invalid_credentials", "error_message": "...",
 * "code": "401", "message": "...", "resolution": {"message": "...", "url": "..."}}.
 * It is a Throwable so it can travel down an Rx error path. Gson cannot reach Throwable's own
 * fields on this JVM, so the class carries its own reader (used by every Gson, plain ones too).
 */
@JsonAdapter(ResponseError.Reader.class)
public class ResponseError extends RuntimeException {
    @SerializedName("error")
    private String error;
    @SerializedName("error_code")
    private String errorCode;
    @SerializedName("error_message")
    private String errorMessage;
    /**
     * code is kept as a string, so compare it with "401", not with the number 401.
     */
    @SerializedName("code")
    private String code;
    @SerializedName("message")
    private String message;
    @SerializedName("resolution")
    private Resolution resolution;
    /**
     * Gson leaves transient fields alone, and Reader does not set this one. It is only filled
     * through setBody.
     */
    private transient JSONObject body;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getCode() {
        return code;
    }

    /**
     * The body's "message", not a Throwable detail message.
     */
    @Override
    public String getMessage() {
        // This can be null when the body has no "message", so code that logs or shows the
        // Throwable message must allow for null.
        return message;
    }

    public Resolution getResolution() {
        return resolution;
    }

    /**
     * The whole error body as received.
     */
    public JSONObject getBody() {
        return body;
    }

    public void setBody(JSONObject body) {
        this.body = body;
    }

    /**
     * What the user can do about the error, for example update the app at url.
     */
    public static class Resolution {
        @SerializedName("message")
        private String message;
        @SerializedName("url")
        private String url;

        public String getMessage() {
            return message;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Fields are assigned directly, which works because Reader is nested in ResponseError. Each
     * key is read through DataHelper rather than Gson reflection, so a key that fails its check
     * leaves the field null.
     */
    static class Reader implements JsonDeserializer<ResponseError> {
        @Override
        public ResponseError deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A null or non-object body gives null, not an empty error. Callers must handle a null
            // result.
            if (json == null || !json.isJsonObject()) return null;
            JsonObject object = json.getAsJsonObject();
            // As with any RuntimeException, the stack trace is captured by this constructor. It
            // therefore points into parsing, not to where the request failed.
            ResponseError responseError = new ResponseError();
            responseError.error = DataHelper.validateObjectString(object, "error");
            responseError.errorCode = DataHelper.validateObjectString(object, "error_code");
            responseError.errorMessage = DataHelper.validateObjectString(object, "error_message");
            responseError.code = DataHelper.validateObjectString(object, "code");
            responseError.message = DataHelper.validateObjectString(object, "message");
            // resolution stays null unless the key holds a JSON object, so getResolution() can
            // return null.
            if (DataHelper.validateObjectObject(object, "resolution")) {
                JsonObject resolution = object.getAsJsonObject("resolution");
                responseError.resolution = new Resolution();
                responseError.resolution.message = DataHelper.validateObjectString(resolution, "message");
                responseError.resolution.url = DataHelper.validateObjectString(resolution, "url");
            }
            return responseError;
        }
    }
}
