/*
 * Tests the game's device helpers against Robolectric's Android: runtime permissions, saving
 * images, copying assets and unzipping, and moving dump files. A game activity is launched before
 * each test. Permission flows are driven by calling onRequestPermissionsResult directly through
 * answer. Results are read back from the native callbacks that Game records, from toasts, from
 * dialogs and intents, from the log, and from the files the helpers write.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.obterex.familyfarm.FamilyFarm;
import com.obterex.familyfarm.PermissionUtil;
import com.obterex.familyfarm.Native.FilesCopyManager;
import com.obterex.familyfarm.Native.NFFUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The game's helpers on the device: runtime permissions, saving images, files.
 */
public class GameDeviceTest extends AppTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private FamilyFarm farm;

    @Before
    public void startGame() {
        // Every test gets a new activity, and answer and the file paths all depend on it.
        farm = launch();
    }

    private void answer(int requestCode, String permission, int result) {
        // Passes one permission with one result, as if the system returned it for that request
        // code, then runs the work that the result posts.
        farm.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{result});
        idle();
    }

    private File picture() throws Exception {
        File file = new File(farm.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 4×4 PNG, so the save path has an image it can decode.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void savedImageGoesToThePhotoLibraryOrReportsRefusal() throws Exception {
        String path = picture().getPath();
        NFFUtils.saveImageToPhotoLibrary(path);
        idle();
        // Without the storage permission, saving first asks for exactly that one permission.
        assertEquals(Arrays.asList(WRITE), Arrays.asList(shadowOf(farm).getLastRequestedPermission().requestedPermissions));
        answer(PermissionUtil.REQUEST_WRITE_EXSTORAGE, WRITE, PackageManager.PERMISSION_DENIED);
        // A denial is reported to the game as onSaveImage false, and this is the only onSaveImage
        // call so far.
        assertEquals(Arrays.asList("onSaveImage false"), Game.calls("onSaveImage"));

        shadowOf(farm.getApplication()).grantPermissions(WRITE);
        NFFUtils.saveImageToPhotoLibrary(path);
        // With the permission already granted, the save finishes within the call, with no idle
        // needed; its result is the second onSaveImage line recorded.
        assertEquals("onSaveImage true", Game.calls("onSaveImage").get(1));
    }

    @Test
    public void permissionResultsGiveLocalizedToastDialogOrSettings() {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        // getBasicPermissions returns false while the permission isn't held and starts a request,
        // which answer then completes.
        assertFalse(PermissionUtil.INSTANCE.getBasicPermissions(new String[]{WRITE}));
        idle();
        answer(PermissionUtil.REQUEST_BASIC, WRITE, PackageManager.PERMISSION_GRANTED);
        // Toast and dialog text follows the default locale, so these strings are the Simplified
        // Chinese ones.
        assertEquals("权限已获取。", ShadowToast.getTextOfLatestToast());

        shadowOf(farm.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        // A denial while the system would show a rationale opens a dialog that explains the need.
        answer(PermissionUtil.REQUEST_BASIC, WRITE, PackageManager.PERMISSION_DENIED);
        assertEquals("需要权限", shadowOf(alert()).getTitle().toString());

        shadowOf(farm.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, false);
        // A denial with no rationale is treated as final: a toast points the user to settings and
        // the app details screen is opened.
        answer(PermissionUtil.REQUEST_BASIC, WRITE, PackageManager.PERMISSION_DENIED);
        assertEquals("权限未获取，请在设置中开启。", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(farm).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent names the app's own package as a package: URI.
        assertEquals("package:com.obterex.familyfarm", settings.getDataString());

        Locale.setDefault(Locale.US);
        // The locale is read when each toast is built, so switching to US gives the English text.
        answer(PermissionUtil.REQUEST_BASIC, WRITE, PackageManager.PERMISSION_GRANTED);
        assertEquals("Permissions granted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneStatePermissionSetsTheImei() {
        shadowOf(farm.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A fixed device id lets the log line below be matched exactly.
        shadowOf((TelephonyManager) farm.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        answer(PermissionUtil.REQUEST_READ_PHONE_STATE, Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
        assertTrue(logged("NFFUtils", "imei = 860000000000001"));
        answer(PermissionUtil.REQUEST_READ_PHONE_STATE, Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_DENIED);
        // A later denial leaves the earlier log line in place, so the same line is still found.
        assertTrue(logged("NFFUtils", "imei = 860000000000001"));
        // getPermission checks what the application holds, which is granted here whatever result
        // was last passed to the activity.
        assertTrue(PermissionUtil.INSTANCE.getPermission(Manifest.permission.READ_PHONE_STATE, null));
    }

    @Test
    public void assetsAreListedCopiedAndUnzipped() throws Exception {
        File out = new File(farm.getFilesDir(), "copy");
        // Copying an asset directory copies its subdirectories too, keeping the layout, as
        // sub/b.txt shows.
        assertTrue(NFFUtils.copyFile("files", out.getPath()));
        assertEquals("crops\n", read(new File(out, "a.txt")));
        assertEquals("barn\n", read(new File(out, "sub/b.txt")));
        // Both listing calls return the asset names in the same order, with a.txt first.
        assertEquals("a.txt", FilesCopyManager.fileNames("files")[0]);
        assertEquals("a.txt", NFFUtils.listAssetsContents("files")[0]);
        assertTrue(NFFUtils.isFileExistInApkAssets("files/a.txt"));
        assertFalse(NFFUtils.isFileExistInApkAssets("files/c.txt"));
        // Copying an asset that doesn't exist returns false instead of throwing.
        assertFalse(NFFUtils.copyFile("files/c.txt", new File(out, "c.txt").getPath()));

        File async = new File(farm.getFilesDir(), "async");
        // This copy runs in the background, so the test waits for the file to appear.
        FilesCopyManager.unzipFilesToSdCard("files/sub", async.getPath());
        waitFor(() -> new File(async, "b.txt").exists());

        File zip = new File(farm.getCacheDir(), "res.zip");
        try (ZipOutputStream stream = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry sits in a folder, so unzip has to create maps/ under the target.
            stream.putNextEntry(new ZipEntry("maps/farm.txt"));
            stream.write("field".getBytes(StandardCharsets.UTF_8));
            stream.closeEntry();
        }
        File unzipped = new File(farm.getFilesDir(), "unzipped");
        assertTrue(NFFUtils.unzip(zip.getPath(), unzipped.getPath()));
        assertEquals("field", read(new File(unzipped, "maps/farm.txt")));
        // A zip file that doesn't exist returns false.
        assertFalse(NFFUtils.unzip(new File(farm.getCacheDir(), "missing.zip").getPath(), unzipped.getPath()));
    }

    @Test
    public void dumpsAreMovedToDownloads() throws Exception {
        shadowOf(farm.getApplication()).grantPermissions(WRITE);
        File dumps = new File(farm.getFilesDir(), "dumps");
        dumps.mkdirs();
        // Only the dump file is meant to move; notes.txt is a control that must stay.
        Files.write(new File(dumps, "FFSDumpFile_1.dmp").toPath(), "dump".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dumps, "notes.txt").toPath(), "keep".getBytes(StandardCharsets.UTF_8));
        // The public Downloads directory is created first, because the dump is moved into it.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();

        // The directory is passed with a trailing separator.
        NFFUtils.saveDumpInfoToUserFolder(dumps.getPath() + "/");

        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "FFSDumpFile_1.dmp");
        assertEquals("dump", read(saved));
        // The dump is moved, not copied: it ends up in Downloads and is gone from the source
        // directory.
        assertFalse(new File(dumps, "FFSDumpFile_1.dmp").exists());
        assertTrue(new File(dumps, "notes.txt").exists());
    }

    private static String read(File file) throws Exception {
        // Reads the whole file as UTF-8 so the content can be compared as a string.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
