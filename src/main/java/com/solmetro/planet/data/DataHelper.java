/*
 * Holds one process-wide set of planet data: a fixed list of nine ImageInfo entries, Sun first and
 * Neptune last, and a map from each entry's name to a text color read from the planet_colors
 * integer array. init must run once with a Context before getInstance is used. It builds the list
 * first and then the color map, which reads the list by position. Every caller gets the same list
 * and map objects from the getters, and indexOfImage finds entries by name through
 * ImageInfo.equals.
 */
package com.solmetro.planet.data;

import android.content.Context;

import com.solmetro.planet.R;
import com.solmetro.planet.model.ImageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataHelper {
    
    public static DataHelper sInstance;
    
    private List<ImageInfo> mImageList;
    private HashMap<String, Integer> mPlanetTxtColors;

    /**
     * Throws instead of building lazily, because building needs a Context and only init receives
     * one.
     */
    public static DataHelper getInstance(){
        if(sInstance == null){
            throw new IllegalStateException("you must call init before calling this method");
        }else{
            return sInstance;
        }
        
    }
    
    /**
     * Only the first call builds; later calls keep the existing instance and ignore their Context.
     */
    public static void init(Context context){
        if(sInstance == null){
            sInstance = new DataHelper(context);
        }
    }
    
    private DataHelper(Context context){
        // Order matters: buildColor reads mImageList, so running it first would hit a null list.
        buildImageInfo(context);
        buildColor(context);
    }
    
    /**
     * Maps each planet name to its text color, in the order of the image list.
     */
    private void buildColor(Context context) {
        int[] colors = context.getResources().getIntArray(R.array.planet_colors);
        mPlanetTxtColors = new HashMap<String, Integer>();
        List<ImageInfo> list = mImageList;
        for(int i=0; i< list.size();i++){
            // colors[i] pairs with the i-th list entry, so Earth at index 3 gets the fourth color;
            // the array needs at least nine values or this throws ArrayIndexOutOfBoundsException.
            mPlanetTxtColors.put(list.get(i).getName(), colors[i]);
        }
    }

    public HashMap<String, Integer> getPlanetTxtColors() {
        return mPlanetTxtColors;
    }


    private void buildImageInfo(Context c) {
        mImageList = new ArrayList<ImageInfo>();
        // The two numbers are start offsets in dip that ImageInfo converts to pixels; the Sun's
        // negative pair shifts it left of and above the origin.
        ImageInfo sun = new ImageInfo(c, "Sun", R.drawable.sun, R.drawable.sun200, R.drawable.sun_inter, -102, -59, "sun.html");
        ImageInfo mercury = new ImageInfo(c, "Mercury", R.drawable.mercury, R.drawable.mercury200, R.drawable.mercury_inter, 65, 141,
                "mercury.html");
        ImageInfo venus = new ImageInfo(c, "Venus", R.drawable.venus, R.drawable.venus200, R.drawable.venus_inter, 127, 120,
                "venus.html");
        ImageInfo earth = new ImageInfo(c, "Earth", R.drawable.earth, R.drawable.earth200, R.drawable.earth_inter, 185, 40,
                "earth.html");
        ImageInfo mars = new ImageInfo(c, "Mars", R.drawable.mars, R.drawable.mars200, R.drawable.mars_inter, 236, 111,
                "mars.html");
        ImageInfo jupiter = new ImageInfo(c, "Jupiter", R.drawable.jupiter, R.drawable.jupiter200, R.drawable.jupiter_inter, 186, 207,
                "jupiter.html");
        ImageInfo saturn = new ImageInfo(c, "Saturn", R.drawable.saturn, R.drawable.saturn200, R.drawable.saturn_inter, 291, 151,
                "saturn.html");
        ImageInfo uranus = new ImageInfo(c, "Uranus", R.drawable.uranus, R.drawable.uranus200, R.drawable.uranus_inter, 407, 14,
                "uranus.html");
        ImageInfo nepturn = new ImageInfo(c, "Neptune", R.drawable.neptune, R.drawable.neptune200, R.drawable.neptune_inter, 460, 172,
                "nepturn.html");
        mImageList.add(sun);
        mImageList.add(mercury);
        mImageList.add(venus);
        mImageList.add(earth);
        mImageList.add(mars);
        mImageList.add(jupiter);
        mImageList.add(saturn);
        mImageList.add(uranus);
        mImageList.add(nepturn);
    }

    public List<ImageInfo> getImageList() {
        return mImageList;
    }
    
    /**
     * Matches by name, since ImageInfo.equals compares names only; returns -1 when no entry has
     * that name.
     */
    public int indexOfImage(ImageInfo info){
        return mImageList.indexOf(info);
    }
    
}
