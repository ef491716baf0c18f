/*
 * Turns a rule definition, given as XML or as an object, into a list of results. The "type"
 * metadata picks a matching DRL builder and runner pair, the builder's text is compiled into a
 * fresh rule base, and the runner executes that rule base against the same definition.
 */
package com.telmezo.knoms.runner;

import com.telmezo.knoms.domain.RuleDef;
import com.telmezo.knoms.domain.RuleResult;
import com.telmezo.knoms.runner.individual.IndividualDRLBuilder;
import com.telmezo.knoms.runner.individual.IndividualRuleRunner;
import com.telmezo.knoms.runner.wl.WLDRLBuilder;
import com.telmezo.knoms.runner.wl.WLRuleRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.Properties;

import org.drools.RuleBase;
import org.drools.RuleBaseFactory;
import org.drools.compiler.PackageBuilder;
import org.drools.compiler.PackageBuilderConfiguration;

public class RuleRunnerFactory {
	public static List<RuleResult> runRule(String xml) throws Exception {
		RuleDef def = new RuleDef(xml);
		return runRule(def);
	}

	
	public static List<RuleResult> runRule(RuleDef def) throws Exception {
		DRLBuilder builder = null;
		RuleRunner ruleRunner = null;
		
		// Any type beginning with "WL" selects the WL pair, and only the exact "Individual"
		// selects the other; a null type throws on this call.
		if (def.getMetaData("type").startsWith("WL")) {
			builder = new WLDRLBuilder();
			ruleRunner = new WLRuleRunner();
		} else if (def.getMetaData("type").equals("Individual")) {
			builder = new IndividualDRLBuilder();
			ruleRunner = new IndividualRuleRunner();
		}
		
		// Only builder is checked, because it is always assigned together with ruleRunner.
		if (builder == null) {
			throw new RuntimeException("A rule builder was not found for type " + def.getMetaData("type"));
		}
		
		//Build rule
		RuleBase ruleBase = readRule(builder.build(def));
		//Run rule
		return ruleRunner.execute(def, ruleBase);
	}
	
	private static RuleBase readRule(String rule) throws Exception {
		// getBytes and the reader both use the platform default charset, so the DRL text comes
		// back unchanged.
		Reader source = new InputStreamReader(new ByteArrayInputStream(rule.getBytes()));        
		// The Java dialect compiles with Janino: the Eclipse compiler is not on the class path
		Properties droolsProps = new Properties();
		droolsProps.setProperty("drools.dialect.java.compiler", "JANINO");
		PackageBuilder builder = new PackageBuilder(new PackageBuilderConfiguration(droolsProps));     
		builder.addPackageFromDrl(source);    
		org.drools.rule.Package pkg = builder.getPackage();
		
		// Each call creates a new rule base holding only this one compiled package.
		RuleBase ruleBase = RuleBaseFactory.newRuleBase();   
		ruleBase.addPackage( pkg );    
		
		return ruleBase;
	}
	
}
