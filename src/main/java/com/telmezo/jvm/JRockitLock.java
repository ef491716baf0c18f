/*
 * Holds one global monitor object that any code may synchronize on.
 */
package com.telmezo.jvm;

/**
 * Shared lock object.
 */
public class JRockitLock
{
  public static Object lock = new Object();
}
