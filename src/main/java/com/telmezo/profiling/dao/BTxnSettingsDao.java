/*
 * Declares storage for transaction trace settings, keyed by configuration name and transaction
 * mode.
 */
package com.telmezo.profiling.dao;

import com.telmezo.aop.shared.domain.TxnTraceConfig;

import java.util.List;
import java.util.Map;

public interface BTxnSettingsDao {
	public void insertOrUpdate(TxnTraceConfig config, String packageName, int txnMode);
	public Map<String, TxnTraceConfig> getConfigs(List<String> packageList, int txnMode);
}
