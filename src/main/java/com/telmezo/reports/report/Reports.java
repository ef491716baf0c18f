/*
 * Public class Reports that declares no fields, methods or constructors.
 */
package com.telmezo.reports.report;

public class Reports {
}
