/*
 * Tests of the search entry points: trampoline activities that finish and hand over to the main
 * activity, the microphone's audio permission round trip, and what a speech result does to the two
 * tabs. The device holds two launchable apps, Alpha and Alps, whose labels share the prefix "alp",
 * so a result can match both or just one.
 */
package arcana.appspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.speech.RecognizerIntent;
import android.view.View;

import arcana.appspot.storage.PreferenceStore;
import arcana.appspot.ui.activities.ASActivityWithPermissionRequest;
import arcana.appspot.ui.activities.fakeactivities.ASFakeActivityOfMicrophoneTap;
import arcana.appspot.ui.activities.fakeactivities.ASFakeActivityOfRecent;
import arcana.appspot.ui.activities.fakeactivities.ASFakeActivityOfTextTap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {
    /**
     * Records started activities and granted permissions for the whole application, across every
     * activity a test builds.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * Reused both to grant the permission and to fill the answer to the permission request.
     */
    private final String[] audio = {Manifest.permission.RECORD_AUDIO};

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        TestDevice.install("com.example.alpha", "Alpha", true, 0);
        TestDevice.install("com.example.alps", "Alps", true, 0);
    }

    /** The trampoline finishes after opening the app; the app then opens search and clears the flag. */
    private ASActivityWithPermissionRequest trampoline(Class<? extends Activity> fake) {
        assertTrue(Robolectric.buildActivity(fake).setup().get().isFinishing());
        // The trampoline's only start must be the main activity; consuming it here means later
        // checks see only what came after.
        assertEquals(ASActivityWithPermissionRequest.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        // start() builds a fresh main activity with a default intent, so the search header it
        // shows must come from state the trampoline left behind.
        ASActivityWithPermissionRequest activity = TestDevice.start().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.headerSearch).getVisibility());
        return activity;
    }

    @Test
    public void textTrampolineOpensSearch() {
        trampoline(ASFakeActivityOfTextTap.class);
        assertFalse(new PreferenceStore(RuntimeEnvironment.getApplication()).isSearchTextOpen());
        // Opening text search starts nothing further.
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void microphoneTrampolineOpensSearchAndListens() {
        // Granted beforehand, so the microphone path can go straight to listening without a
        // permission request.
        app.grantPermissions(audio);
        trampoline(ASFakeActivityOfMicrophoneTap.class);
        assertFalse(new PreferenceStore(RuntimeEnvironment.getApplication()).isMicrophoneOpen());
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, app.getNextStartedActivity().getAction());
    }

    @Test
    public void recentTrampolineShowsItsHintAndFinishes() {
        // Unlike the other trampolines, this one only shows a hint before finishing.
        assertTrue(Robolectric.buildActivity(ASFakeActivityOfRecent.class).setup().get().isFinishing());
        assertEquals("Recent apps cannot be opened from here.", ShadowToast.getTextOfLatestToast());
    }

    /** Answers the pending permission dialog the way the system does. */
    private void answer(ASActivityWithPermissionRequest activity, int result) {
        // The permission request shows up as an activity started for result. Answering it with the
        // platform's name and result extras delivers the outcome the way the system dialog would,
        // with result holding the single audio permission's answer.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", audio)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    @Test
    public void microphoneAsksForAudioAndListensOnlyOnceGranted() {
        ASActivityWithPermissionRequest activity = TestDevice.start().get();
        TestDevice.click(activity.findViewById(R.id.microphone));
        assertEquals(Arrays.asList(audio), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        answer(activity, PackageManager.PERMISSION_DENIED);
        // A denial must not start the recognizer.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        TestDevice.click(activity.findViewById(R.id.microphone));
        // The grant is recorded before the answer so that a permission check made on the result
        // agrees with it.
        app.grantPermissions(audio);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // From here on, an intent that no installed activity handles throws instead of being
        // recorded. No speech recognizer is installed, so the third tap must end in the
        // unsupported toast.
        app.checkActivities(true);
        TestDevice.click(activity.findViewById(R.id.microphone));
        assertEquals("Voice search is not supported on this device.", ShadowToast.getTextOfLatestToast());
    }

    private void hear(ASActivityWithPermissionRequest activity, String... words) {
        // Delivered as the recognizer's result; settling afterwards lets the filtering and any
        // launch run.
        Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(words)));
        shadowOf(activity).receiveResult(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), Activity.RESULT_OK, data);
        TestDevice.settle();
    }

    @Test
    public void resultFiltersBothTabsAndLaunchesASingleMatch() {
        app.grantPermissions(audio);
        ASActivityWithPermissionRequest activity = TestDevice.start().get();
        TestDevice.click(activity.findViewById(R.id.microphone));
        // Drops the recognizer start from the tap so the checks below see only app launches.
        app.clearNextStartedActivities();
        // Only the first candidate becomes the search text; it matches both apps, so nothing is
        // launched.
        hear(activity, "alp", "help");
        assertEquals("alp", activity.getSearchText());
        assertEquals(Arrays.asList("com.example.alpha", "com.example.alps"), TestDevice.shown(activity, 0));
        assertEquals(Arrays.asList("com.example.alpha", "com.example.alps"), TestDevice.shown(activity, 1));
        assertNull(app.getNextStartedActivity());
        // A result matching one app narrows the list to that app and launches its package.
        hear(activity, "alps");
        assertEquals(Arrays.asList("com.example.alps"), TestDevice.shown(activity, 1));
        assertEquals("com.example.alps", app.getNextStartedActivity().getPackage());
    }
}
