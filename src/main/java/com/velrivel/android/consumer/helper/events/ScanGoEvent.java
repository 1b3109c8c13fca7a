package com.velrivel.android.consumer.helper.events;

/** Cancels the scan-and-go order on the checkout screen. */
public class ScanGoEvent {
}
