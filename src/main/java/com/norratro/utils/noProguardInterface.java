package com.norratro.utils;

/**
 * Marker for classes whose names and members must survive obfuscation (JavaScript bridges and
 * classes loaded by reflection).
 */
public interface noProguardInterface {
}
