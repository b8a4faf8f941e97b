/*
 * Robolectric test of MyPictureManager's photo path. Camera or gallery requests go through the
 * permission request where one is needed, then a crop activity, whose answer is sent to Unity as
 * event 9 with the cropped file's uri or Error. Each activity result is played back through
 * ShadowActivity.receiveResult. The cropped file is then uploaded, and the test checks the stored
 * bytes and event 10, and that a cancel right after the upload call stores and sends nothing.
 */
package com.belsavio.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.belsavio.game.DefaultActivity;
import com.belsavio.utils.permission.PermissionActivity;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MyPictureManagerTest {
    /**
     * Folder that uploads are written into; a system property names it during the test.
     */
    @Rule
    public TemporaryFolder bucket = new TemporaryFolder();

    @After
    public void dropBucket() {
        // The property is process-wide and would outlive this test, so it is cleared.
        System.clearProperty("qiniu.standin.bucket");
    }

    @Test
    public void cameraOrGalleryThenCropThenUpload() throws Exception {
        DefaultActivity game = TestGame.start(DefaultActivity.class).get();
        ShadowActivity shadow = shadowOf(game);
        MyPictureManager pictures = MyPictureManager.getInstance();
        // Camera and crop files go under the data path's tempdata/cachephoto folder, which the
        // first-run reset creates.
        String cache = game.getDataPath() + "tempdata/cachephoto/";

        // No CAMERA yet: it is asked for, and the grant goes on into the camera.
        pictures.genPicture(1005);
        Intent ask = shadow.getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String[] camera = {Manifest.permission.CAMERA};
        Robolectric.buildActivity(PermissionActivity.class, ask).setup().get()
                .onRequestPermissionsResult(PermissionActivity.REQUEST_CODE, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult shot = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        assertEquals(MyPictureManager.TakePhotoIntent, shot.requestCode);
        Uri target = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is given a FileProvider uri under the package's myfileprovider authority, not
        // a file uri.
        assertEquals(game.getPackageName() + ".myfileprovider", target.getAuthority());
        assertTrue(target.getPath().endsWith("/tempdata/cachephoto/photo.jpg"));

        // The camera writes the photo; its result starts the crop of that file.
        Files.write(new File(cache + "photo.jpg").toPath(), new byte[]{1, 2, 3});
        // The camera result carries no data; the manager crops the file it named in EXTRA_OUTPUT.
        shadow.receiveResult(shot.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        // The crop reads the photo by file uri and writes cropped.jpg beside it.
        assertEquals(Uri.fromFile(new File(cache + "photo.jpg")), crop.intent.getData());
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(Uri.fromFile(new File(cache + "cropped.jpg")), cropped);

        // The crop screen's answers: cancel (nothing), error, done.
        shadow.receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        // A cancelled crop sends nothing; TestGame.start had already cleared the list.
        assertTrue(UnityPlayer.messages.isEmpty());
        shadow.receiveResult(crop.intent, Crop.RESULT_ERROR, new Intent());
        assertTrue(TestGame.sent("onSDKEvent;9;Error"));
        Files.write(new File(cache + "cropped.jpg").toPath(), new byte[]{4, 5, 6, 7});
        // cropped.jpg is written first, so the later upload has bytes to copy.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        assertTrue(TestGame.sent("onSDKEvent;9;" + cropped));

        // The gallery: its pick is cropped the same way.
        pictures.genPicture(1006);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MyPictureManager.PickPhotoIntent, pick.requestCode);
        Uri picked = Uri.parse("content://media/external/images/media/5");
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The data uri of the gallery result becomes the input of the next crop.
        assertEquals(picked, shadow.getNextStartedActivityForResult().intent.getData());

        // The game uploads the uri it got with event 9; a cancelled upload stores and reports nothing.
        System.setProperty("qiniu.standin.bucket", bucket.getRoot().getPath());
        UnityPlayer.messages.clear();
        // The key names the stored object: the bytes of the uri's file land at that relative path
        // under the bucket folder.
        pictures.uploadPhotoToCloud(cropped.toString(), "upload-token", "avatar/42.jpg");
        // Idling runs what the upload posted back before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new byte[]{4, 5, 6, 7}, Files.readAllBytes(new File(bucket.getRoot(), "avatar/42.jpg").toPath()));
        assertTrue(TestGame.sent("onSDKEvent;10"));

        UnityPlayer.messages.clear();
        pictures.uploadPhotoToCloud(cropped.toString(), "upload-token", "avatar/43.jpg");
        // Cancelling before the looper runs drops this upload: no file is stored for key 43 and no
        // event 10 is sent.
        pictures.cancelUploadPhoto();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(bucket.getRoot(), "avatar/43.jpg").exists());
        assertTrue(UnityPlayer.messages.isEmpty());
    }
}
