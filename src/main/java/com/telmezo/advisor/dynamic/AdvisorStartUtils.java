/*
 * Empty class; it declares no fields or methods.
 */
package com.telmezo.advisor.dynamic;

public class AdvisorStartUtils {
}
