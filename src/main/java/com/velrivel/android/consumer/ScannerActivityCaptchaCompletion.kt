package com.velrivel.android.consumer

/** The name ScannerActivity gives its saved-payment captcha completion: SavedPaymentCaptchaCallback does that job. */
typealias ScannerActivityCaptchaCompletion = SavedPaymentCaptchaCallback
