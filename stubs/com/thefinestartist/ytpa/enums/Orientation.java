/*
 * Stand-in for the YouTube player library's orientation setting (com.thefinestartist.ytpa, not served by
 * Maven Central): only the value the app passes.
 */
package com.thefinestartist.ytpa.enums;

public enum Orientation {
    ONLY_LANDSCAPE
}
