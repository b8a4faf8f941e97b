/*
 * Drives MyPermissionManager and AndPermission under Robolectric and checks the dialogs, the
 * PermissionActivity request and the callbacks that follow. Each test builds a new host Activity
 * and hands it to the manager with init. It then alternates between acting and asserting: it
 * clicks the latest dialog or answers the PermissionActivity the request started, then checks what
 * the manager did next. Dialog text is compared with the app's string resources looked up by name,
 * so the tests follow the resources rather than fixed wording. The settings-page path is resumed
 * by calling onActivityResult with request code 301.
 */
package com.belsavio.utils.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.belsavio.utils.MyPermissionManager;
import com.belsavio.utils.MyPictureManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * A single-entry result array, matching the one-permission requests that answer passes on.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};

    private Activity activity;
    private ShadowPackageManager packages;
    /**
     * JUnit makes a new test object for each test, so this runs per test; init in setUp then ties
     * the manager to that test's Activity.
     */
    private final MyPermissionManager manager = MyPermissionManager.getInstance();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        packages = shadowOf(activity.getPackageManager());
        manager.init(activity);
    }

    /**
     * Resolves a string resource by its name at run time; an unknown name gives id 0, and
     * getString then throws instead of returning text.
     */
    private String text(String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    /**
     * Idling the main looper after the click lets whatever the click posts, such as the next
     * dialog or a started activity, run before the caller asserts; the clicked dialog is returned
     * so its title can still be checked.
     */
    private static AlertDialog clickPositive() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Takes the PermissionActivity the request started and answers it. */
    private void answer(String permission, int[] results) {
        // Robolectric records started activities in order, so the permission request must be the
        // next one; any other start before it fails the class-name check.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
        // Building the activity from the captured intent runs its lifecycle, and that is where it
        // issues the system permission request checked on the next line.
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        assertEquals(permission, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
        // The result is fed straight into the callback, as the system would do after the user
        // answers; the request code must be the one PermissionActivity uses.
        asking.onRequestPermissionsResult(PermissionActivity.REQUEST_CODE, new String[]{permission}, results);
    }

    @Test
    public void requiredPermissionNoticeRationaleThenSettingsUntilGranted() {
        List<Boolean> results = new ArrayList<>();
        // With rationale allowed, the required request goes through a notice dialog and then a
        // rationale dialog before asking.
        packages.setShouldShowRequestPermissionRationale(WRITE, true);
        manager.reqRequirePermission(results::add, new String[]{WRITE});

        // The notice is the first dialog; clicking it through brings up the rationale as a
        // separate dialog object.
        AlertDialog notice = clickPositive();
        assertEquals(text("permission_notice_title"), shadowOf(notice).getTitle().toString());
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(notice, rationale);
        assertEquals(text("permission_title_permission_rationale"), shadowOf(rationale).getTitle().toString());
        // The message is the rationale text followed by one description line for the permission,
        // each line ended by CRLF.
        assertEquals(text("permission_message_permission_rationale") + "\r\n"
                + text("permission_description_WRITE_EXTERNAL_STORAGE") + "\r\n", shadowOf(rationale).getMessage().toString());
        clickPositive();

        // Denied, but Android may still ask: the request starts again, rationale first.
        answer(WRITE, DENIED);
        // Each denial reports false to the callback once, so the list grows by one entry per
        // answer.
        assertEquals(Arrays.asList(false), results);
        // A different dialog object shows that a new rationale was built, not the old one left on
        // screen.
        assertNotSame(rationale, ShadowAlertDialog.getLatestAlertDialog());
        clickPositive();

        // Denied for good: the settings dialog, whose negative button is the exit.
        packages.setShouldShowRequestPermissionRationale(WRITE, false);
        answer(WRITE, DENIED);
        assertEquals(Arrays.asList(false, false), results);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text("permission_title_permission_failed"), shadowOf(settings).getTitle().toString());
        assertEquals(text("permission_refuse_exit_app"), settings.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Confirming opens the app's details page for this package, started for result with code
        // 301, the same code later passed to onActivityResult.
        clickPositive();
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, open.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), open.intent.getDataString());
        assertEquals(301, open.requestCode);

        // Granted in the settings page: back in the app the request succeeds at once.
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        // The result code is RESULT_CANCELED, so the outcome rests only on the permission now
        // being held, which adds true as the third value.
        manager.onActivityResult(301, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(false, false, true), results);
    }

    @Test
    public void optionalRequestsAndQuery() {
        // Unlike reqRequirePermission, no dialog has to be clicked before the PermissionActivity
        // starts; the denial then shows the failure message with this permission's description.
        manager.reqPermission(Manifest.permission.RECORD_AUDIO);
        answer(Manifest.permission.RECORD_AUDIO, DENIED);
        assertEquals(text("permission_message_permission_failed") + "\r\n" + text("permission_description_RECORD_AUDIO") + "\r\n",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A granted camera goes straight on to take the photo.
        MyPictureManager.getInstance().init(activity.getFilesDir() + "/GameAdventure/", activity);
        // A new Robolectric app does not hold the camera permission, so the request really goes
        // out.
        assertFalse(manager.hasPermission(Manifest.permission.CAMERA));
        manager.reqPermission(Manifest.permission.CAMERA);
        // Answering through onRequestPermissionsResult alone does not change Robolectric's
        // permission state, so the grant is made explicitly first.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answer(Manifest.permission.CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(manager.hasPermission(Manifest.permission.CAMERA));
        // MyPictureManager was inited above because a granted camera leads straight to the capture
        // intent, started for result with TakePhotoIntent as its code.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(MyPictureManager.TakePhotoIntent, camera.requestCode);
    }

    @Test
    public void defaultSettingDialogCanBeDeclined() {
        // 300 is the request code the positive button would start with; declining must start
        // nothing.
        AndPermission.defaultSettingDialog(activity, 300).show();
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text("permission_cancel"), settings.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        settings.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.isShowing());
        // Null means no activity was started for result, so the negative button only closed the
        // dialog.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /**
     * It implements no interface, so the 5 in the annotation is what ties yes to the request made
     * with requestCode(5).
     */
    public static class AnnotatedCallback {
        final List<String> granted = new ArrayList<>();

        @PermissionYes(5)
        void yes(List<String> permissions) {
            granted.addAll(permissions);
        }
    }

    @Test
    public void heldPermissionsSucceedAtOnceThroughAnnotatedCallback() {
        // Both permissions are already held, so start reports them with no PermissionActivity and
        // no looper idling before the list is read.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, WRITE);
        AnnotatedCallback callback = new AnnotatedCallback();
        // Two arrays are given; the granted list receives their entries flattened in the given
        // order.
        AndPermission.with(activity).requestCode(5)
                .permission(new String[]{Manifest.permission.CAMERA}, new String[]{WRITE})
                .callback(callback).start();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, WRITE), callback.granted);
    }
}
