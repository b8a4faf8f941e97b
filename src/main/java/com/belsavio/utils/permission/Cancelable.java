package com.belsavio.utils.permission;

/**
 * A pending request that its holder can withdraw.
 */
public interface Cancelable {

    /**
     * Cancel this request.
     */
    void cancel();

}
