/*
 * Checks DataHelper's one-time setup under Robolectric. getInstance must fail before init. After
 * init, the image list must hold nine bodies in order from the Sun to Neptune. Earth's text colour
 * must equal the fourth planet_colors entry, and indexOfImage must give a planet's list position.
 * Earth's reset matrix must place its bitmap's top-left corner at (185, 40).
 */
package com.solmetro.planet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.graphics.Matrix;

import com.solmetro.planet.data.DataHelper;
import com.solmetro.planet.model.ImageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {

    @Before
    public void setUp() {
        // Clears the shared instance, so no test sees a setup left by another.
        DataHelper.sInstance = null;
    }

    @Test
    public void getInstanceBeforeInitThrows() {
        assertThrows(IllegalStateException.class, DataHelper::getInstance);
    }

    @Test
    public void initBuildsTheCatalogue() {
        Context app = RuntimeEnvironment.getApplication();
        DataHelper.init(app);
        DataHelper data = DataHelper.getInstance();

        List<String> names = new ArrayList<String>();
        for (ImageInfo info : data.getImageList()) {
            names.add(info.getName());
        }
        assertArrayEquals(new String[] {"Sun", "Mercury", "Venus", "Earth", "Mars", "Jupiter", "Saturn",
                "Uranus", "Neptune"}, names.toArray());

        int[] colors = app.getResources().getIntArray(R.array.planet_colors);
        assertEquals(colors[3], data.getPlanetTxtColors().get("Earth").intValue());

        ImageInfo earth = data.getImageList().get(3);
        assertEquals(3, data.indexOfImage(earth));
        // reset returns the matrix to its start offset, as PlanetView does for every image before
        // drawing.
        earth.reset();
        float[] point = {0, 0};
        Matrix matrix = earth.getMatrix();
        // Mapping the origin through the matrix gives where the bitmap's top-left corner lands,
        // which for Earth matches the (185, 40) in MainActivityTest's offset table.
        matrix.mapPoints(point);
        assertEquals(185f, point[0], 0f);
        assertEquals(40f, point[1], 0f);
    }
}
