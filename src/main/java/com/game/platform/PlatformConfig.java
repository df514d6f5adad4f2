/*
 * Declares an empty class with no fields or methods.
 */
package com.game.platform;

public class PlatformConfig {
}
