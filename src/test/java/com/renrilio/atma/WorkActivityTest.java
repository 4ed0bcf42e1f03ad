/*
 * Drives WorkActivity under Robolectric against an AtmaServer started once for the class, covering
 * the date and hour spinners, the spinners filled from the server, the hour difference, the switch
 * between work and leave, location with and without permission, the camera flow, the order of the
 * form checks and the records the server receives. Before each test signIn writes the user and
 * this server's address into preferences. locationAt sets the providers and a last fix,
 * installCamera registers an app for the capture intent, takePhoto acts as the camera, and
 * idleUntil pumps the main looper until background calls finish.
 */
package com.renrilio.atma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.AtmaServer;

/** The work screen's jobs, run as the app runs them, against the server replacement in stubs/. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WorkActivityTest.AddressGeocoder.class)
public class WorkActivityTest {

    /** The device's geocoder: it names each position "Near lat,long". */
    @Implements(Geocoder.class)
    public static class AddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            // String concatenation of doubles gives Near 25.5,85.1 for 25.5 and 85.1, and Near
            // 26.0,86.0 for 26 and 86, as the location tests expect.
            address.setAddressLine(0, "Near " + latitude + "," + longitude);
            return Collections.singletonList(address);
        }
    }

    /**
     * Its leaves() and works() lists grow across tests, so tests read either the newest entry or
     * an index taken before the action.
     */
    private static AtmaServer server;
    private Context app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AtmaServer(0, Files.createTempDirectory("atma-test"));
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signIn() {
        // FileProvider keeps its roots in a static cache, which outlives each test's own folders here
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        app = RuntimeEnvironment.getApplication();
        // The base URL points at this class's server; addBeforeTheMastersArriveAsksForAVillage
        // overwrites it with an address that gives no reply.
        app.getSharedPreferences(PreferenceHelper.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(PreferenceHelper.KEY_ID, "1")
                .putString(PreferenceHelper.KEY_DIST, "5")
                .putString(PreferenceHelper.KEY_BLOCK, "12")
                .putString(PreferenceHelper.KEY_BASE_URL, "http://127.0.0.1:" + server.port() + "/dashboard/Atma_app/")
                .commit();
    }

    private WorkActivity open() {
        // setup runs the activity through create, start, resume and visible, so its start-up work,
        // such as asking for the location permission, is done when open returns.
        return Robolectric.buildActivity(WorkActivity.class).setup().get();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up after 400 rounds of 25 ms, about 10 seconds, and the final assert then fails
        // the test; idling each round runs callbacks that worker threads posted to the main
        // looper.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads the current text of any TextView, including EditText fields and the hours label.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void select(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        // Idling after setSelection delivers the spinner's selection callback before the test
        // reads its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowLocationManager locationAt(boolean providerOn, double latitude, double longitude) {
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Network is always switched off, so the tracker reads only this GPS fix; with providerOn
        // false neither provider is on, which leads to the settings alert.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, providerOn);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        return locations;
    }

    private void installCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Makes the package manager report an app for ACTION_IMAGE_CAPTURE, as it would on a
        // device with a camera app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** Takes a photo as the camera app would: writes a 2048x1536 JPEG to the URI it was given. */
    private File takePhoto(WorkActivity activity, int result) throws Exception {
        installCamera();
        // Both permissions are granted up front so the click goes straight to the capture intent;
        // cameraWaitsForBothItsPermissions covers the request path.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        activity.findViewById(R.id.btnCamera1).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI comes from the app's FileProvider, and its last segment names the
        // temporary file in the cache folder, which must already exist when the camera is started.
        assertEquals("com.renrilio.atma.fileprovider", output.getAuthority());
        File file = new File(app.getCacheDir(), output.getLastPathSegment());
        assertTrue(file.exists());
        if (result == Activity.RESULT_OK) {
            try (OutputStream out = new FileOutputStream(file)) {
                // The valid-work test later expects the stored photo at half of each side of this
                // 2048x1536 picture, 1024x768.
                Bitmap.createBitmap(2048, 1536, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // With RESULT_CANCELED nothing is written and the activity is expected to delete the empty
        // file, as cancelledPhotoDeletesItsFile checks.
        shadowOf(activity).receiveResult(capture, result, null);
        shadowOf(Looper.getMainLooper()).idle();
        return file;
    }

    @Test
    public void opensWithTodayAndHourSpinnersAndUpCloses() {
        WorkActivity activity = open();
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date()),
                text(activity, R.id.work_date));
        Spinner from = activity.findViewById(R.id.time_from);
        // Hours 0 to 24 give 25 entries, so position 24 reads 24 and each position equals its
        // hour.
        assertEquals(25, from.getCount());
        assertEquals("24", from.getItemAtPosition(24));
        assertEquals(25, ((Spinner) activity.findViewById(R.id.time_to)).getCount());
        ActionBar bar = activity.getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Clicking the home item acts as the up arrow, which finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mastersOfTheUsersBlockFillTheSpinners() throws Exception {
        WorkActivity activity = open();
        Spinner village = activity.findViewById(R.id.village);
        // The lists come from the server, so the spinner stays empty until the reply is posted
        // back; position 0 of each spinner is a prompt, not a real entry.
        idleUntil(() -> village.getCount() > 0);
        assertEquals(3, village.getCount());
        assertEquals("SELECT VILLAGE", village.getItemAtPosition(0));
        assertEquals("Rampur", village.getItemAtPosition(1));
        assertEquals("Sitapur", village.getItemAtPosition(2));
        Spinner activitySpinner = activity.findViewById(R.id.activity);
        assertEquals("SELECT ACTIVITY", activitySpinner.getItemAtPosition(0));
        assertEquals("Exposure Visit", activitySpinner.getItemAtPosition(2));
        Spinner sub = activity.findViewById(R.id.sub_activity);
        assertEquals("SELECT SUB ACTIVITY", sub.getItemAtPosition(0));
        assertEquals("Soil Testing", sub.getItemAtPosition(1));
    }

    @Test
    public void chosenHoursShowTheirDifference() {
        WorkActivity activity = open();
        select(activity, R.id.time_from, 9);
        select(activity, R.id.time_to, 17);
        // Positions 9 and 17 are hours 9 and 17, and 17 - 9 = 8.
        assertEquals("8 Hours", text(activity, R.id.txtHours));
    }

    @Test
    public void radioGroupSwitchesBetweenWorkAndLeave() {
        WorkActivity activity = open();
        ((RadioButton) activity.findViewById(R.id.radioLeave)).setChecked(true);
        // Each radio button shows its own page and sets the other to GONE, not just invisible.
        assertEquals(View.GONE, activity.findViewById(R.id.work_page).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.leave_page).getVisibility());
        ((RadioButton) activity.findViewById(R.id.radioDuty)).setChecked(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.work_page).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.leave_page).getVisibility());
    }

    @Test
    public void leaveIsStoredForTheUser() throws Exception {
        WorkActivity activity = open();
        ((RadioButton) activity.findViewById(R.id.radioLeave)).setChecked(true);
        ((EditText) activity.findViewById(R.id.leave_detail)).setText("Sick");
        activity.findViewById(R.id.btnLeave).performClick();
        // The activity finishes only after the server answers, so finishing marks the end of the
        // round trip.
        idleUntil(activity::isFinishing);
        assertEquals("Leave Added Successfully!", ShadowToast.getTextOfLatestToast());
        // The newest entry of leaves() is this test's leave, because the list keeps earlier tests'
        // records.
        Map<String, String> leave = server.leaves().get(server.leaves().size() - 1);
        assertEquals("1", leave.get("user_id"));
        assertEquals("Sick", leave.get("reason"));
    }

    @Test
    public void grantedLocationFillsPositionAndAddressAndRefreshReadsAgain() {
        // The permission is granted before open, so the activity reads the position during
        // start-up without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = locationAt(true, 25.5, 85.1);
        WorkActivity activity = open();
        assertEquals("25.5", text(activity, R.id.latitude));
        assertEquals("85.1", text(activity, R.id.longitude));
        assertEquals("Near 25.5,85.1", text(activity, R.id.current_location));
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(26.0);
        moved.setLongitude(86.0);
        // A new last fix followed by refresh shows that the button reads the providers again
        // instead of keeping the first value, and the fields update at once.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, moved);
        activity.findViewById(R.id.btnRefreshLocation).performClick();
        assertEquals("26.0", text(activity, R.id.latitude));
        assertEquals("Near 26.0,86.0", text(activity, R.id.current_location));
    }

    @Test
    public void locationPermissionIsAskedForAndReadOnceGranted() {
        locationAt(true, 25.5, 85.1);
        WorkActivity activity = open();
        // Without the permission the activity asks with request code 999 and leaves latitude
        // empty.
        assertEquals(999, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("", text(activity, R.id.latitude));
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        activity.onRequestPermissionsResult(999, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("You need to grant permission", ShadowToast.getTextOfLatestToast());
        // A denial only shows a toast; after refresh a different request object with the same code
        // shows that the button asks again.
        Object firstRequest = shadowOf(activity).getLastRequestedPermission();
        activity.findViewById(R.id.btnRefreshLocation).performClick();
        assertNotSame(firstRequest, shadowOf(activity).getLastRequestedPermission());
        assertEquals(999, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // Granting on the application as well as passing GRANTED keeps the result in line with the
        // device's state, and the position is then read at once.
        activity.onRequestPermissionsResult(999, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("25.5", text(activity, R.id.latitude));
        assertEquals("Near 25.5,85.1", text(activity, R.id.current_location));
    }

    @Test
    public void noProviderOnShowsTheSettingsAlert() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With GPS off here and network off in locationAt, no provider is on, so the alert that
        // opens is the one built by GPSTracker's showSettingsAlert.
        locationAt(false, 25.5, 85.1);
        open();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertTrue(alert.isShowing());
        assertEquals("GPS is not enabled. Do you want to go to settings menu?",
                shadowOf(alert).getMessage().toString());
    }

    @Test
    public void takenPhotoShowsAndClearRemovesIt() throws Exception {
        WorkActivity activity = open();
        File photo = takePhoto(activity, Activity.RESULT_OK);
        ImageView image = activity.findViewById(R.id.imageView1);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
        // A taken photo replaces the camera button with the clear button.
        assertEquals(View.GONE, activity.findViewById(R.id.btnCamera1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clear1).getVisibility());
        activity.findViewById(R.id.clear1).performClick();
        assertNull(image.getDrawable());
        // The file may be removed after the click returns, so the test waits for it to disappear.
        idleUntil(() -> !photo.exists());
    }

    @Test
    public void cancelledPhotoDeletesItsFile() throws Exception {
        File photo = takePhoto(open(), Activity.RESULT_CANCELED);
        // A cancelled capture leaves no empty file behind in the cache folder.
        assertFalse(photo.exists());
    }

    @Test
    public void cameraWaitsForBothItsPermissions() {
        WorkActivity activity = open();
        installCamera();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.btnCamera1).performClick();
        // With WRITE_EXTERNAL_STORAGE still missing, the click asks for permissions with request
        // code 8 instead of starting the camera.
        assertEquals(8, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(8,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Drains every started activity and checks that none is a capture, since one denied
        // permission out of two must block the camera.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        }
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachFormCheckSaysItsOwnMessage() throws Exception {
        WorkActivity activity = open();
        idleUntil(() -> ((Spinner) activity.findViewById(R.id.village)).getCount() > 0);
        // Each step clears the complaint of the step before and presses Add again, so the toasts
        // follow the order in which the activity checks the form: village, activity, location,
        // hours, photo, and a photo whose file is gone.
        String[] expected = {"Please select Village", "Please Select Activity OR Fill other Activity",
                "Location Should Not be Empty, Please Check your GPS", "Please Select Valid Working Hours",
                "Please Capture Image", "Please Capture Image"};
        for (int step = 0; step < expected.length; step++) {
            // An activity chosen without a sub activity still fails the activity check; the text
            // typed into other activity in the next step passes it.
            if (step == 1) {
                select(activity, R.id.village, 1);
                select(activity, R.id.activity, 1);
            } else if (step == 2) {
                ((EditText) activity.findViewById(R.id.other_activity)).setText("Meeting");
            } else if (step == 3) {
                ((EditText) activity.findViewById(R.id.current_location)).setText("Rampur market");
                // Equal from and to hours give zero hours, which the hours check rejects.
                select(activity, R.id.time_from, 10);
                select(activity, R.id.time_to, 10);
            } else if (step == 4) {
                select(activity, R.id.time_to, 12);
                // The photo is taken and then cleared, so the photo check finds none.
                takePhoto(activity, Activity.RESULT_OK);
                activity.findViewById(R.id.clear1).performClick();
            } else if (step == 5) {
                takePhoto(activity, Activity.RESULT_OK).delete(); // the system cleared the app's cache
            }
            activity.findViewById(R.id.btnAdd).performClick();
            assertEquals(expected[step], ShadowToast.getTextOfLatestToast());
        }
        // No step passes every check, so the activity is never finished.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void addBeforeTheMastersArriveAsksForAVillage() {
        // Port 1 gives no server reply, so the village spinner is still empty when Add is pressed
        // and the village check fires first.
        app.getSharedPreferences(PreferenceHelper.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(PreferenceHelper.KEY_BASE_URL, "http://127.0.0.1:1/dashboard/Atma_app/").commit();
        WorkActivity activity = open();
        activity.findViewById(R.id.btnAdd).performClick();
        assertEquals("Please select Village", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void validWorkIsStoredWithEveryFieldAndTheScaledPhoto() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationAt(true, 25.5, 85.1);
        WorkActivity activity = open();
        idleUntil(() -> ((Spinner) activity.findViewById(R.id.village)).getCount() > 0);
        // Village position 2 goes out as id 102 and sub-activity position 2 as id 12, as the
        // asserts below show.
        select(activity, R.id.village, 2);
        select(activity, R.id.activity, 1);
        select(activity, R.id.sub_activity, 2);
        select(activity, R.id.time_from, 9);
        select(activity, R.id.time_to, 17);
        takePhoto(activity, Activity.RESULT_OK);
        // The list's size before the click is the index of the record that this click adds.
        int before = server.works().size();
        activity.findViewById(R.id.btnAdd).performClick();
        idleUntil(activity::isFinishing);
        assertEquals("Work Added Successfully!", ShadowToast.getTextOfLatestToast());
        Map<String, String> work = server.works().get(before);
        assertEquals("1", work.get("user_id"));
        assertEquals("5", work.get("dist_id"));
        assertEquals("12", work.get("block_id"));
        assertEquals("102", work.get("village_id"));
        assertEquals("1", work.get("activity_id"));
        assertEquals("12", work.get("sub_activity_id"));
        // With a sub activity chosen, other_activity is sent as an empty string.
        assertEquals("", work.get("other_activity"));
        assertEquals(text(activity, R.id.work_date), work.get("work_date"));
        assertEquals("25.5", work.get("lat"));
        assertEquals("85.1", work.get("lang"));
        assertEquals("Near 25.5,85.1", work.get("location"));
        assertEquals("9", work.get("from_time"));
        assertEquals("17", work.get("to_time"));
        // tot_hours carries the plain difference 17 - 9, without the Hours suffix shown on screen.
        assertEquals("8", work.get("tot_hours"));
        // img_file is the path where the server wrote the uploaded photo; 1024x768 is half of each
        // side of the 2048x1536 capture.
        BufferedImage photo = ImageIO.read(new File(work.get("img_file")));
        assertEquals(1024, photo.getWidth());
        assertEquals(768, photo.getHeight());
    }
}
