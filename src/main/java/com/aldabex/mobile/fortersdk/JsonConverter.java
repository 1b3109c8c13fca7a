package com.aldabex.mobile.fortersdk;

public final class JsonConverter {

    private JsonConverter() {
    }

    /** Produces a value; may throw. */
    public interface ValueConverter<T> {
        T get() throws Exception;
    }

    /** The converter's value, or fallback when it throws. */
    public static <T> T convert(ValueConverter<T> converter, T fallback) {
        try {
            return converter.get();
        } catch (Throwable t) {
            return fallback;
        }
    }
}
