/*
 * Base for profiling managers: a status change clears collected data unless profiling was already
 * on and stays on, then records the new status under getName().
 */
package com.telmezo.aop.shared;

public abstract class BaseContextManager implements ContextManager {

  protected static final int MAX_SIZE = 5000;

  protected BaseContextManager() {
  }

  public abstract String getName();

  public void setStatus(boolean status) {
    if (!ApplicareAopManager.getInstance().isProfilingEnabled(getName())
        || !status)
      clearData();
    ApplicareAopManager.getInstance().setProfilingEnabled(getName(), status);
  }
}
