/*
 * Checked exception that carries only a message and no cause.
 */
package com.jalretix.bestwidgets.utils;

public final class WidgetException extends Exception {
	
	public WidgetException(String message) {
		super(message);
	}

}
