package com.velrivel.android.consumer.utils;

import com.google.gson.JsonObject;
import com.velrivel.android.consumer.model.fulfillmenttypes.FulfillmentType;

import java.util.List;

/**
 * Callbacks shared by several screens; each is implemented by the caller that starts the step.
 */
public class Listeners {

    /** The answer of the shopper-intent step. */
    public interface CompleteListener {
        void onComplete(boolean done, boolean needsStoreLocation, boolean wantsLogin, JsonObject locationConfig,
                        String fulfillmentIdentifier, List<FulfillmentType> fulfillmentTypes);
    }

    /** A fragment asking its host to show another of its pages. */
    public interface OnFragmentInteractionListener {
        void changeFragment(int position);
    }
}
