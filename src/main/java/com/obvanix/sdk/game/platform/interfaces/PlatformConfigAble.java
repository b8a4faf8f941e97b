package com.obvanix.sdk.game.platform.interfaces;

/**
 * The SDK's settings as handed to the game (OnGameHandleCallback.onPlatformConfig).
 */
public interface PlatformConfigAble {
}
