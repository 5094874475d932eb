/*
 * Opens PlanetActivity for Earth with the index the main screen would send. It checks the name and
 * its colour, then how the prev and next buttons step the WebView through Earth's four pages and
 * set each other's enabled state.
 */
package com.solmetro.planet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.solmetro.planet.data.DataHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlanetActivityTest {
    /**
     * Earth's pages run from earth0.html to earth3.html under this folder.
     */
    private static final String PAGES = "file:///android_asset/planet/";

    @Before
    public void setUp() {
        // Clears the shared instance, so each test does its own init.
        DataHelper.sInstance = null;
    }

    private static String page(PlanetActivity activity) {
        // Robolectric's WebView shadow records the last URL loaded without rendering anything.
        return shadowOf((WebView) activity.findViewById(R.id.web)).getLastLoadedUrl();
    }

    @Test
    public void pagesStepWithinTheFourOfEarth() {
        // The index of Earth, as the main screen hands it on
        DataHelper.init(RuntimeEnvironment.getApplication());
        DataHelper data = DataHelper.getInstance();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanetActivity.class)
                .putExtra(PlanetActivity.EXTRA_INDEX, data.indexOfImage(data.getImageList().get(3)));
        PlanetActivity activity = Robolectric.buildActivity(PlanetActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.name);
        Button prev = activity.findViewById(R.id.prev);
        Button next = activity.findViewById(R.id.next);

        assertEquals("Earth", name.getText().toString());
        int[] colors = activity.getResources().getIntArray(R.array.planet_colors);
        assertEquals(colors[3], name.getCurrentTextColor());
        assertEquals(PAGES + "earth0.html", page(activity));
        assertFalse(prev.isEnabled());

        next.performClick();
        next.performClick();
        // Three steps reach earth3.html, the last page, where next becomes disabled.
        next.performClick();
        assertEquals(PAGES + "earth3.html", page(activity));
        assertFalse(next.isEnabled());
        // performClick calls the listener even on a disabled button, so this checks that getNext
        // at the last page keeps earth3.html.
        next.performClick();
        assertEquals(PAGES + "earth3.html", page(activity));

        prev.performClick();
        assertEquals(PAGES + "earth2.html", page(activity));
        // One step back re-enables next.
        assertTrue(next.isEnabled());
    }

}
