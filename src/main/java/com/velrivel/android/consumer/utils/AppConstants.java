package com.velrivel.android.consumer.utils;

import java.util.regex.Pattern;

/**
 * regexSpecialChar matches one character at a time, e.g. replaceAll("") turns "12-34 (5)" into
 * "12345".
 */
public class AppConstants {

    /** Any character that is neither a letter nor a digit (spaces, dashes, brackets...). */
    public static final Pattern regexSpecialChar = Pattern.compile("[^A-Za-z0-9]");
}
