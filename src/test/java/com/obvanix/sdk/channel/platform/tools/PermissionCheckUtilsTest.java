/*
 * Tests the permission helper's dialog-driven flow under Robolectric. Each test calls
 * GamecheckAndrequestPermissionWithType, clicks through the AlertDialogs it shows, and feeds
 * simulated outcomes back through onRequestPermissionsResult or onActivityResult. Results reported
 * to the game collect in the list from StandIn.gameResults(), and the tests assert their count,
 * state_code and data. setUp initialises ResourcesUtil before the helper because the expected
 * dialog texts are resolved through it.
 */
package com.obvanix.sdk.channel.platform.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;


import org.json.JSONObject;
import com.obvanix.standin.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckUtilsTest {
    private Activity activity;
    private List<JSONObject> results;
    /**
     * The helper is a singleton shared by every test, so setUp re-initialises it with each new
     * activity.
     */
    private final PermissionCheckUtils utils = PermissionCheckUtils.getInstance();

    @Before
    public void setUp() {
        // setup() drives the activity to the resumed state so dialogs and permission requests have
        // a live activity to use.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourcesUtil.init(activity);
        results = StandIn.gameResults();
        utils.initPermissionUtils(activity);
    }

    /** The latest dialog's message; clicks one of its buttons. */
    private String click(int button) {
        // Runs work posted to the main looper so the dialog the helper queued is actually showing
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(button).performClick();
        // Idles again so whatever the click posts, such as the next dialog or the permission
        // request, has run before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private ShadowActivity.PermissionsRequest lastRequest() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Fails the test if the helper asked with another code, so the later
        // onRequestPermissionsResult calls reuse the code the helper itself chose.
        assertEquals(PermissionCheckUtils.PLATFORM_REQUESTPERMISSION_REQUEST_CODE, request.requestCode);
        return request;
    }

    @Test
    public void recordIsAskedWarnedAgainAndGranted() throws Exception {
        // RECORD_AUDIO is not granted yet, so the call returns false and shows the tips dialog
        // first; only its positive button leads on to the system request.
        assertFalse(utils.GamecheckAndrequestPermissionWithType(activity, "record", "cp1"));
        assertEquals(activity.getString(ResourcesUtil.getString("pd_sdk_permission_record_tips")), click(DialogInterface.BUTTON_POSITIVE));
        ShadowActivity.PermissionsRequest request = lastRequest();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);

        // denied, may be asked again: the warning, then Android again
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        // Because a rationale may be shown, this denial reports nothing to the game and brings up
        // the warning dialog instead.
        utils.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(results.isEmpty());
        assertEquals(activity.getString(ResourcesUtil.getString("pd_sdk_permission_record_warning")), click(DialogInterface.BUTTON_POSITIVE));
        request = lastRequest();
        // The shadow application is granted the permission too, so any check the helper makes
        // against the system agrees with the GRANTED entry passed next.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        utils.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // Exactly one result: the earlier denial added none, and the grant adds state code 1900
        // with the type and custom params as a JSON string.
        assertEquals(1, results.size());
        assertEquals(1900, results.get(0).getInt("state_code"));
        assertEquals("{\"type\":\"record\",\"customparams\":\"cp1\"}", results.get(0).getString("data"));
    }

    @Test
    public void permanentDenialLeadsToTheSettings() throws Exception {
        String settingTips = activity.getString(ResourcesUtil.getString("pd_sdk_permission_setting_camera_tips"));
        // declined in the settings dialog: failed
        utils.GamecheckAndrequestPermissionWithType(activity, "camera", "cp1");
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = lastRequest();
        // No rationale is set for CAMERA, so this denial takes the path to the settings dialog
        // rather than the warning.
        utils.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Declining the settings dialog reports 1901 at once, without leaving the app.
        assertEquals(settingTips, click(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(1, results.size());
        assertEquals(1901, results.get(0).getInt("state_code"));

        // to the app's settings page, allowed there: success on return
        utils.GamecheckAndrequestPermissionWithType(activity, "camera", "cp2");
        click(DialogInterface.BUTTON_POSITIVE);
        request = lastRequest();
        utils.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The positive button of the same dialog opens the app's details page in the system
        // settings, started for a result.
        assertEquals(settingTips, click(DialogInterface.BUTTON_POSITIVE));
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // While the settings page is open no second result exists yet.
        assertEquals(1, results.size());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The result code is RESULT_CANCELED, yet success is reported: the outcome follows the
        // CAMERA grant made just before, and the custom params of this second request, cp2, are
        // the ones carried.
        utils.onActivityResult(activity, PermissionCheckUtils.PLATFORM_SETTTING_PERMISSION_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(2, results.size());
        assertEquals(1900, results.get(1).getInt("state_code"));
        assertEquals("cp2", new JSONObject(results.get(1).getString("data")).getString("customparams"));
    }

    @Test
    public void anInterruptedRequestIsNoSuccess() {
        utils.GamecheckAndrequestPermissionWithType(activity, "record", "cp1");
        click(DialogInterface.BUTTON_POSITIVE);
        // Empty permission and result arrays, as when a request is interrupted, must produce no
        // result at all.
        utils.onRequestPermissionsResult(lastRequest().requestCode, new String[0], new int[0]);
        assertTrue(results.isEmpty());
    }
}
