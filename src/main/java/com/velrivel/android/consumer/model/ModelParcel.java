package com.velrivel.android.consumer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.lang.reflect.Array;

/**
 * Parcels a Gson model as its JSON text, so every field (the raw json objects included) survives
 * an Intent or Bundle round trip without a hand-kept field order.
 */
public final class ModelParcel {
    /**
     * One shared instance. Gson instances are thread-safe.
     */
    private static final Gson GSON = new Gson();

    private ModelParcel() {
    }

    public static void write(Parcel dest, Object model) {
        // Writes exactly one string. createFromParcel reads exactly one back, so both sides must
        // stay in step.
        dest.writeString(GSON.toJson(model));
    }

    public static <T> Parcelable.Creator<T> creator(final Class<T> type) {
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel in) {
                // The class must be Gson-readable: fields return by their serialized names, and
                // transient fields are lost.
                return GSON.fromJson(in.readString(), type);
            }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(int size) {
                // Created by reflection, because Java cannot allocate a new T[] directly.
                return (T[]) Array.newInstance(type, size);
            }
        };
    }
}
