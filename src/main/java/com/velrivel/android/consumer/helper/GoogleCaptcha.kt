package com.velrivel.android.consumer.helper

/**
 * Answers the server's "captcha_required": runs the captcha check for a store, then calls back.
 * No captcha service is served here, so the check completes without a challenge.
 */
class GoogleCaptcha {

    interface OnTaskCompleted {
        fun onSuccess()
        fun onFail(er: String)
    }

    companion object {
        /**
         * JvmField lets Java read GoogleCaptcha.shared as a plain static field.
         */
        @JvmField
        val shared = GoogleCaptcha()
    }

    /**
     * onSuccess is called at once on the caller's thread, and onFail is never called from here.
     */
    fun execute(listener: OnTaskCompleted, storeId: String?) {
        listener.onSuccess()
    }
}
