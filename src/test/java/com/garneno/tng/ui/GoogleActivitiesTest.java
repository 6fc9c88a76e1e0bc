/*
 * Opens GoogleFenceActivity, GoogleHistoryActivity and GoogleMapActivity without an intent, and
 * checks that each shows the google_screen text as the first child of its layout root and has no
 * R.id.back view.
 */
package com.garneno.tng.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garneno.tng.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each of the three screens opens with its layout, and no header whose Back does nothing. */
@RunWith(RobolectricTestRunner.class)
public class GoogleActivitiesTest {
    @Test
    public void eachScreenOpensWithItsLayout() {
        for (Class<? extends Activity> c : java.util.Arrays.asList(GoogleFenceActivity.class,
                GoogleHistoryActivity.class, GoogleMapActivity.class)) {
            Activity a = Robolectric.buildActivity(c).setup().get();
            // The layout root is the content frame's first child, and its own first child must be
            // the TextView; any other view type there throws ClassCastException.
            ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
            TextView body = (TextView) root.getChildAt(0);
            // The class name labels each assertion, so a failure names the screen.
            assertEquals(c.getSimpleName(), a.getString(R.string.google_screen), body.getText().toString());
            assertNull(c.getSimpleName() + " shows a Back that does nothing", a.findViewById(R.id.back));
        }
    }
}
