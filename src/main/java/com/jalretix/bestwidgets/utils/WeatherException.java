/*
 * Declares a checked exception that carries a message and, optionally, a cause.
 */
package com.jalretix.bestwidgets.utils;

/**
 * Custom exception wrapper
 */
public final class WeatherException extends Exception {
    public WeatherException(String msg) {
        super(msg);
    }

    public WeatherException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
