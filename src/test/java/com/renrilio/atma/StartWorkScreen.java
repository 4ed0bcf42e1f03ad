/*
 * Builds WorkActivity for a user whose id, district, block and server come from system properties
 * with fixed defaults, then waits for the village spinner to fill or for a toast before printing.
 * print walks the content view depth first and writes one line for each visible spinner, check box
 * or radio button, text field and photo view, descending only into visible groups.
 */
package com.renrilio.atma;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its launcher does: WorkActivity under Robolectric, for a user signed in as sign-in would
 * store them, against the server named by -Datma.server, and prints what the screen shows.
 * Run by the README's start command; left out of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartWorkScreen {

    @Test
    public void start() throws InterruptedException {
        // The preferences are written before the activity is built, and commit finishes the write
        // before that happens.
        RuntimeEnvironment.getApplication().getSharedPreferences(PreferenceHelper.PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(PreferenceHelper.KEY_ID, System.getProperty("atma.user", "1"))
                .putString(PreferenceHelper.KEY_DIST, System.getProperty("atma.dist", "5"))
                .putString(PreferenceHelper.KEY_BLOCK, System.getProperty("atma.block", "12"))
                .putString(PreferenceHelper.KEY_BASE_URL,
                        System.getProperty("atma.server", "http://127.0.0.1:8080/dashboard/Atma_app/"))
                .commit();
        WorkActivity activity = Robolectric.buildActivity(WorkActivity.class).setup().get();
        Spinner village = activity.findViewById(R.id.village);
        // At most 200 rounds of 25 ms, about 5 seconds; each round idles the main looper so
        // replies posted from worker threads run, and the loop stops early once villages arrive or
        // any toast is shown.
        for (int i = 0; i < 200 && village.getCount() == 0 && ShadowToast.shownToastCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        System.out.println("== " + activity.getSupportActionBar().getTitle() + " (up arrow: back)");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
        System.out.println("last message: " + ShadowToast.getTextOfLatestToast());
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with its whole subtree, so only the visible
        // page of the form is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view without an id prints with an empty name; others print the id's entry name from
        // the resources.
        String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < spinner.getCount(); i++) {
                // The selected item is bracketed: for items A, B, C with B selected the line reads
                // name: A [B] C.
                items.append(i == spinner.getSelectedItemPosition() ? " [" : " ").append(spinner.getItemAtPosition(i))
                        .append(i == spinner.getSelectedItemPosition() ? "]" : "");
            }
            System.out.println(name + ":" + items);
        } else if (view instanceof CompoundButton) {
            System.out.println((((CompoundButton) view).isChecked() ? "(x) " : "( ) ") + ((TextView) view).getText());
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in parentheses instead of its text.
            System.out.println(name + ": " + (text.length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
        } else if (view instanceof ImageView && !(view instanceof android.widget.ImageButton)) {
            System.out.println(name + ": " + (((ImageView) view).getDrawable() == null ? "no photo" : "photo"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
