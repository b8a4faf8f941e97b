/*
 * Adds resume to the inherited cancel, so a pending request can continue.
 */
package com.belsavio.utils.permission;

public interface Rationale extends Cancelable {

    void resume();

}
