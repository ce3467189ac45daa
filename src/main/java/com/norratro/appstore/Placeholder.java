/*
 * Declares an empty class with no fields, methods or supertype beyond Object.
 */
package com.norratro.appstore;

public class Placeholder {
}
