/*
 * Declares one back-press callback that returns a boolean to its caller.
 */
package com.valrimex.co.ui.activities.interfaces;

public interface OnBackPressListner {

	boolean onBackPress();
}
