/*
 * Declares an empty package-private class that has no members.
 */
package com.jalretix.bestwidgets.utils;

class EmptyMarker2 {}
