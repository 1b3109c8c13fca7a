/*
 * Opens the bottom sheet for one user custom attribute of the sign-up screen when its view is
 * clicked.
 */
package com.velrivel.android.consumer

import android.view.View

import com.velrivel.android.consumer.helper.SingleClickListener
import com.velrivel.android.consumer.helper.fragments.UserCustomAttributesBottomFragment
import com.velrivel.android.consumer.model.usercustomattributes.UserCustomAttribute

class UserCustomAttributeClickListener(
    private val activity: SignUpActivity,
    private val userCustomAttribute: UserCustomAttribute
) : SingleClickListener() {

    override fun onSingleClick(view: View) {
        val fragment = UserCustomAttributesBottomFragment.newInstance(activity, userCustomAttribute)
        // The fragment's tag is still null here, as it has not been added yet.
        fragment.show(activity.supportFragmentManager, fragment.tag)
    }
}
