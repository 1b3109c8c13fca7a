package com.velrivel.android.consumer.helper;

import android.util.Base64;

import com.velrivel.android.consumer.model.error.ResponseError;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A helper class for creating authentication for Cybersource API.
 */
public class CybersourceManager {
    /**
     * Request path prefixed with "post" in the signed (request-target) line; callers pass one of
     * these as requestPath.
     */
    public static final String PAYMENTS_PATH = "/pts/v2/payments";
    public static final String PAYMENT_INSTRUMENTS_PATH = "/tms/v1/paymentinstruments";

    private JsonObject config;

    /**
     * Initialize the Cybersource Manager from
     * a config object
     * @param config - a config object
     */
    public CybersourceManager(JsonObject config) {
        this.config = config;
    }

    /**
     * Get the Cybersource host.  The config MUST have the host key otherwise
     * and empty string will be returned.
     * @return - The Cybersource URL Host
     */
    public String getHost() {
        return config != null && config.has("host") ? config.get("host").getAsString() : "";
    }

    /**
     * Get the Merchant ID.  The config MUST have the merchant_id key otherwise
     * and empty string will be returned.
     * @return - The Cybersource Merchant ID
     */
    public String getMerchantId() {
        return config != null && config.has("merchant_id") ? config.get("merchant_id").getAsString() : "";
    }

    /**
     * Get the Profile ID.  The config MUST have the profile_id key otherwise
     * and empty string will be returned.
     * @return - The Cybersource Profile ID
     */
    public String getProfileId() {
        return config != null && config.has("profile_id") ? config.get("profile_id").getAsString() : "";
    }

    /**
     * Get the Key ID.  The config MUST have the key_id key otherwise
     * and empty string will be returned.
     * @return - The Cybersource Key ID
     */
    public String getKeyId() {
        return config != null && config.has("key_id") ? config.get("key_id").getAsString() : "";
    }

    /**
     * Generate a SHA-256 digest of the request body.
     * @param body - the request body.
     * @return - the digest in safe format for headers
     * @throws NoSuchAlgorithmException
     */
    public String GenerateDigest(String body) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        messageDigest.update(body.getBytes(StandardCharsets.UTF_8));
        // Base64.DEFAULT inserts line breaks, so callers must strip "\n" before placing the value
        // in a header.
        return "SHA-256=" + Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);
    }

    /**
     * Generate a signature hash from parameters.
     * @param signingString - the string representing the string that will be held in the hash
     * @return - the Base64 HMAC signature
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     */
    public String GenerateSignatureHashFromParams(String signingString) throws InvalidKeyException, NoSuchAlgorithmException {
        // HMAC-SHA256 with the Base64-decoded shared key
        byte[] secretKeyBytes = Base64.decode(config.get("shared_key").getAsString().getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        // The key is the Base64-decoded shared_key value; a config without shared_key fails here
        // before any HMAC is made.
        SecretKeySpec key = new SecretKeySpec(secretKeyBytes, 0, secretKeyBytes.length, "HmacSHA256");
        Mac hmac = Mac.getInstance("HmacSHA256");
        hmac.init(key);
        // The signing string is encoded with the platform default charset, unlike the body digest,
        // which is always UTF-8.
        hmac.update(signingString.getBytes());
        byte[] digest = hmac.doFinal();
        return Base64.encodeToString(digest, Base64.DEFAULT);
    }

    /**
     * Build the HTTP request headers to Cybersource.
     * @param body - the body of the request
     * @param requestPath - the request api path (constants above)
     * @return - the map of HTTP headers
     */
    public HashMap<String, String> headers(String body, String requestPath) {
        // On a crypto exception the map comes back empty, so callers get no date, digest or
        // signature headers.
        HashMap<String, String> headers = new HashMap<>();

        try {
            Calendar calendar = Calendar.getInstance();
            // Locale.US and GMT keep day and month names in English and the zone as "GMT",
            // matching the HTTP date form, e.g. "Tue, 05 Mar 2024 14:02:11 GMT".
            SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            String currentDate = formatter.format(calendar.getTime());

            String digest = GenerateDigest(body).replace("\n", "");

            // Field order and lowercase names must match the headers list in the signature header
            // exactly, or the server computes a different HMAC.
            String signingString = String.format("host: %s\ndate: %s\n(request-target): %s\ndigest: %s\nv-c-merchant-id: %s", getHost(), currentDate, String.format("post %s", requestPath), digest, getMerchantId());
            String sig = GenerateSignatureHashFromParams(signingString).replace("\n", "");
            // The headers list names the signing string lines in the same order; change both
            // together.
            String signatureHeader = String.format("keyid=\"%s\", algorithm=\"HmacSHA256\", headers=\"host date (request-target) digest v-c-merchant-id\", signature=\"%s\"", getKeyId(), sig);

            // host and v-c-merchant-id are signed but not added to this map.
            headers.put("date", currentDate);
            headers.put("digest", digest);
            headers.put("signature", signatureHeader);

        } catch (InvalidKeyException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return headers;
    }

    /**
     * Parse a ResponseError from Cybersource to
     * build a custom user friendly error message.
     * @param e - the ResponseError Object
     * @param errorHeader - a message title intended to be displayed for the error.
     * @return - the parsed error
     */
    public String parseError(ResponseError e, String errorHeader) {
        // The result always starts with the header line; each extra detail goes on its own line.
        StringBuilder error = new StringBuilder(String.format("Error %s", errorHeader));
        // Check if error is not Null.
        if(!DataHelper.isNullOrEmpty(e.getError())) {
            error.append(String.format("\n%s", e.getError()));
        }
        // Parse Body JSON Object if exists.
        JSONObject body = e.getBody();
        // Only one branch adds body details: message first, then response.rmsg, then errors, else
        // the raw body.
        if(body != null) {
            JSONObject response = body.optJSONObject("response");
            JSONArray errors = body.optJSONArray("errors");
            // Check if body has message
            if(body.has("message")) {
                error.append(String.format("\n%s", body.optString("message")));
                JSONArray details = body.optJSONArray("details");
                if(details != null) {
                    JSONObject detail;
                    // The loop runs to length inclusive; optJSONObject returns null past the end,
                    // so the extra pass appends nothing.
                    for(int i=0; i<=details.length(); i++) {
                        detail = details.optJSONObject(i);
                        if(detail != null) {
                            error.append(String.format("\n%s", detail.toString()));
                        }
                    }
                }
            }
            // Check if body response has rmsg
            else if(response != null && response.has("rmsg")) {
                error.append(String.format("\n%s", response.optString("rmsg")));
            }
            // Check if body errors exists and then parse them.
            else if(errors != null) {
                JSONObject detail;
                for(int i=0; i<=errors.length(); i++) {
                    detail = errors.optJSONObject(i);
                    if(detail != null) {
                        error.append(String.format("\n%s", detail.optString("message")));
                        if(detail.has("details")) {
                            JSONArray details = detail.optJSONArray("details");
                            // A "details" key holding a non-array gives null here.
                            for(int x=0; details != null && x<=details.length(); x++) {
                                JSONObject temp = details.optJSONObject(x);
                                if(temp != null) {
                                    error.append(String.format("\n%s", temp.toString()));
                                }
                            }
                        }
                    }
                }
            }
            // Default Case
            else {
                error.append(String.format("\n%s", body.toString()));
            }
        }

        return error.toString();
    }
}
