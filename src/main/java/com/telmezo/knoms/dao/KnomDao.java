/*
 * Data access for knoms (rules built in the knom editor): the knom table that holds their
 * definitions and flags, and the checks rows their recommendations become.
 */
package com.telmezo.knoms.dao;

import com.telmezo.knoms.domain.KnomInfo;
import com.telmezo.knoms.domain.RuleDef;

import java.util.List;

public interface KnomDao {

	public void insert(RuleDef rl);

	public void insert(RuleDef rl, String agent_type);

	public List<RuleDef> getRules();

	public List<RuleDef> getDetectorRules();

	public List<RuleDef> getAdvisorRules();

	public List<KnomInfo> getAllKnomInfo();

	public void delete(int rl);

	public void updateDeployed(int rl, String deployed);

	public int insertVisualKnomsRecommendation(String recomagent, List<List<Object>> list);
}
