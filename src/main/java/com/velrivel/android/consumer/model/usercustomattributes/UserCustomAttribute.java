package com.velrivel.android.consumer.model.usercustomattributes;

/**
 * A custom sign-up attribute of the user, handed to its bottom sheet. No field of it is read in
 * the present code, so none is mapped yet.
 */
public class UserCustomAttribute {
}
