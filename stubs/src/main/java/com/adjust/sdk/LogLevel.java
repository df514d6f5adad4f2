// Stand-in for the Adjust SDK's log levels (outside library).
package com.adjust.sdk;

/**
 * Only INFO, unlike the SDK's full set of levels.
 */
public enum LogLevel {
    INFO
}
