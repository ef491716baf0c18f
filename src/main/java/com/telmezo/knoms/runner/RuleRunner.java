/*
 * Runs a compiled rule base against a definition and returns the results it collects.
 */
package com.telmezo.knoms.runner;

import com.telmezo.knoms.domain.RuleDef;
import com.telmezo.knoms.domain.RuleResult;

import java.util.List;

import org.drools.RuleBase;

public interface RuleRunner {
	public List<RuleResult> execute(RuleDef ruleDef, RuleBase ruleBase);
}
