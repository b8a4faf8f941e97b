package com.obvanix.sdk.channel.platform.core.callback;

/**
 * Listener handed to the customer-service module (add/removeCustomerServiceListen).
 */
public interface PDCsmCallback {
}
