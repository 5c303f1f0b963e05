/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.jalretix.bestwidgets.themes;

class Placeholder {
}
