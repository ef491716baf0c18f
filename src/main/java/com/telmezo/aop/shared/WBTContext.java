/*
 * BaseContext subclass that adds nothing beyond the key passed to its parent.
 */
package com.telmezo.aop.shared;

public class WBTContext extends BaseContext
{
  public WBTContext(String key)
  {
    super(key);
  }
}
