/*
 * Steps through four asset page paths for one planet, with indices 0 to 3. getNext and getPrev
 * move the index and clamp it at the ends. Every getCurrent call, including the ones they make,
 * tells the optional listener the current index.
 */
package com.solmetro.planet.utils;

public class PathBuilder {
    private static final String ROOT_PATH = "file:///android_asset/planet/";
    private static final int MIN_INDEX = 0;
    private static final int MAX_INDEX = 3;

    private int mCurrentIndex;
    private String mPlanetName;

    public void setOnIndexChangeListener(OnIndexChangeListener onIndexChangeListener) {
        this.mOnIndexChangeListener = onIndexChangeListener;
    }

    private OnIndexChangeListener mOnIndexChangeListener;
    public interface OnIndexChangeListener {
        void onIndexChange(int index);
    }

    public PathBuilder(String name) {
        mPlanetName = name.trim().toLowerCase();
        mCurrentIndex = MIN_INDEX;
    }

    public boolean hasNext() {
        return mCurrentIndex < MAX_INDEX && mCurrentIndex >= MIN_INDEX;
    };

    public boolean hasPrev() {
        return mCurrentIndex > MIN_INDEX && mCurrentIndex <= MAX_INDEX;
    };

    public String getNext() {
        if (hasNext()) {
            mCurrentIndex ++;
        }else {
            // Already at the end, so the index stays at MAX_INDEX and the last path is returned
            // again.
            mCurrentIndex= MAX_INDEX;
        }
        return getCurrent();
    }

    public String getPrev() {
        if(hasPrev()){
            mCurrentIndex --;
        }else {
            mCurrentIndex= MIN_INDEX;
        }
        return getCurrent();
    }

    /**
     * The listener is notified even when the index did not change.
     */
    public String getCurrent() {
        if (mOnIndexChangeListener != null) {
            mOnIndexChangeListener.onIndexChange(mCurrentIndex);
        }
        return ROOT_PATH + mPlanetName + mCurrentIndex + ".html";
    }
}
