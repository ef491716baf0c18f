/*
 * A single-method contract whose result callers use as ready-made JSON text.
 */
package com.telmezo.json;

/**
 * Implemented by classes that supply their own JSON text through
 * <code>toJSONString()</code>.
 */
public abstract interface JSONString
{
  public abstract String toJSONString();
}
