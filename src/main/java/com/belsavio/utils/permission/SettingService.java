/*
 * Action behind the settings prompt, which can be run or, through Cancelable, cancelled.
 */
package com.belsavio.utils.permission;

public interface SettingService extends Cancelable {
    void execute();
}
