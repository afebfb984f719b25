/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanravex.android.arc.util;

public class Marker {
}
