package com.obvanix.sdk.channel.platform.tools;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Reads the SDK settings file pd_sdk_config.properties from the app's assets. The file is loaded
 * once; a missing file or key gives "".
 */
public class PropertiesUtil {
    public static final String PD_SDK_CONFIG_FILE = "pd_sdk_config.properties";

    private static Properties sProperties;

    public static synchronized String getCommPro(Context context, String key) {
        if (sProperties == null && context != null) {
            Properties properties = new Properties();
            try (InputStream in = context.getAssets().open(PD_SDK_CONFIG_FILE)) {
                properties.load(new InputStreamReader(in, "UTF-8"));
                sProperties = properties;
            } catch (Exception e) {
                PlatformLog.e("read " + PD_SDK_CONFIG_FILE + " failed: " + e);
            }
        }
        if (sProperties == null || key == null) {
            return "";
        }
        return sProperties.getProperty(key, "").trim();
    }
}
