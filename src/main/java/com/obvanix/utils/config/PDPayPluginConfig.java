package com.obvanix.utils.config;

import java.io.Serializable;

/**
 * Settings handed to a pay plug-in at init.
 */
public class PDPayPluginConfig implements Serializable {
}
