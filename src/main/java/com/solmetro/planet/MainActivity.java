/*
 * Shows the solar system screen, a PlanetView filling the window, once the shared DataHelper is
 * set up.
 */
package com.solmetro.planet;

import android.app.Activity;
import android.os.Bundle;

import com.solmetro.planet.data.DataHelper;

/**
 * The launcher: the solar system screen.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the PlanetView, whose constructor reads DataHelper's image list.
        DataHelper.init(getApplicationContext());
        setContentView(new PlanetView(this));
    }
}
