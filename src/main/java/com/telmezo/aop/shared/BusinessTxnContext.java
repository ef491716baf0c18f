/*
 * Timing context for a business transaction that keeps its definition, whose SLA limits the
 * collected max and average are checked against.
 */
package com.telmezo.aop.shared;

import com.telmezo.aop.shared.domain.BTDefinition;

public class BusinessTxnContext extends BaseContext {

  private static final long serialVersionUID = -6088426950902242112L;

  private BTDefinition definition;

  public BusinessTxnContext(String key, BTDefinition definition) {
    super(key);
    this.definition = definition;
  }

  public BTDefinition getDefinition() {
    return definition;
  }

  public void setDefinition(BTDefinition definition) {
    this.definition = definition;
  }

  /**
   * A limit of zero or less is skipped; the average uses integer division, e.g. total 1050 over
   * count 10 gives 105, which fails an average limit of 100.
   */
  public boolean isMeetingSLA() {
    if (definition.getSlaMax() > 0 && getMax() > definition.getSlaMax())
      return false;
    if (definition.getSlaAvg() > 0 && getTotalTime() > 0 && getCount() > 0
        && getTotalTime() / getCount() > definition.getSlaAvg())
      return false;
    return true;
  }

}
