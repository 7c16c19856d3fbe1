/*
 * Drives the details screen from the app lists. setUp installs a debuggable app with a signer
 * certificate, a version code, an install time, seven requested permissions and a copied resource
 * APK. It also installs a second app whose APK holds only a manifest without uses-sdk, then starts
 * the launcher activity. Each test taps a list row, waits for the thread that reads the APK, and
 * compares the shown text and row visibility with the values that were set up. The tests also
 * cover leaving the screen with back, and destroying the activity while a size update is still
 * posted.
 */
package arcana.appspot;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import arcana.appspot.ui.activities.ASActivityWithPermissionRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Base64;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AppDetailsTest {
    /** Self-signed certificate of "CN=Jane Dev,O=Acme,C=DE". */
    private static final String CERT = "MIIBeDCCAR6gAwIBAgIJAO5L9I9Dl+avMAoGCCqGSM49BAMCMC8xCzAJBgNVBAYTAkRFMQ0wCwYDVQQKEw"
            + "RBY21lMREwDwYDVQQDEwhKYW5lIERldjAgFw0yNjEyMTIxODA3MDBaGA8yMTI2MTExODE4MDcwMFowLzELMAkGA1UEBhMCREUxDTALBgNV"
            + "BAoTBEFjbWUxETAPBgNVBAMTCEphbmUgRGV2MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEUIl20Jl1ANGs6r666m1yrY9EbvQXi4TBzK+X"
            + "LmXAxbGJzEDPBAf/YQOq+tzmAJo3wB+05mf5Ak/kUfOtFVC8ZKMhMB8wHQYDVR0OBBYEFMeHAdJtmhLWOIrbBMOOA+W886NjMAoGCCqGSM49"
            + "BAMCA0gAMEUCIQD19/BAku6jxWa72XsbUl/hlsKU3RLt0aq6Ws1pxjSr1AIgYi3StB0+vd3Af6LD8nrYLo96JM2ZzxH0FC5Ox+r2w5Y=";

    /**
     * As a JUnit rule, the folder is created before each test and deleted afterwards, so each test
     * gets fresh APK copies.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<ASActivityWithPermissionRequest> controller;
    private ASActivityWithPermissionRequest activity;

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        // FLAG_DEBUGGABLE is what makes the details screen show "Debug build" for this app.
        PackageInfo info = TestDevice.install("com.example.alpha", "Alpha", true, ApplicationInfo.FLAG_DEBUGGABLE);
        // Points at a real file, so the screen can read the APK's size, modification time and SDK
        // levels.
        info.applicationInfo.sourceDir = apk("alpha.apk", true).getPath();
        info.firstInstallTime = noon(2020, 3, 15);
        info.setLongVersionCode(42);
        // Seven permissions, two more than the five the collapsed list shows, so the "..." marker
        // and the "Show all" toggle both come into play.
        info.requestedPermissions = new String[] {"android.permission.INTERNET", "android.permission.CAMERA",
                "a.READ_SMS", "a.B", "a.C", "a.D", "a.E"};
        // SigningInfo has no public constructor, so Robolectric creates it and its shadow is given
        // the decoded certificate.
        info.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(info.signingInfo).setSignatures(new Signature[] {new Signature(Base64.getDecoder().decode(CERT))});
        // Installs the edited PackageInfo again so the package manager returns the fields set
        // above.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // Beta's APK has no readable uses-sdk, so its SDK rows are expected to be hidden.
        TestDevice.install("com.example.beta", "Beta", false, 0).applicationInfo.sourceDir =
                apk("beta.apk", false).getPath();
        controller = TestDevice.start();
        activity = controller.get();
    }

    /** A copy of the build's resources.ap_ (manifest has uses-sdk 14/29), or its manifest alone without uses-sdk. */
    private File apk(String name, boolean full) throws IOException {
        Properties config = new Properties();
        // The path to the build's resource APK comes from the test config properties found on the
        // test classpath.
        config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        File source = new File(config.getProperty("android_resource_apk"));
        File file = new File(tmp.getRoot(), name);
        if (full) {
            Files.copy(source.toPath(), file.toPath());
            // Sets a fixed modification time, which the screen shows as the update date.
            file.setLastModified(noon(2021, 7, 4));
            return file;
        }
        // Builds a zip whose only entry is the manifest.
        try (ZipFile in = new ZipFile(source); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // ISO-8859-1 maps each byte to exactly one char and back, so the binary manifest
            // survives the string round trip unchanged.
            String manifest = new String(in.getInputStream(in.getEntry("AndroidManifest.xml")).readAllBytes(), ISO_8859_1);
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            // The pattern matches the tag name as UTF-16 text, with a zero byte after each ASCII
            // letter. Changing one letter keeps the byte length, so the file stays parseable but
            // has no uses-sdk element.
            out.write(manifest.replace("u\0s\0e\0s\0-\0s\0d\0k", "u\0s\0e\0s\0-\0s\0d\0x").getBytes(ISO_8859_1));
        }
        return file;
    }

    private static long noon(int year, int month, int day) {
        // Takes 12:00 local time in the system zone and converts it to epoch milliseconds, so a
        // screen that formats in the same zone shows the day that was asked for.
        return LocalDateTime.of(year, month, day, 12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Taps row i of tab 0 (Alpha, AppSpot) or 1 (Alpha, AppSpot, Beta); waits for the APK reader thread. */
    private void openDetails(int tab, int i) throws InterruptedException {
        tapRow(tab, i, true);
        TestDevice.settle();
    }

    /** The tap, with the main looper run after it or not, and the wait for the APK reader thread. */
    private void tapRow(int tab, int i, boolean settle) throws InterruptedException {
        // Takes a snapshot of the live threads so that only threads started by the tap are waited
        // for.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        View row = ((AbsListView) TestDevice.tab(activity, tab).getView().findViewById(R.id.appsListView)).getChildAt(i);
        if (settle) {
            // With settle true, TestDevice.click is used; with settle false, performClick fires
            // the listener without going through TestDevice.click.
            TestDevice.click(row);
        } else {
            row.performClick();
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Waits only for new threads with the default "Thread-" name, as an unnamed Thread
            // gets, for up to two seconds each.
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                t.join(2000);
            }
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tappingARowShowsEveryDetailOfTheApp() throws Exception {
        openDetails(0, 0);
        // Opening the details hides the tab screen instead of stacking on top of it.
        assertEquals(true, shown(R.id.details_fragment_container));
        assertEquals(false, shown(R.id.tabs_screen));
        assertEquals("Alpha", text(R.id.txtAppNameDeatails));
        assertEquals("com.example.alpha", text(R.id.txtAppPackageDetails));
        assertEquals("1.0", text(R.id.txtAppVersionNameDetails));
        assertEquals("42", text(R.id.txtAppVersionCodeDetails));
        // The install time and the APK file's modification time are both shown as dd/MM/yyyy.
        assertEquals("15/03/2020", text(R.id.txtAppInstallationDateDetails));
        assertEquals("04/07/2021", text(R.id.txtAppUpdateDateDetails));
        // The signer's common name and organization are shown in lower case, and the country code
        // is shown as a country name.
        assertEquals("jane dev", text(R.id.txtSignatureName));
        assertEquals("acme", text(R.id.txtOperatorName));
        assertEquals("Germany", text(R.id.txtOperatorCountryName));
        assertEquals("Debug build", text(R.id.txtAppMode));
        // The size is the APK file's length in units of 10^6 bytes with two decimals; for example,
        // 2,500,000 bytes gives "2.50 MB".
        assertEquals(String.format("%.2f MB", new File(tmp.getRoot(), "alpha.apk").length() / 1E06F),
                text(R.id.txtApkSize));
        assertEquals("14", text(R.id.txtMinSdk));
        assertEquals("29", text(R.id.txtTargetSdk));
        // Each permission is shown as the part after its last dot, lower-cased with underscores
        // turned to spaces; for example, "a.READ_SMS" becomes "read sms".
        String five = "internet\ncamera\nread sms\nb\nc\n";
        assertEquals(five + "...", text(R.id.txtAppPermissions));
        // The toggle expands the list to all seven permissions and relabels itself "Hide"; a
        // second tap restores the collapsed list.
        TestDevice.click(activity.findViewById(R.id.txtShowAllPermissions));
        assertEquals("Hide", text(R.id.txtShowAllPermissions));
        assertEquals(five + "d\ne\n", text(R.id.txtAppPermissions));
        TestDevice.click(activity.findViewById(R.id.txtShowAllPermissions));
        assertEquals("Show all", text(R.id.txtShowAllPermissions));
        assertEquals(five + "...", text(R.id.txtAppPermissions));

        TestDevice.click(activity.findViewById(R.id.imgIconAppDetails));
        // Tapping the icon starts an activity of the shown app's own package.
        assertEquals("com.example.alpha", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void rowsWithoutValuesAreHiddenAndBackReturnsToTheLists() throws Exception {
        // Tab 1, row 2 is Beta.
        openDetails(1, 2);
        assertEquals("Beta", text(R.id.txtAppNameDeatails));
        assertEquals("Release build", text(R.id.txtAppMode));
        for (int id : new int[] {R.id.txtSignatureLayout, R.id.txtOperatorLayout, R.id.txtOperatorCountryLayout,
                R.id.txtMinSdk, R.id.txtTargetSdk, R.id.txtAppPermissions, R.id.txtShowAllPermissions}) {
            // The resource entry name is used as the failure message, so a failure names the row
            // that was wrongly shown.
            assertEquals(activity.getResources().getResourceEntryName(id), false, shown(id));
        }
        // Back is sent as a down and up key pair, then the main looper is run.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestDevice.settle();
        assertEquals(true, shown(R.id.tabs_screen));
        assertEquals(false, shown(R.id.details_fragment_container));

        // Reopening Alpha shows those rows again, so row visibility is set for each app rather
        // than carried over from the last one.
        openDetails(0, 0);
        assertEquals("Alpha", text(R.id.txtAppNameDeatails));
        for (int id : new int[] {R.id.txtSignatureLayout, R.id.txtApkSize, R.id.txtMinSdk, R.id.txtTargetSdk,
                R.id.txtAppPermissions}) {
            assertEquals(activity.getResources().getResourceEntryName(id), true, shown(id));
        }
        // The on-screen back button returns to the lists without a settle step.
        TestDevice.click(activity.findViewById(R.id.backBtn));
        assertEquals(true, shown(R.id.tabs_screen));
        assertEquals(false, shown(R.id.details_fragment_container));
    }

    @Test
    public void closingTheAppBeforeTheApkIsReadDoesNotCrash() throws Exception {
        openDetails(0, 0);
        TestDevice.click(activity.findViewById(R.id.backBtn));
        // A second tap fills the shown fragment at once; its size update is posted, and runs
        // only after the screen is gone.
        tapRow(0, 0, false);
        // Destroying the activity before settling lets the posted size update run against a screen
        // that is already gone.
        controller.destroy();
        TestDevice.settle();
    }
}
