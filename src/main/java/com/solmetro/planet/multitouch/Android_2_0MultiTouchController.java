/*
 * Turns two-finger touch events into scale updates for a MultiTouchListener, reading the pointer
 * count and per-pointer coordinates through reflection on MotionEvent. When a second finger
 * arrives, onTouchEvent records the finger spread, the midpoint and the listener's scale; each
 * later two-finger event posts a scale message, which the Handler delivers to setScale with that
 * midpoint. Dropping below two fingers posts an end message, but only if a gesture was active, and
 * discards pending scale messages. The subclass overrides the getFingersCount and getX1 to getY2
 * hooks to read pointers another way.
 */
package com.solmetro.planet.multitouch;

import android.os.Handler;
import android.view.MotionEvent;

import java.lang.reflect.Method;

class Android_2_0MultiTouchController implements
		MultiTouchController.MultiTouchBaseController {
	
	static final int MSG_SCALE_CHANGED = 1;
	static final int MSG_MULTITOUCH_ENDED = 2;
	
	private static Method getPointerCountMethod ;         
	private static Method getXMethod ;      
	private static Method getYMethod;         

	static{
		// A lookup that fails leaves its field null; invoking it then throws inside the wrappers
		// below, which return 0.
		try {
			Class eventClass = Class.forName("android.view.MotionEvent");
			getPointerCountMethod = eventClass.getDeclaredMethod("getPointerCount");
			getPointerCountMethod.setAccessible(true);
			getXMethod = eventClass.getDeclaredMethod("getX", int.class);
			getXMethod.setAccessible(true);
			getYMethod = eventClass.getDeclaredMethod("getY", int.class);
			getYMethod.setAccessible(true);
		} catch (Exception e) {
		}
	}

	private MultiTouchController.MultiTouchListener mListener;

	/**
	 * 双指的初始距离
	 */
	private float startDistance;

	/**
	 * 缩放的初始值
	 */
	private float startScale = 1;

	/**
	 * 上次的缩放值
	 */
	private float lastScale;

	private float zoomCenterX;
	private float zoomCenterY;

	private boolean isMultiTouch;

	public Android_2_0MultiTouchController(
			MultiTouchController.MultiTouchListener listener) {
		mListener = listener;
	}
	
	private static int getPointerCount(MotionEvent ev){
		try {
			// A result of 0 counts as fewer than two fingers, so onTouchEvent treats the event as
			// not multi-touch.
			return (Integer) getPointerCountMethod.invoke(ev);
		} catch (Exception e) {
		}
		return 0;
	}
	
	private static float getX(MotionEvent ev,int pointerIndex){
		try {
			return (Float) getXMethod.invoke(ev,pointerIndex);
		} catch (Exception e) {
		}
		return 0;
	}
	
	private static float getY(MotionEvent ev,int pointerIndex){
		try {
			return (Float) getYMethod.invoke(ev,pointerIndex);
		} catch (Exception e) {
		}
		return 0;
	}

	protected int getFingersCount(MotionEvent event) {
		return getPointerCount(event);
	}

	protected float getX1(MotionEvent event) {
		return getX(event,0);
	}

	protected float getY1(MotionEvent event) {
		return getY(event,0);
	}

	protected float getX2(MotionEvent event) {
		return getX(event, 1);
	}

	protected float getY2(MotionEvent event) {
		return getY(event,1);
	}

	/**
	 * Built with no Looper argument, so it uses the looper of the thread that constructs the
	 * controller, and messages are handled there after onTouchEvent returns.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SCALE_CHANGED:
				// lastScale follows the delivered value, not the moment the message was sent.
				lastScale = (Float) msg.obj;
				mListener.setScale(msg.arg1, msg.arg2, lastScale);
				break;
			case MSG_MULTITOUCH_ENDED:
				mListener.multiTouchEnded();
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pointerCount = getFingersCount(event);
		// A null listener ends the gesture the same way as lifting a finger.
		if (mListener == null || pointerCount < 2) {
			if(isMultiTouch){
				mHandler.sendEmptyMessage(MSG_MULTITOUCH_ENDED);
			}
			isMultiTouch = false;
			// Dropping queued scale messages keeps a stale scale from reaching the listener after
			// the end message.
			mHandler.removeMessages(MSG_SCALE_CHANGED);
			return false;
		}

		float x1 = getX1(event);
		float y1 = getY1(event);
		float x2 = getX2(event);
		float y2 = getY2(event);
		float distance = (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2)
				* (y1 - y2));
		if (!isMultiTouch) {
			// The first two-finger event only sets the baseline and sends no message.
			lastScale = mListener.getScale();
			startScale = lastScale;
			startDistance = distance;
			zoomCenterX = (x1 + x2) / 2;
			zoomCenterY = (y1 + y2) / 2;
			isMultiTouch = true;
		} else {
			// 距离变化每 300 像素对应 1 倍缩放
			float dd = (distance - startDistance)/300;
			float newScale = startScale + dd;
			// Spreads under 20 px send nothing: fingers 15 px apart return true with no update,
			// and the baseline is kept.
			if(distance<20){
				return true;
			}
			// The baseline distance and startScale stay put for the whole gesture, so each message
			// carries the whole spread since it began. For example, startScale 1 and a 150 px
			// spread gives 1.5.
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SCALE_CHANGED,(int)zoomCenterX,(int)zoomCenterY,newScale));
		}
		return true;
	}
}
