/*
 * Runs a WL rule once for each MBean in the service's domain whose type matches the definition's
 * "mbean" metadata, returning one RuleResult per MBean. Before firing, each result records the
 * MBean type, its name and the running server's name in its info. A new MBeanHelper fact bound to
 * that MBean's object name is then fired in its own stateful session, which is disposed even when
 * firing throws.
 */
package com.telmezo.knoms.runner.wl;

import com.telmezo.knoms.domain.RuleDef;
import com.telmezo.knoms.domain.RuleResult;
import com.telmezo.knoms.runner.RuleRunner;
import com.telmezo.server.factory.ServiceFactory;
import com.telmezo.server.service.MBeanService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.drools.RuleBase;
import org.drools.StatefulSession;

public class WLRuleRunner implements RuleRunner {
	/**
	 * Obtained once when the runner is constructed; the query below also fetches the service from
	 * the factory again.
	 */
	MBeanService service = ServiceFactory.getMBeanService();

	@Override
	public List<RuleResult> execute(RuleDef ruleDef, RuleBase ruleBase) {
		List<RuleResult> results = new ArrayList<RuleResult>();
		
		//Get all beans that match
		Set<ObjectInstance> objects = ServiceFactory.getMBeanService().getMBeans(
				service.getObjectNamePattern(
						service.getMBeanDomainName(),
						ruleDef.getMetaData("mbean")
						));
		
		// When no MBean matches, the returned list is empty.
		for (ObjectInstance inst : objects) {
			ObjectName objectName = inst.getObjectName();
			
			RuleResult result = new RuleResult();
			results.add(result);			
			result.getInfo().put("mbean",ruleDef.getMetaData("mbean"));
			result.getInfo().put("mbeanName", service.getMBeanName(objectName));
			result.getInfo().put("server",service.getCurrentRunningServerName());
			
			MBeanHelper message = new MBeanHelper();
			message.setObjectName(objectName);
			message.setResult(result);
			
			//Execute rule
			StatefulSession workingMemory = ruleBase.newStatefulSession();       
			try {
				workingMemory.insert( message );     
				workingMemory.fireAllRules(); 
			} finally {
				workingMemory.dispose();
			}
		}
		
		return results;
	}

}
