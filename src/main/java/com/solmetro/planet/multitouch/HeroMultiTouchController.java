/*
 * Adapts the parent's two-finger scaling to a MotionEvent that exposes a finger count and the
 * second finger's coordinates through the no-argument methods getFingers, getX2 and getY2, found
 * by reflection. Only the pointer hooks change. The first finger comes from plain getX and getY,
 * and all gesture and message handling is inherited.
 */
package com.solmetro.planet.multitouch;

import android.view.MotionEvent;

import java.lang.reflect.Method;

class HeroMultiTouchController extends Android_2_0MultiTouchController {

	private static Method getFingersMethod;
	private static Method getX2Method;       
	private static Method getY2Method;       
	
	static{
		// A method whose lookup fails stays null and its wrapper returns 0; with a finger count of
		// 0 the parent does not treat the event as multi-touch.
		try {
			Class eventClass = Class.forName("android.view.MotionEvent");
			
			getFingersMethod = eventClass.getDeclaredMethod("getFingers");
			getX2Method = eventClass.getDeclaredMethod("getX2");
			getY2Method = eventClass.getDeclaredMethod("getY2");
			
			getFingersMethod.setAccessible(true);
			getX2Method.setAccessible(true);
			getY2Method.setAccessible(true);
			
		} catch (Exception e) {
		}
	}
	
	public HeroMultiTouchController(
			MultiTouchController.MultiTouchListener listener) {
		super(listener);
	}

	protected int getFingersCount(MotionEvent event) {
		return getFingers(event);
	}

	/**
	 * The index-free getX gives the first pointer, matching pointer 0 in the parent.
	 */
	protected float getX1(MotionEvent event) {
		return event.getX();
	}

	protected float getY1(MotionEvent event) {
		return event.getY();
	}

	protected float getX2(MotionEvent event) {
		return sGetX2(event);
	}

	protected float getY2(MotionEvent event) {
		return sGetY2(event);
	}
	
	private static int getFingers(MotionEvent event){
		try {
			return (Integer) getFingersMethod.invoke(event);
		} catch (Exception e) {
		}
		return 0;
	}
	
	private static float sGetX2(MotionEvent event){
		try {
			return (Float) getX2Method.invoke(event);
		} catch (Exception e) {
		}
		return 0;
	}
	
	private static float sGetY2(MotionEvent event){
		try {
			return (Float) getY2Method.invoke(event);
		} catch (Exception e) {
		}
		return 0;
	}
	
}
