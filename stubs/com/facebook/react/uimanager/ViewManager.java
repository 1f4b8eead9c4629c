/* Stand-in for React Native's bridge, whose JNI libraries and JS engine cannot run here: the members used. */
package com.facebook.react.uimanager;

/** A native view that JS can place; this library registers none. */
public abstract class ViewManager {
}
