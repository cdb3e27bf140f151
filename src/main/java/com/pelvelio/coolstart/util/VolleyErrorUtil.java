/*
 * Declares an empty class with no fields or methods.
 */
package com.pelvelio.coolstart.util;

public class VolleyErrorUtil {
}
