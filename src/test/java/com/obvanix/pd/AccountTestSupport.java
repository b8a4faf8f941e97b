package com.obvanix.pd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.httpResquest.PDResultConvertHttpRequest;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.standin.StandIn;
import com.obvanix.standin.server.PlatformServer;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

/** Test set-up of the account part, as the SDK's init does it, and a recording listener. */
public class AccountTestSupport {

    /** Inits the account part and starts the server stand-in. */
    public static PlatformServer start() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-test-1");
        ResourcesUtil.init(app);
        InstanceCore.setConfig(new PlatformConfig(app));
        PDDBManager.getInstance().init(app);
        return StandIn.start();
    }

    /** Records the listener calls (made on the main thread). */
    public static class Rec<T> implements PDHttpBase.OnRequestListener<T> {
        public int starts, code;
        public T body;
        public String failMsg;
        public boolean success, failed;

        @Override public void onStart() { starts++; }
        @Override public void onSuccess(int c, T b) { success = true; code = c; body = b; }
        @Override public void onFailed(int c, String m, Object e) { failed = true; code = c; failMsg = m; }

        /** Runs the main looper until the request ends. */
        public Rec<T> await() {
            long end = System.currentTimeMillis() + 10000;
            while (!success && !failed && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                sleep(10);
            }
            assertTrue("request did not end", success || failed);
            return this;
        }
    }

    /** A guest login on the account route (as the SDK's login does), stored as the login account. */
    public static PdAccBean guestLogin(String device) throws Exception {
        Rec<HttpMoudleBase> rec = new Rec<>();
        PDResultConvertHttpRequest.PDDoPostEncryptAccountResult(RuntimeEnvironment.getApplication(),
                PDHttpContants.getAccountDomain(PDHttpContants.PD_GUEST_LOGIN_URL),
                Collections.singletonMap("device", device), rec);
        JSONObject data = new JSONObject(rec.await().body.getData());
        PdAccBean acc = new PdAccBean(data.getString("userid"), data.getString("token"), data.getString("account_type"));
        PDDBManager.getInstance().saveLoginAcc(acc);
        return acc;
    }

    /** The stand-in's record of a user. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> serverUser(PlatformServer s, String userId) {
        return ((Map<String, Map<String, String>>) s.state.get("account.users")).get(userId);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
