/*
 * Runs an Individual rule once for the server that ServerRuntimeService reports as the current
 * one. A set holds that single name. For it, a fresh RuleResult is tied to a new MBeanHelper fact
 * that has no object name, and the fact is inserted into a new stateful session where all rules
 * fire. The session is disposed even if firing throws.
 */
package com.telmezo.knoms.runner.individual;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.knoms.domain.RuleDef;
import com.telmezo.knoms.domain.RuleResult;
import com.telmezo.knoms.runner.RuleRunner;
import com.telmezo.knoms.runner.wl.MBeanHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.drools.RuleBase;
import org.drools.StatefulSession;

public class IndividualRuleRunner implements RuleRunner {

	@Override
	public List<RuleResult> execute(RuleDef ruleDef, RuleBase ruleBase) {
		List<RuleResult> results = new ArrayList<RuleResult>();
		
		Set<String> servers = new HashSet<String>();
		String currentServer = ServerRuntimeService.getApplicareServerName();
		servers.add(currentServer);		
		
		for(String server : servers)
		{
			RuleResult result = new RuleResult();
			results.add(result);
			
			MBeanHelper message = new MBeanHelper();
			message.setServer(server);
			message.setResult(result);
			
			// Each server gets its own session, so no facts or results carry over between servers.
			StatefulSession workingMemory = ruleBase.newStatefulSession();       
			try {
				workingMemory.insert(message);     
				workingMemory.fireAllRules(); 
			} finally {
				workingMemory.dispose();
			}
		}
		return results;
	}

}
