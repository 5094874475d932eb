package com.solmetro.planet.multitouch;

import android.content.res.Resources;
import android.view.MotionEvent;

import com.solmetro.planet.multitouch.MultiTouchController.MultiTouchBaseController;
import com.solmetro.planet.multitouch.MultiTouchController.MultiTouchObjectCanvas;
import com.solmetro.planet.multitouch.MultiTouchController.PointInfo;
import com.solmetro.planet.multitouch.MultiTouchController.PositionAndScale;

/**
 * A small state machine of nothing, drag and stretch. The object's offset and scale are worked out
 * from the grab point and the distance between the fingers.
 */
class CYMultiTouchController<T> implements MultiTouchBaseController {
    // 事件间隔 100 毫秒
    private static final long EVENT_SETTLE_TIME_INTERVAL = 100;
    static final boolean DEBUG = false;
    static final String TAG = "CYMultiTouchController";
    /** Maximum allowed change of the half multitouch width or height between same-object multitouch events.
     * Larger jumps are treated as glitched data. */
    private static final float MAX_MULTITOUCH_DIM_JUMP_SIZE = 40.0f;
    /** Maximum allowed movement of the pointer between same-object multitouch events.
     * Larger jumps are treated as glitched data. */
    private static final float MAX_MULTITOUCH_POS_JUMP_SIZE = 30.0f;
    /** Minimum multitouch diameter used when computing the new scale. */
    private static final float MIN_MULTITOUCH_SEPARATION = 10.0f;
    
    private long dragSettleTime;
    private long dragStartTime;
    private float objStartScale;
    

    /** T to be dragged is stored here if an object is being actively dragged. */
    private T draggedObject = null;
    MultiTouchObjectCanvas<T> objectCanvas;
    private PositionAndScale objPosAndScale = new PositionAndScale();

    // values needed to preserve object offset while dragging
    /** Point where object was grabbed. */
    private float objDraggedPointX;
    private float objDraggedPointY;

    private static final int MODE_NOTHING = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_STRETCH = 2;
    private int dragMode = MODE_NOTHING;

    private PointInfo currPt, prevPt;
    private boolean handleSingleTouchEvents;

    public CYMultiTouchController(MultiTouchObjectCanvas<T> objectCanvas, Resources res, boolean handleSingleTouchEvents) {
        currPt = new PointInfo(res);
        prevPt = new PointInfo(res);
        this.handleSingleTouchEvents = handleSingleTouchEvents;
        this.objectCanvas = objectCanvas;
    }
    
    public CYMultiTouchController(MultiTouchObjectCanvas<T> objectCanvas, Resources res) {
        this(objectCanvas, res, true);
    }

    protected void setHandleSingleTouchEvents(boolean handleSingleTouchEvents) {
        this.handleSingleTouchEvents = handleSingleTouchEvents;
    }

    protected boolean getHandleSingleTouchEvents() {
        return this.handleSingleTouchEvents;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 未在拖动、不处理单指事件且触摸面积不大时忽略该事件
        if (dragMode == MODE_NOTHING && !this.handleSingleTouchEvents && ((event.getSize() <= 1.0f))) {
            return false;
        }

        int action = event.getAction();

        int historySize = event.getHistorySize();
        // Batched history samples are replayed first, as moves, so the state machine sees each
        // step in time order.
        for (int j = 0; j < historySize; j++) {
            decodeTouchEvent(event.getHistoricalX(j), event.getHistoricalY(j),
                    event.getHistoricalPressure(j), event.getHistoricalSize(j),
                    true, MotionEvent.ACTION_MOVE, /// All historical events are moves.
                    event.getHistoricalEventTime(j));
        }

        decodeTouchEvent(event.getX(), event.getY(), event.getPressure(), event.getSize(),
                action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL,
                action, event.getEventTime());

        return true;

    }

    /**
     * This does the actual work of handling the multi-touch event after all information has been parsed
     * out of it.
     */
    private void decodeTouchEvent(
            float x, float y, float pressure, float size, boolean isDown, int action, long eventTime) {
        // prevPt must take the old point before currPt is overwritten, because the jump checks
        // compare the two.
        prevPt.set(currPt);
        currPt.set(x, y, pressure, size, isDown, action, eventTime);
        multiTouchController();
    }

    /**
     * Records the grab point in object space and the scale per unit of diameter, so later drags
     * keep the object under the finger. A scale of 0 counts as 1, and so does a diameter of 0.
     */
    private void resetDrag() {
        if (draggedObject != null) {
        	objectCanvas.getPositionAndScale(draggedObject, objPosAndScale);
        float sc = objPosAndScale.scale == 0 ? 1: 1.0f / objPosAndScale.scale;
            objDraggedPointX = (currPt.getX() - objPosAndScale.xOff) * sc;
            objDraggedPointY = (currPt.getY() - objPosAndScale.yOff) * sc;
            float diam = currPt.getMultiTouchDiameter();
            // Example: scale 2 and diameter 100 give 0.02, so a diameter of 150 later gives scale
            // 3.
            objStartScale = objPosAndScale.scale / (diam == 0 ? 1 : diam);
            log("resetDrag diam=" + diam + ",scale=" + objPosAndScale.scale + ",objStartScale=" + objStartScale);
        }
    }

    private void performDrag() {
        if (draggedObject != null) {
            float scale = objPosAndScale.scale == 0 ? 1.0f : objPosAndScale.scale;
            float newObjPosX = currPt.getX() - objDraggedPointX * scale;
            float newObjPosY = currPt.getY() - objDraggedPointY * scale;

            // For a single touch the diameter is 1, so newScale is just objStartScale. For
            // multitouch it is at least 10 to avoid a collapse to near zero.
            float diam = MIN_MULTITOUCH_SEPARATION;
            if ( (currPt.isMultiTouch() == false)) {
                diam = 1.0f;
            } else {
            	diam = currPt.getMultiTouchDiameter();
            	if ((diam < MIN_MULTITOUCH_SEPARATION)) {
            		diam = MIN_MULTITOUCH_SEPARATION;
            	}
            }
            float newScale = diam * objStartScale;
            log("performDrag diam=" + diam + ",newScale=" + newScale);
            objPosAndScale.set(newObjPosX, newObjPosY, newScale );
            
            objectCanvas.setPositionAndScale(draggedObject, objPosAndScale, currPt);
        }
    }

    private void multiTouchController() {
        switch (dragMode) {
        case MODE_NOTHING: // Possibly starting a drag
            // Only a new press, down now but not down before, can start a drag; objects are picked
            // only at touch-down.
            if (currPt.isDown() && !currPt.isDownPrev()) {
                draggedObject = objectCanvas.getDraggableObjectAtPoint(currPt);
                if (draggedObject != null) {
                    dragMode = MODE_DRAG;
                    objectCanvas.selectObject(draggedObject, currPt);
                    resetDrag();
                    dragStartTime = dragSettleTime = currPt.getEventTime();
                }
            }
            break;
        case MODE_DRAG: // Possible end of all dragging, beginning of multi-touch stretching, or continuation of dragging
            if (!currPt.isDown()) {
                dragMode = MODE_NOTHING;
                draggedObject = null;
                objectCanvas.selectObject(null, currPt);
            } else if (currPt.isMultiTouch()) {

                // Start multi-touch stretching, ignore multitouch data until= events "settle" to generate less noisy data.
                dragMode = MODE_STRETCH;
                resetDrag();
                // Moving into stretch starts a 100 ms settle window. Until it ends, resetDrag
                // rebases the state each event instead of moving the object.
                dragSettleTime =  (dragStartTime = currPt.getEventTime()) + EVENT_SETTLE_TIME_INTERVAL;
            } else {
                // Inside the settle window the grab point keeps being rebased, so noise at
                // touch-down does not move the object.
                if (currPt.getEventTime() < dragSettleTime) {
                    resetDrag();
                } else {
                    performDrag();
                }
            }
            break;
        case MODE_STRETCH: // Stretching an object in response to a multi-touch event
            // A lot of work is done here to make sure the multitouch events have "settled".  
            // Some of the side effects included in this are not always 
            // desired, but make the response a lot more pleasant for the user
            if (currPt.isMultiTouch() && currPt.isDown()) {
                // A position jump over 30 px, or a half-dimension jump over 40 px, is taken as
                // glitched data and restarts the settle window.
                if ((Math.abs(currPt.getX() - prevPt.getX()) > MAX_MULTITOUCH_POS_JUMP_SIZE)
                        || (Math.abs(currPt.getY() - prevPt.getY()) > MAX_MULTITOUCH_POS_JUMP_SIZE)
                        || (Math.abs(currPt.getMultiTouchWidth() - prevPt.getMultiTouchWidth() )*0.5f > MAX_MULTITOUCH_DIM_JUMP_SIZE)
                        || (Math.abs(currPt.getMultiTouchHeight() - prevPt.getMultiTouchHeight()) * 0.5f> MAX_MULTITOUCH_DIM_JUMP_SIZE)) {
                    resetDrag();
                    dragSettleTime =  (dragStartTime = currPt.getEventTime()) + EVENT_SETTLE_TIME_INTERVAL;
                } else {
                    if (currPt.getEventTime() < dragSettleTime) {
                        resetDrag();
                    } else {
                        performDrag();
                    }
                }
            } else {
                if (!currPt.isDown()) {
                    dragMode = MODE_NOTHING;
                    draggedObject = null;
                    objectCanvas.selectObject(null, currPt);
                } else {
                    // multitouch ended, but there is still a touch point down. Switch to dragging.
                    dragMode = MODE_DRAG;
                    resetDrag();
                    dragSettleTime =  (dragStartTime = currPt.getEventTime()) + EVENT_SETTLE_TIME_INTERVAL;
                }
            }
            break;
        }
    }

    public static void log(String string) {
    }
}
