/*
 * Stand-in for the sign-in SDKs of the third-party logins (Facebook, Google, Twitter, LINE,
 * Naver): the sign-in succeeds at once with a made-up provider user id, which comes back as an
 * activity result to the fragment that asked, as a provider's sign-in screen would send it.
 */
package com.obvanix.standin.thirdlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.util.UUID;

public class ProviderSignIn {
    public static final String EXTRA_USER_ID = "provider_user_id";

    /** Signs in with the provider; the result reaches fragment.onActivityResult(requestCode, ...). */
    public static void signIn(final Fragment fragment, String provider, final int requestCode) {
        final Intent data = new Intent().putExtra(EXTRA_USER_ID,
                provider + "-" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fragment.onActivityResult(requestCode, Activity.RESULT_OK, data);
            }
        });
    }

    /** The provider user id of a sign-in result, or null when it was cancelled. */
    public static String getUserId(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        return data.getStringExtra(EXTRA_USER_ID);
    }
}
