/*
 * Tests the share and save actions on the All tab for Alpha, which has an icon resource, and Beta,
 * which has no store link. They are reached through the row menu or through the selection panel's
 * Save button. setUp points Robolectric's external storage at a per-JVM folder, installs the apps
 * and gives each a three-byte APK in a temporary folder. tearDown empties Download/AppSpot, where
 * the app writes its copies. The tests check chooser intents with FileProvider URIs, toasts,
 * omitted store links, the storage permission flow and INSTALL_SHORTCUT broadcasts.
 */
package arcana.appspot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import arcana.appspot.ui.activities.ASActivityWithPermissionRequest;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ShareTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Store page prefix; each shared link is this plus a package name, followed by CRLF.
     */
    private static final String URL = "https://play.google.com/store/apps/details?id=";
    /** External storage with Download under it, as on a device; one per JVM since FileProvider caches its roots. */
    private static final File SDCARD = new File(System.getProperty("java.io.tmpdir"), "sdcard-" + ProcessHandle.current().pid());
    /**
     * Where the app writes APK and icon copies; streams maps shared URIs back to files in this
     * folder.
     */
    private static final File BACKUP = new File(SDCARD, "Download/AppSpot");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ASActivityWithPermissionRequest activity;

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        // Both the storage root and the public directory resolve to SDCARD, so the app's
        // Download/AppSpot folder lands at BACKUP.
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(SDCARD.toPath());
        TestDevice.install("com.example.alpha", "Alpha", true, 0);
        TestDevice.install("com.example.beta", "Beta", false, 0);
        // Only Alpha gets an icon resource; Beta keeps none, which the shortcut test uses for the
        // bitmap-icon case.
        info("com.example.alpha").icon = android.R.drawable.sym_def_app_icon;
        for (String pkg : new String[]{"com.example.alpha", "com.example.beta"}) {
            // Each source APK holds three bytes, the size later checked on the shared copy.
            info(pkg).sourceDir = Files.write(tmp.newFile(pkg + ".apk").toPath(), new byte[]{1, 2, 3}).toString();
        }
    }

    @After
    public void tearDown() {
        // Skips listFiles when the folder does not exist; files are cleared after each test so one
        // test's copies do not count in another's file total.
        for (File f : BACKUP.exists() ? BACKUP.listFiles() : new File[0]) {
            f.delete();
        }
    }

    @AfterClass
    public static void removeSdcard() {
        // Deletes from the innermost folder outward, because File.delete removes a directory only
        // when it is empty.
        BACKUP.delete();
        BACKUP.getParentFile().delete();
        SDCARD.delete();
    }

    @Test
    public void shareApkViaCopiesIntoDownloadsAndOpensChooserWithContentUris() throws Exception {
        start(true);
        // Row 0 is Alpha; sharing its APK copies it into BACKUP and opens a chooser.
        shareRow(0, R.id.itemShareApkVia);
        Intent send = chooser();
        assertEquals("application/vnd.android.package-archive", send.getType());
        // The copied file keeps the source's three bytes.
        assertEquals(3, Files.size(streams(send).get(0).toPath()));
        shareRow(2, 0);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, chooser().getAction());
        // Selecting rows 0 and 2 shares both APKs in one intent carrying two streams.
        shareSelected(R.id.itemShareApkVia, 0, 2);
        assertEquals(2, streams(chooser()).size());
    }

    @Test
    public void saveApksShowsSuccessOrFailurePerAppAndMissingSourceFails() {
        // Beta's sourceDir points at a file that is never created, so saving Beta must fail.
        info("com.example.beta").sourceDir = new File(tmp.getRoot(), "missing.apk").getPath();
        start(true);
        shareRow(0, R.id.itemSaveApkOnDisk);
        assertEquals("Alpha APK saved to Downloads", ShadowToast.getTextOfLatestToast());
        shareSelected(R.id.itemSaveApkOnDisk, 0, 2);
        assertTrue(ShadowToast.showedToast("Alpha APK saved to Downloads"));
        assertEquals("Beta APK could not be saved", ShadowToast.getTextOfLatestToast());
        assertEquals(2, BACKUP.list().length);
    }

    @Test
    public void storeLinksLeaveOutNonLaunchableAppsWithOneNotice() {
        start(false);
        shareRow(0, R.id.itemShareMarketUrls);
        assertEquals(URL + "com.example.alpha\r\n", chooser().getStringExtra(Intent.EXTRA_TEXT));
        shareSelected(R.id.itemShareMarketUrls, 0, 2);
        // Beta is left out of the selected pair, so the text holds only Alpha's link.
        assertEquals(URL + "com.example.alpha\r\n", chooser().getStringExtra(Intent.EXTRA_TEXT));
        // One notice is shown for the whole selection rather than one per omitted app.
        assertEquals("Some apps have no store page and were left out.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeLinksOfferedOnlyWithALaunchableSelectedApp() {
        start(false);
        select(2);
        TestDevice.click(activity.findViewById(R.id.btnSave));
        // With only Beta selected, the store-links item is hidden; once Alpha is selected too, the
        // item shows.
        assertEquals(View.GONE, popup(R.id.itemShareMarketUrls).getVisibility());
        select(0);
        TestDevice.click(activity.findViewById(R.id.btnSave));
        assertEquals(View.VISIBLE, popup(R.id.itemShareMarketUrls).getVisibility());
    }

    @Test
    public void shareIconsSendsPngFilesFromDownloads() throws Exception {
        start(true);
        shareRow(0, R.id.itemShareIcons);
        Intent send = chooser();
        assertEquals("image/png", send.getType());
        assertTrue(streams(send).get(0).getName().endsWith(".png") && streams(send).get(0).length() > 0);
        shareSelected(R.id.itemShareIcons, 0, 2);
        assertEquals(2, streams(chooser()).size());
    }

    @Test
    public void storagePermissionRunsTheActionWhenGrantedAndFailsWhenDenied() {
        start(false);
        shareRow(0, R.id.itemSaveApkOnDisk);
        // Without the permission, saving first requests WRITE_EXTERNAL_STORAGE and waits for the
        // answer.
        assertArrayEquals(new String[]{WRITE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        answer(true);
        assertEquals("Alpha APK saved to Downloads", ShadowToast.getTextOfLatestToast());
        // Revokes the grant made by answer(true), so the next action has to ask again.
        shadowOf(activity.getApplication()).denyPermissions(WRITE);
        shareSelected(R.id.itemShareApkVia, 0);
        // A denied answer gives a failure toast and no chooser; the loop below drains every
        // started activity to check the latter.
        answer(false);
        assertEquals("APK could not be saved", ShadowToast.getTextOfLatestToast());
        for (Intent i; (i = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CHOOSER, i.getAction());
        }
    }

    @Test
    public void shortcutBroadcastsInstallForEachSelectedLaunchableApp() {
        TestDevice.install("com.example.gamma", "Gamma", true, 0);
        start(false);
        // Rows 0, 2 and 3 are Alpha, Beta and Gamma. Beta is selected but gets no shortcut, which
        // is why two broadcasts are expected.
        select(0, 2, 3);
        TestDevice.click(activity.findViewById(R.id.btnShortcut));
        List<Intent> sent = new ArrayList<>();
        for (Intent i : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            // Keeps only shortcut broadcasts, dropping any others the app sent.
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
                sent.add(i);
            }
        }
        assertEquals(2, sent.size());
        String[][] expected = {{"Alpha", "com.example.alpha"}, {"Gamma", "com.example.gamma"}};
        for (int i = 0; i < 2; i++) {
            assertEquals(expected[i][0], sent.get(i).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            Intent launch = sent.get(i).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            // Each launch intent targets the package name followed by .Main as its class.
            assertEquals(expected[i][1] + ".Main", launch.getComponent().getClassName());
        }
        // Alpha has an icon resource, so its shortcut icon is sent by resource; Gamma has none and
        // gets a bitmap icon instead.
        Intent.ShortcutIconResource icon = sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals("com.example.alpha", icon.packageName);
        assertNotNull(sent.get(1).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        assertNull(sent.get(1).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE));
    }

    private static ApplicationInfo info(String pkg) {
        // The mutable package info lets setUp and tests change icon and sourceDir after the
        // packages are installed.
        return shadowOf(TestDevice.context().getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo;
    }

    /**
     * Grants storage up front when asked, starts the activity and opens the All tab (index 1), so
     * row indices follow that tab's order.
     */
    private void start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        }
        activity = TestDevice.start().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        TestDevice.settle();
    }

    /** Answers the pending permission request the way the system's dialog does. */
    private void answer(boolean grant) {
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(WRITE);
        }
        // Returns the pending permission activity's result with the same extras the platform sets.
        // 0 is granted and -1 denied, matching PERMISSION_GRANTED and PERMISSION_DENIED.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{WRITE})
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant ? 0 : -1}));
        TestDevice.settle();
    }

    private View row(int i) {
        return ((ListView) TestDevice.tab(activity, 1).getView().findViewById(R.id.appsListView)).getChildAt(i);
    }

    private View popup(int id) {
        return shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Row menu → Share on row i of the All tab, then the share popup's item (0: none). */
    private void shareRow(int i, int item) {
        TestDevice.click(row(i).findViewById(R.id.rowMenu));
        TestDevice.click(popup(R.id.itemMenuShare));
        // Item 0 stands for no id, so only the share popup is opened.
        if (item != 0) {
            TestDevice.click(popup(item));
        }
    }

    private void select(int... rows) {
        for (int i : rows) {
            row(i).performLongClick();
            TestDevice.settle();
        }
    }

    /** Long-presses the rows, then selection panel → Save → item. */
    private void shareSelected(int item, int... rows) {
        select(rows);
        TestDevice.click(activity.findViewById(R.id.btnSave));
        TestDevice.click(popup(item));
    }

    /** The intent inside the chooser started last. */
    private Intent chooser() {
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // Unwraps EXTRA_INTENT so callers check the send intent rather than the chooser around it.
        return started.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static List<File> streams(Intent send) {
        List<File> files = new ArrayList<>();
        // Each URI must come from the app's FileProvider, and its last path segment is taken as a
        // file name inside BACKUP.
        for (Uri uri : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            assertEquals("arcana.appspot.fileprovider", uri.getAuthority());
            files.add(new File(BACKUP, uri.getLastPathSegment()));
        }
        return files;
    }
}
