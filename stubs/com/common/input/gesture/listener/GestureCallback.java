/*
 * Stand-in for com.common.input.gesture.listener.GestureCallback, an outside gesture-listener
 * interface. The app calls none of its members; Score only holds a GestureHandler under this type.
 */
package com.common.input.gesture.listener;

public interface GestureCallback {
}
