/*
 * Declares an empty class with no fields or methods.
 */
package com.quarero.installer.reports;

public class Cabinet {
}
