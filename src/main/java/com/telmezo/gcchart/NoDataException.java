/*
 * Checked exception that adds no fields, constructors or behavior to Exception.
 */
package com.telmezo.gcchart;

public class NoDataException extends Exception
{
}
