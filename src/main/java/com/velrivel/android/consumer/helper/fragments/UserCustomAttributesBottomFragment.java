/*
 * Inflates the shared bottom-list layout, sets its title from lbl_more_about_you and adds no rows
 * to the items container.
 */
package com.velrivel.android.consumer.helper.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.SignUpActivity;
import com.velrivel.android.consumer.model.usercustomattributes.UserCustomAttribute;

/** The sheet of one custom sign-up attribute of the user (the model carries no fields yet: only its title shows). */
public class UserCustomAttributesBottomFragment extends BottomSheetDialogFragment {
    /**
     * Returns a new, empty sheet on each call.
     */
    public static UserCustomAttributesBottomFragment newInstance(SignUpActivity activity, UserCustomAttribute attribute) {
        return new UserCustomAttributesBottomFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shares fragment_bottom_list with the other list sheets, so only the title sets this
        // sheet apart.
        View view = inflater.inflate(R.layout.fragment_bottom_list, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.lbl_more_about_you);
        return view;
    }
}
