/*
 * Drives the main screen under Robolectric at a landscape 533 by 320 dp size with native graphics.
 * Each test clears DataHelper, launches MainActivity and takes its PlanetView. The helpers build
 * MotionEvents with one or more pointers and dispatch them to the view. They then advance the main
 * looper so the posted tap-animation frames run, and the next started activity shows whether a
 * planet page opened. The tests cover drawing at the start offsets, a two-finger pinch, taps on
 * Earth and on empty space, and a single-pointer stretch path chosen through
 * MultiTouchController's ROM_TYPE.
 */
package com.solmetro.planet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.solmetro.planet.data.DataHelper;
import com.solmetro.planet.model.ImageInfo;
import com.solmetro.planet.multitouch.MultiTouchController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w533dp-h320dp-land")
public class MainActivityTest {
    // DataHelper's start offsets in dip, density 1 here
    private static final int[][] OFFSETS = {{-102, -59}, {65, 141}, {127, 120}, {185, 40}, {236, 111},
            {186, 207}, {291, 151}, {407, 14}, {460, 172}};
    /**
     * Earth's position in DataHelper's list, which is also the value sent as EXTRA_INDEX.
     */
    private static final int EARTH = 3;

    private MainActivity mActivity;
    private PlanetView mView;

    @Before
    public void setUp() {
        DataHelper.sInstance = null;
        start();
    }

    private void start() {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        // The content frame's first child is the PlanetView that onCreate set as the content.
        mView = (PlanetView) content.getChildAt(0);
    }

    private void touch(int action, float... xy) {
        // xy holds one x, y pair per pointer, and each pointer's id equals its index.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times, meta and button state, device, source and flags are all 0, and the precisions are
        // 1; only the action and the pointers matter here.
        mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // A second of idle lets the tap animation's five 30 ms frames and the final startActivity
        // run before the test checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Intent startedActivity() {
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void drawsTheNinePlanetsAtTheirStartOffsets() {
        Bitmap picture = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
        mView.draw(new Canvas(picture));
        int[] colors = mActivity.getResources().getIntArray(R.array.planet_colors);
        List<ImageInfo> planets = DataHelper.getInstance().getImageList();
        for (int i = 0; i < OFFSETS.length; i++) {
            // The centre of each circle, or the screen's corner for the Sun's
            int x = Math.max(0, OFFSETS[i][0] + planets.get(i).getBmp().getWidth() / 2);
            // Earth's 50 px circle gives (185 + 25, 40 + 25) = (210, 65), the point the tap tests
            // touch; a negative sum clamps to 0.
            int y = Math.max(0, OFFSETS[i][1] + planets.get(i).getBmp().getHeight() / 2);
            // Each centre pixel must equal that planet's planet_colors entry, so the order of the
            // list and the order of the colour array must agree.
            assertEquals(planets.get(i).getName(), colors[i], picture.getPixel(x, y));
        }
    }

    @Test
    public void pinchOfSeveralMovesScalesByTheWholeSpread() {
        // One finger rests on Earth's centre while the other spreads from 100 to 300 px away
        touch(MotionEvent.ACTION_DOWN, 210, 65);
        // Pointer index 1 goes down at (310, 65), 100 px to the right of the first finger.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 210, 65, 310, 65);
        // The second finger moves to 360, 410, 460 and 510, ending 300 px from the first.
        for (int x = 360; x <= 510; x += 50) {
            touch(MotionEvent.ACTION_MOVE, 210, 65, x, 65);
        }
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 210, 65, 510, 65);
        // The last finger lifts over Earth's centre, but a second finger came down during the
        // gesture, so PlanetView no longer treats it as a tap.
        touch(MotionEvent.ACTION_UP, 210, 65);

        // Expected scale: 1 plus the spread's growth over its final length, 1 + (300 − 100) / 300
        // ≈ 1.667, taken over the whole gesture and not just the last move.
        assertEquals(1 + 200f / 300, mView.getScale(), 1e-4);
        ImageInfo earth = DataHelper.getInstance().getImageList().get(EARTH);
        // setScale scales every image, so Earth's 50 px width becomes about 83.3 px.
        assertEquals(50 * (1 + 200f / 300), earth.getCurrentImageRectF().width(), 1e-3);
        // The lift over Earth ends the pinch and opens nothing
        assertNull(startedActivity());
    }

    @Test
    public void tapOnEarthOpensItsPage() {
        touch(MotionEvent.ACTION_DOWN, 210, 65);
        // A down and an up at one point with no second finger count as a tap; the idle in touch
        // runs the growth animation before the page opens.
        touch(MotionEvent.ACTION_UP, 210, 65);

        Intent intent = startedActivity();
        assertEquals(PlanetActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(EARTH, intent.getIntExtra(PlanetActivity.EXTRA_INDEX, -1));
    }

    @Test
    public void tapOnEmptySpaceOpensNothing() {
        // The test expects no planet under this point, so tap's scan matches nothing and no
        // animation is posted.
        touch(MotionEvent.ACTION_DOWN, 400, 300);
        touch(MotionEvent.ACTION_UP, 400, 300);

        assertNull(startedActivity());
    }

    @Test
    public void otherPlatformsStretchReachesSetScale() throws Exception {
        // Where MotionEvent has no getPointerCount, MultiTouchController picks CYMultiTouchController
        Field romType = MultiTouchController.class.getDeclaredField("ROM_TYPE");
        romType.setAccessible(true);
        int platform = romType.getInt(null);
        // The flag must be set before start, because PlanetView's constructor builds the
        // controller; the finally restores it so later tests take the normal path.
        romType.setInt(null, 1);
        try {
            start();
        } finally {
            romType.setInt(null, platform);
        }
        // Two fingers show as one event whose size packs their extents: 1280 and 1792 of 4095
        stretch(MotionEvent.ACTION_DOWN, 0, 1280 << 12);
        stretch(MotionEvent.ACTION_MOVE, 200, 1280 << 12);
        // The extent grows from 1280 to 1792, and this growth is the stretch expected to lift the
        // scale above 1.2.
        stretch(MotionEvent.ACTION_MOVE, 400, 1792 << 12);
        stretch(MotionEvent.ACTION_UP, 500, 1792 << 12);

        assertTrue(mView.getScale() > 1.2f);
    }

    private void stretch(int action, long time, int size) {
        // Single-pointer obtain: x and y 200, pressure 1, the packed value as size, meta state 0,
        // precisions 1, device 0, edge flags 0.
        mView.dispatchTouchEvent(MotionEvent.obtain(0, time, action, 200, 200, 1, size, 0, 1, 1, 0, 0));
    }
}
