package com.obvanix.sdk.channel.platform.interfaces;

/**
 * The channel the SDK logs in through.
 */
public interface ChannelAccessible {
}
