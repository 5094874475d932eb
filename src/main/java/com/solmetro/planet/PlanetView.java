package com.solmetro.planet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.solmetro.planet.data.DataHelper;
import com.solmetro.planet.model.ImageInfo;
import com.solmetro.planet.multitouch.MultiTouchController;

import java.util.List;

/**
 * Draws the planets at their offsets, zooms them with two fingers and opens the page of a tapped
 * planet.
 */
public class PlanetView extends View implements MultiTouchController.MultiTouchListener {
    // The tap animation: growth a frame, frames, and ms between frames
    private static final float ANIM_SCALE_STEP = 1.1f;
    private static final int ANIM_FRAMES = 5;
    private static final long ANIM_FRAME_DELAY = 30;

    private List<ImageInfo> mImageList;
    private MultiTouchController mMultiTouchController;
    private float mScale = 1;

    /** A single finger is down and no second one has come. */
    private boolean mIsTap;

    private ImageInfo mAnimInfo;
    private int mAnimFrame;

    public PlanetView(Context context) {
        super(context);
        mImageList = DataHelper.getInstance().getImageList();
        for (ImageInfo info : mImageList) {
            // Matrices go back to their start offsets, since the list comes from the singleton and
            // may keep an earlier view's scale.
            info.reset();
        }
        mMultiTouchController = new MultiTouchController(context, this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (ImageInfo info : mImageList) {
            canvas.drawBitmap(info.getBmp(), info == mAnimInfo ? info.getAnimMatrix() : info.getMatrix(), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The controller sees every event first, so pinches are tracked whatever the tap logic
        // decides.
        mMultiTouchController.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mIsTap = true;
        } else if (event.getPointerCount() > 1 || event.getSize() > 1.0f) {
            // A second finger, or the packed extents of two, make it a pinch
            mIsTap = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && mIsTap && mAnimInfo == null) {
            // Only a lift with no second finger since the down, and no animation running, counts
            // as a tap.
            tap(event.getX(), event.getY());
        }
        return true;
    }

    /**
     * Picks the topmost planet under the point, grows it for a few frames, then opens its page.
     */
    private void tap(float x, float y) {
        // Walks from the end so the last-drawn, topmost planet wins where images overlap.
        for (int i = mImageList.size() - 1; i >= 0; i--) {
            ImageInfo info = mImageList.get(i);
            if (info.isThisRect(x, y)) {
                info.prepareAnimScal();
                mAnimInfo = info;
                mAnimFrame = 0;
                post(mAnimStep);
                return;
            }
        }
    }

    private Runnable mAnimStep = new Runnable() {
        public void run() {
            // Five growth frames 30 ms apart, about 150 ms in all, then the sixth run opens the
            // page.
            if (mAnimFrame++ < ANIM_FRAMES) {
                mAnimInfo.postAnimScal(ANIM_SCALE_STEP);
                invalidate();
                postDelayed(this, ANIM_FRAME_DELAY);
            } else {
                Intent intent = new Intent(getContext(), PlanetActivity.class);
                intent.putExtra(PlanetActivity.EXTRA_INDEX, DataHelper.getInstance().indexOfImage(mAnimInfo));
                // Cleared before starting the activity so the plain matrix is drawn again and
                // later taps are accepted.
                mAnimInfo = null;
                invalidate();
                getContext().startActivity(intent);
            }
        }
    };

    public void setScale(float x, float y, float scale) {
        // The controller hands an absolute scale but matrices take only the change: from 1.5 to 2,
        // ds is 2 / 1.5, about 1.333.
        float ds = scale / mScale;
        for (ImageInfo info : mImageList) {
            info.postScale(ds, x, y);
        }
        mScale = scale;
        invalidate();
    }

    public float getScale() {
        return mScale;
    }

    public void multiTouchEnded() {
        invalidate();
    }
}
