/*
 * Turns raw MotionEvents into pinch-zoom scale reports for a MultiTouchListener. When the class
 * loads, reflection on MotionEvent picks a backend type for the running platform, and each
 * constructor call builds that backend; onTouchEvent then forwards every event to it. For the
 * fallback backend, an anonymous canvas adapter reads the listener's current scale and sends back
 * scale changes larger than 0.05 through setScale. It also turns selectObject calls into
 * multiTouchEnded. PointInfo decodes one touch sample, including the packed touch extents carried
 * in its size value, and lazily caches the diameter and angle derived from them.
 */
package com.solmetro.planet.multitouch;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

public class MultiTouchController {
	private MultiTouchBaseController instance;
	private MultiTouchListener mListener;
	private Context mContext;
	/**
	 * Common shape of every backend: it takes the raw event and returns the boolean that
	 * MultiTouchController.onTouchEvent passes back unchanged.
	 */
	protected interface MultiTouchBaseController {
		public boolean onTouchEvent(MotionEvent event);
	}

	/**
	 * Mutable holder that the canvas fills and reads; the fallback adapter leaves both offsets at
	 * 0 and uses only scale.
	 */
	protected static class PositionAndScale {
		float xOff;
		float yOff;
		float scale;

		public PositionAndScale() {
		}

		public void set(float xOff, float yOff, float scale) {
			this.xOff = xOff;
			this.yOff = yOff;
			this.scale = scale;
		}

		public float getXOff() {
			return xOff;
		}

		public float getYOff() {
			return yOff;
		}

		public float getScale() {
			return scale;
		}
	}

	/**
	 * Callbacks a backend uses to find, read, move and select the manipulated object; T is
	 * whatever getDraggableObjectAtPoint returns.
	 */
	protected interface MultiTouchObjectCanvas<T> {
		public T getDraggableObjectAtPoint(PointInfo touchPoint);

		/**
		 * Fill in objPosAndScaleOut with the current position and scale of the
		 * dragged object
		 */
		public void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

		public boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

		public void selectObject(T obj, PointInfo touchPoint);
	}

	/**
	 * One touch sample plus values derived from it; the three IsCalculated flags mark which cached
	 * results are valid, and each set(...) with raw values clears them.
	 */
	protected static class PointInfo {
		private float x, y;
		private boolean isMultiTouch, down, downPrev;
		private int action;
		private float multiTouchDiameter;
		private boolean multiTouchDiameterIsCalculated;
		private float multiTouchDiameterSq;
		private boolean multiTouchDiameterSqIsCalculated;
		private float multiTouchAngle;
		private boolean multiTouchAngleIsCalculated;
		private float pressure;
		private float size;
		private float touchX, touchY;
		private Resources res;
		private int displayWidth, displayHeight;
        long eventTime;
		public PointInfo(Resources res) {
			this.res = res;
			DisplayMetrics dm = res.getDisplayMetrics();
			this.displayWidth = dm.widthPixels;
			this.displayHeight = dm.heightPixels;
		}

		public PointInfo(PointInfo src) {
		    set(src);
	    }

		public void set(PointInfo other) {
            displayWidth = other.displayWidth;
            displayHeight = other.displayHeight;
            x = other.x;
            y = other.y;
            touchX = other.touchX;
            touchY = other.touchY;
            size = other.size;
            multiTouchDiameter = other.multiTouchDiameter;
            multiTouchDiameterSq = other.multiTouchDiameterSq;
            multiTouchAngle = other.multiTouchAngle;
            pressure = other.pressure;
            down = other.down;
            action = other.action;
            downPrev = other.downPrev;
            isMultiTouch = other.isMultiTouch;

            multiTouchDiameterIsCalculated = other.multiTouchDiameterIsCalculated;
            multiTouchDiameterSqIsCalculated = other.multiTouchDiameterSqIsCalculated;
            multiTouchAngleIsCalculated = other.multiTouchAngleIsCalculated;
            eventTime = other.eventTime;
        }

		void set(float x, float y, float pressure, float size, boolean down, int action, long eventTime) {
			this.x = x;
			this.y = y;
			this.pressure = pressure;
			this.size = size;
			// downPrev keeps the previous down state, so a caller can tell a new press or release
			// from a held touch.
			this.downPrev = this.down;
			this.down = down;
			this.action = action;
            this.eventTime = eventTime;

            // A size above 1 is read as a packed extent value rather than a plain touch size.
            isMultiTouch = size > 1.0f;
			if (isMultiTouch) {
				// Size packs the touch extents: upper bits x, lower 12 bits y
				int isize = (int) size;
				// ix takes the bits above the low 12 and iy takes the low 12 bits; iy is always
				// within 0 to 4095.
				int ix = (isize >> 12);
				int iy = (isize & 0xfff);
				int smaller = Math.min(displayWidth, displayHeight);
				int larger = Math.max(displayWidth, displayHeight);
				// Each part is scaled from 0..4095 onto the short and long display sides; with a
				// 480 pixel short side, ix 2048 gives 480*2048/4095, about 240 pixels.
				touchX = ((float) smaller) * ix / 4095;
				touchY = ((float) larger) * iy / 4095;
				// In landscape the short and long sides lie on the other axes, so width and height
				// are swapped to match.
				if (screenIsRotated()) {
					float temp = touchX;
					touchX = touchY;
					touchY = temp;
				}
			} else {
				// multiTouchDiameterSq is not zeroed here, but clearing its flag below makes the
				// next getter recompute it as 0.
				touchX = touchY = multiTouchDiameter = 0.0f;
			}
			multiTouchDiameterIsCalculated = multiTouchDiameterSqIsCalculated = multiTouchAngleIsCalculated = false;
		}

		// Computes screen rotation
		private boolean screenIsRotated() {
			return (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		}

		/**
		 * Bitwise integer square root: it tries each result bit from 0x8000 down to 1 and keeps a
		 * bit when the remaining value can still pay for it, giving floor(sqrt(val)) for
		 * non-negative val.
		 */
		private int julery_isqrt(int val) {
			int temp, g = 0, b = 0x8000, bshft = 15;
			do {
				if (val >= (temp = (((g << 1) + b) << bshft--))) {
					g += b;
					val -= temp;
				}
			} while ((b >>= 1) > 0);
			return g;
		}

		/**
		 * Squared length of the extent vector (touchX, touchY), computed once per sample and 0 for
		 * a single touch.
		 */
		public float getMultiTouchDiameterSq() {
			if (!multiTouchDiameterSqIsCalculated) {
				multiTouchDiameterSq = (isMultiTouch ? touchX * touchX + touchY * touchY : 0.0f);
				multiTouchDiameterSqIsCalculated = true;
			}
			return multiTouchDiameterSq;
		}

		public float getMultiTouchDiameter() {
			if (!multiTouchDiameterIsCalculated) {
				float diamSq = getMultiTouchDiameterSq();
				// Scaling by 256 before the integer root and dividing by 16 after keeps 1/16 pixel
				// precision; for touchX 3 and touchY 4, 256*25 is 6400, its root is 80, and 80/16
				// gives 5.0.
				multiTouchDiameter = (diamSq == 0.0f ? 0.0f : julery_isqrt((int) (256 * diamSq)) / 16.0f);
				// The diameter is kept at least as large as either extent, which covers truncation
				// in the integer root.
				if (multiTouchDiameter < touchX)
					multiTouchDiameter = touchX;
				if (multiTouchDiameter < touchY)
					multiTouchDiameter = touchY;
				multiTouchDiameterIsCalculated = true;
			}
			return multiTouchDiameter;
		}

		/**
		 * Angle of the extent vector in radians, cached until the next set.
		 */
		public float getMultiTouchAngle() {
			if (!multiTouchAngleIsCalculated) {
				multiTouchAngle = (float) Math.atan2(touchY, touchX);
				multiTouchAngleIsCalculated = true;
			}
			return multiTouchAngle;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		public float getMultiTouchWidth() {
			return touchX;
		}

		public float getMultiTouchHeight() {
			return touchY;
		}

		public float getSize() {
			return size;
		}

		public float getPressure() {
			return pressure;
		}

		public boolean isDown() {
			return down;
		}

		public boolean isDownPrev() {
			return downPrev;
		}

		public int getAction() {
			return action;
		}

		public boolean isMultiTouch() {
			return isMultiTouch;
		}

        public long getEventTime() {
            return eventTime;
        }
	}

    private static final int UNKWON = 1;
	private static final int HERO = 2;
    private static final int ANDROID_2_0 = 3;
    /**
     * Chosen once in the static block below and shared by all instances: getFingers on MotionEvent
     * means HERO, otherwise getPointerCount means ANDROID_2_0, otherwise UNKWON.
     */
    private static int ROM_TYPE;
    static {
        if (isHero()) {
            ROM_TYPE = HERO;
        } else if (isAndroid_2_0()) {
            ROM_TYPE = ANDROID_2_0;
        } else {
            ROM_TYPE = UNKWON;
        }
    }
	public MultiTouchController(Context context, MultiTouchListener listener) {
		mListener = listener;
		mContext = context;

        // ROM_TYPE only ever holds one of these three values, so every constructor call sets
        // instance.
        switch (ROM_TYPE) {
            case UNKWON:
                initUnkwonRomController(context);
                break;
            case HERO:
                instance = new HeroMultiTouchController(listener);
                break;
            case ANDROID_2_0:
                instance = new Android_2_0MultiTouchController(listener);
                break;
        }
	}

	private void initUnkwonRomController(Context context) {
		instance = new CYMultiTouchController(new MultiTouchController.MultiTouchObjectCanvas<Object>() {
			// Scale last sent to or read from the listener; it is the reference point for the 0.05
			// change threshold.
			private float lastScale;

			@Override
			public void selectObject(Object obj, MultiTouchController.PointInfo touchPoint) {
                mListener.multiTouchEnded();
			}

			@Override
			public boolean setPositionAndScale(Object obj,
                                               MultiTouchController.PositionAndScale newObjPosAndScale,
                                               MultiTouchController.PointInfo touchPoint) {
                float newRelativeScale = newObjPosAndScale.getScale();
                // Only changes beyond 0.05 reach setScale: with lastScale 1.0, a new scale of 1.03
                // is dropped, while 1.06 is sent and becomes lastScale.
                if(	newRelativeScale > lastScale + 0.05 ||
                    newRelativeScale < lastScale - 0.05){
                    mListener.setScale(touchPoint.getX(), touchPoint.getY(), newRelativeScale);
                    lastScale = newRelativeScale;
				}
				return true;
			}

			@Override
			public void getPositionAndScale(Object obj, MultiTouchController.PositionAndScale objPosAndScaleOut) {
                // Offsets stay 0 because only zoom is used; reading the listener's scale also
                // resets lastScale, so the threshold starts from the real current zoom.
                float currentScale = mListener.getScale();
                objPosAndScaleOut.set(0, 0, currentScale);
                lastScale = currentScale;
			}

			@Override
			public Object getDraggableObjectAtPoint(MultiTouchController.PointInfo touchPoint) {
				// Never returns null, so any touch point yields an object to manipulate.
				return new Object();
			}

		}, context.getResources(), false);
	}

	/**
	 * A failed class or method lookup lands in the catch and leaves the result false.
	 */
	private static boolean isHero() {
        boolean hero = false;
    	try{

            Class eventClass = Class.forName("android.view.MotionEvent");
            eventClass.getDeclaredMethod("getFingers");
            hero = true;
		} catch (Exception e) {
		}
    	return hero;
    }

	private static boolean isAndroid_2_0(){
        boolean support = false;
		try {
            Class eventClass = Class.forName("android.view.MotionEvent");
			eventClass.getDeclaredMethod("getPointerCount");
            support = true;
        } catch (Exception e){}
		return support;
	}

	/**
	 * Delegates to the backend chosen in the constructor and returns its result as is.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return instance.onTouchEvent(event);
	}

	public interface MultiTouchListener {
		void setScale(float x, float y, float scale);

		float getScale();

		void multiTouchEnded();
	}

	/**
	 * The same bit-by-bit integer square root as in PointInfo, exposed statically; for 6400 its 16
	 * passes settle on 80.
	 */
	public static int julery_isqrt(int val){
		int temp, g = 0, b = 0x8000, bshft = 15;
		do {
			if (val >= (temp = (((g << 1) + b)<<bshft--))) {
				g += b;
				val -= temp;
			}
		} while ((b >>= 1) > 0);
		return g;
	}

}
