/*
 * Checks which analytics events AdeventUtils emits through MBILogManager for logins, game starts,
 * level-ups, orders, payments, game events and foreground time, given the channel settings its
 * init reads. Logged events appear as "MBI name value". take returns and clears them, so each step
 * asserts only its own events. The second test swaps the ad_eventpoint setting in
 * StandIn.settings() while init runs, to check that a zero step in the remain and online lists
 * falls back to default intervals.
 */
package com.obvanix.sdk.channel.platform.tools;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdeventUtilsTest {

    /**
     * Returns what was logged since the last call and clears the log, so each assertion sees only
     * the preceding step's events.
     */
    private static List<String> take() {
        List<String> events = MBILogManager.getEvents();
        MBILogManager.clearEvents();
        return events;
    }

    @Test
    public void channelParamsDecideTheAdEvents() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MBIServiceManager.init(activity);
        // settings: ad_viplevel_list 6,30,100; ad_items_list gift_1001,gift_1002; ad_usegamepayback_flag 0;
        // ad_eventpoint level 5,10,20,30, remain "1,7" (days 2..7), online "30,120" (30, 60, 90, 120 min)
        AdeventUtils ad = AdeventUtils.getInstance();
        ad.init(activity, new PlatformConfig(activity));
        // Discards whatever init logged, so the first assertion starts from an empty log.
        take();

        // first login registers; a game start six days later is remain_7, once
        ad.onCallAnysis(AdeventUtils.ANALYSIS_LOGINCALLBACK_CODE, null);
        // The first login also logs register; the second logs login only, so the registration is
        // remembered between calls.
        assertEquals(asList("MBI login null", "MBI register null"), take());
        ad.onCallAnysis(AdeventUtils.ANALYSIS_LOGINCALLBACK_CODE, null);
        assertEquals(asList("MBI login null"), take());
        Calendar firstLogin = Calendar.getInstance();
        firstLogin.set(Calendar.HOUR_OF_DAY, 12);
        // Noon six days back makes today day 7, counting the first login as day 1, and that is
        // within the 2..7 range, so remain_7 is expected. Noon keeps the stored time on the
        // intended calendar day whatever hour the test runs.
        firstLogin.add(Calendar.DAY_OF_MONTH, -6);
        PlatformPropertySP.SetValueFormSP(activity, AdeventUtils.ADEVENT_FIRSTLOGINTIMEKEY, firstLogin.getTimeInMillis());
        ad.gameStarted(activity, new ChannelGameInfo());
        ad.gameStarted(activity, new ChannelGameInfo());
        // Two game starts log startgame twice but remain_7 only once.
        assertEquals(asList("MBI startgame null", "MBI remain_7 null", "MBI startgame null"), take());

        // only the configured levels
        ad.doSetExtData(activity, "{\"RoleLevel\":\"10\"}", "RoleLevelUp");
        // Level 11 is not one of 5, 10, 20, 30, so it logs nothing.
        ad.doSetExtData(activity, "{\"RoleLevel\":\"11\"}", "RoleLevelUp");
        assertEquals(asList("MBI levelup_10 null"), take());

        // an order: count x price
        GoodsItem item = new GoodsItem("gems", "3", "1001", "pd.gems.3", "", 6.99);
        ad.pay(activity, "PD1", item);
        assertEquals(asList("MBI create_order 20.97"), take());

        // SDK pay results (flag 0): first..fifth purchase, then no ordinal any more
        String[] ordinals = {"first", "second", "third", "fourth", "fifth"};
        // Payment callbacks are counted across calls. Each of the first five logs its ordinal
        // purchase event, then finish_order and a giftprice_ event carrying the order total.
        for (String ordinal : ordinals) {
            ad.onCallAnysis(AdeventUtils.ANALYSIS_PAYCALLBACK_CODE, item);
            assertEquals(asList("MBI " + ordinal + "_purchase 20.97", "MBI finish_order 20.97", "MBI giftprice_20.97 null"), take());
        }
        // The sixth payment logs no ordinal event.
        ad.onCallAnysis(AdeventUtils.ANALYSIS_PAYCALLBACK_CODE, item);
        assertEquals(asList("MBI finish_order 20.97", "MBI giftprice_20.97 null"), take());
        // the game's own purchase event is not used with flag 0
        ad.onPrintAdGameEvent(activity, "purchase", "9.99");
        assertEquals(0, take().size());

        // game purchases (purchasev2): listed gifts, and VIP thresholds on the running total, each once
        ad.onPrintAdGameEvent(activity, "purchasev2", "{\"price\":\"9.99\",\"itemId\":\"1001\"}");
        assertEquals(asList("MBI gift_1001 null", "MBI viplevel_1 null"), take());
        // The total is now 34.99, which passes 30 for viplevel_2; item 1003 is not listed, so no
        // gift event.
        ad.onPrintAdGameEvent(activity, "purchasev2", "{\"price\":\"25\",\"itemId\":\"1003\"}");
        assertEquals(asList("MBI viplevel_2 null"), take());
        // With no itemId only the total counts: 104.99 passes 100, giving viplevel_3.
        ad.onPrintAdGameEvent(activity, "purchasev2", "{\"price\":\"70\"}");
        assertEquals(asList("MBI viplevel_3 null"), take());
        // A total of 174.99 passes no new threshold, and each level fires only once, so nothing is
        // logged.
        ad.onPrintAdGameEvent(activity, "purchasev2", "{\"price\":\"70\"}");
        assertEquals(0, take().size());
        // any other game event goes on by name
        ad.onPrintAdGameEvent(activity, "tutorial_done", "");
        assertEquals(asList("MBI tutorial_done null"), take());

        // online minutes while the app is in the foreground
        ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
        assertEquals(asList("MBI online_minute_30 null"), take());
        // Another 90 minutes, 120 in total, fires the 60, 90 and 120 marks in order.
        ShadowLooper.idleMainLooper(90, TimeUnit.MINUTES);
        assertEquals(asList("MBI online_minute_60 null", "MBI online_minute_90 null", "MBI online_minute_120 null"), take());
    }

    /**
     * The 60-second timeout fails the test rather than letting it hang.
     */
    @Test(timeout = 60000)
    public void aZeroStepGivesTheDefaultDaysAndMinutes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MBIServiceManager.init(activity);
        PlatformConfig config = new PlatformConfig(activity);
        Properties settings = StandIn.settings();
        // The shared setting is put back in finally, after init has read the zero-step value, so
        // later tests see the original.
        String old = settings.getProperty("ad_eventpoint");
        settings.setProperty("ad_eventpoint", "{\"remain\":\"0,7\",\"online\":\"0,120\"}");
        try {
            AdeventUtils.getInstance().init(activity, config);
        } finally {
            settings.setProperty("ad_eventpoint", old);
        }
        take();
        Calendar firstLogin = Calendar.getInstance();
        firstLogin.set(Calendar.HOUR_OF_DAY, 12);
        // Thirteen days back at noon makes today day 14, which the default day list reaches with
        // remain_14.
        firstLogin.add(Calendar.DAY_OF_MONTH, -13);
        PlatformPropertySP.SetValueFormSP(activity, AdeventUtils.ADEVENT_FIRSTLOGINTIMEKEY, firstLogin.getTimeInMillis());
        AdeventUtils.getInstance().gameStarted(activity, new ChannelGameInfo());
        // Five minutes in the foreground gives online_minute_5, the first default mark used in
        // place of the zero step.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertEquals(asList("MBI startgame null", "MBI remain_14 null", "MBI online_minute_5 null"), take());
    }
}
