/*
 * Maps advisor rule names to the names of text files through one static HashMap that a single
 * eagerly created instance fills at class load. Callers use getInstance() and then
 * getRuleFileName(rule) to turn a rule name into a file name such as "file8.txt". The map is the
 * only state and is shared by every caller through the static field.
 */
package com.telmezo.advisor;

import java.util.HashMap;

public class RD {

	/**
	 * The map is raw, public and static, so any class can read or change it directly without going
	 * through getRuleFileName. Keys and values are both Strings.
	 */
	public static HashMap hm;
	/**
	 * Every construction assigns a fresh map to the static field and fills it again. A later new
	 * RD() therefore replaces the shared contents, and any entries added to the old map from
	 * outside are dropped.
	 */
	public RD(){
		hm = new HashMap();
		
	// Keys are rule names compared with exact, case-sensitive String equality. Values are bare
	// file names with no directory, so callers must resolve them against a location themselves.
	hm.put("SessionPersistenceRule", "file1.txt" );
	hm.put("DuplicateIPRule", "file2.txt");
	hm.put("ClusterConstraintsEnabledRule", "file3.txt");
	hm.put("ProductionModeStatusRule", "file4.txt");
	hm.put("LowerManagedRule", "file5.txt");
	hm.put("JMSTopicMulticastRule", "file6.txt");
	hm.put("AdminClusterRule", "file7.txt");
	hm.put("HeapSizeRule", "file8.txt");
	// The file numbers do not always follow insertion order. Here ClusterRule gets file10.txt
	// right after HeapSizeRule's file8.txt, and no key in this map maps to file9.txt.
	hm.put("ClusterRule", "file10.txt");
	hm.put("MulticastBufferSizeRule", "file11.txt");
	hm.put("JDBCInitialMaxCapacityRule", "file12.txt");
	hm.put("JDBCShrinkingEnableRule", "file13.txt");
	hm.put("JDBCConnectionPoolLeakRule", "file14.txt");
	hm.put("JDBCConnectionPoolTestConnectionsRule", "file15.txt");
	hm.put("JMSPersistenceRule", "file16.txt");
	hm.put("JMSExpirationScanIntervalRule", "file17.txt");
	hm.put("KernelStuckThreadMaxTimeRule", "file18.txt");
	hm.put("KernelStuckThreadTimeIntervalRule", "file19.txt");
	hm.put("ServletReloadTimeRule", "file20.txt");
	hm.put("JMSConnectionFactoryRule", "file21.txt");
	hm.put("WebAppSessionInvalidationIntervalSecsRule", "file22.txt");
	hm.put("WebAppSessionTimeoutSecsRule", "file23.txt");
	hm.put("PortNumberProblemRule", "file24.txt");
	hm.put("ReconnectingManagedRule", "file25.txt");
	hm.put("ServerOutofMemoryRule", "file26.txt");
	hm.put("RedeployingStaticFilesInManagedServerRule", "file27.txt");
	hm.put("PreparedStmtResultSetRule", "file28.txt");
	hm.put("ConcurrentModificationExceptionOnMBeanRule", "file29.txt");
	// Keys are not limited to Java identifier rules. Underscores and hyphens are kept as written,
	// so a lookup for this rule must use "Java_Net_SocketExceptionRule" exactly.
	hm.put("Java_Net_SocketExceptionRule", "file30.txt");
	hm.put("ExistenceOfSelectedPoolNameRule", "file31.txt");
	hm.put("AdministrationConsoleDidNotAllowCertainCharactersRule", "file32.txt");
	hm.put("DebugStatementCausedConcurrentModificationExceptionRule", "file33.txt");
	hm.put("WebLogicServerStartUpDeadLockRule", "file34.txt");
	hm.put("DoesUserHaveAnyAdminRolesMethodRule", "file35.txt");
	hm.put("NullPointerExceptionWhenDeserializingStatefulSessionBeanRule", "file36.txt");
	hm.put("NullPointerExceptionWhileParsingRule", "file37.txt");
	hm.put("UpdatesToWeblogic_application_xmlRule", "file38.txt");
	hm.put("MultipleInstancesOfSameJSPRule", "file39.txt");
	hm.put("SimultaneousStartOfAdministrationServerAndNodeManagerRule", "file40.txt");
	hm.put("ResourcesByJDBCConnectionPoolRule", "file41.txt");
	hm.put("CursorLeakInDBMSSessionRule", "file42.txt");
	hm.put("CallsToJDBCSetTypeMapRule", "file43.txt");
	hm.put("ResetStatementProfileMethodRule", "file44.txt");
	hm.put("LeakingOracleDatabaseCursorsRule", "file45.txt");
	hm.put("FailingInitializationForConnectionRule", "file46.txt");
	hm.put("NumberOfManagedServersRule", "file47.txt");
	hm.put("JMSRedeliveryLimitRule", "file48.txt");
	hm.put("JMSManagingPipeLineRule", "file49.txt");
	hm.put("AdditionOfMembersIntoJMSDistributedDestinationRule", "file50.txt");
	// These two keys differ only by the "_2" suffix and map to separate files, file51.txt and
	// file52.txt.
	hm.put("JavaLevelDeadlockRule", "file51.txt");
	hm.put("JavaLevelDeadlock_2Rule", "file52.txt");
	hm.put("JMSExceptionErrorRule", "file53.txt");
	hm.put("ServerDebugMBeanChangedRule", "file54.txt");
	hm.put("JMSMinimumFlowRateRule", "file55.txt");
	hm.put("IndexOutOfBoundsExceptionRule", "file56.txt");
	hm.put("SetterWasNotExecutedRule", "file57.txt");
	hm.put("HighValueForIdleTimeoutSecsRule", "file58.txt");
	hm.put("EJBDeployerRule", "file59.txt");
	hm.put("ClassCastExceptionRule", "file60.txt");
	hm.put("EJBContainerJMSConnectionRule", "file61.txt");
	hm.put("DistributedDeadlocksInAClusterRule", "file62.txt");
	hm.put("AdminServerStartupRule", "file63.txt");
	hm.put("FileNotFoundIfDirectoryDoesNotExistRule", "file64.txt");
	hm.put("IllegalReentrantCallErrorRule", "file65.txt");
	hm.put("NoClassDefFoundCustomClassloaderRule", "file66.txt");
	hm.put("JSPCompilationFailedRule", "file67.txt");
	hm.put("JSPPreCompilationRule", "file68.txt");
	hm.put("WebLogicJSPRule", "file69.txt");
	hm.put("WebLogicStrutsEARRule", "file70.txt");
	hm.put("JDBCMultipoolIndexOutOfBoundsExceptionRule", "file71.txt");
	hm.put("MemoryLeakBLOBColumnRule", "file72.txt");
	hm.put("JDBCHighestNumUnavailableRule", "file73.txt");
	hm.put("JDBCCountOfTestFailuresTillFlushRule", "file74.txt");
	hm.put("DeadlockInConnectionPoolDuringHighLoadRule", "file75.txt");
	hm.put("LogRemoteExceptionsEnabledRule", "file76.txt");
	hm.put("ConnectionPoolWaiterStatisticsRule", "file77.txt");
	hm.put("CustomJDBCDriverRule", "file78.txt");
	hm.put("JMSClientRepeatedConnectionsRule", "file79.txt");
	hm.put("UsingLDAPWithSSLRule", "file80.txt");
	hm.put("UsingThirdPartyXMLRule", "file81.txt");
	hm.put("MemoryLeakQueueReceiverRule", "file82.txt");
	hm.put("SupportForVPDRule", "file83.txt");
	hm.put("NullPointerExceptionWhenEncryptingRule", "file84.txt");
	hm.put("WebApplicationsCookieNamesRule", "file85.txt");
	hm.put("WebApplicationsInEARRule", "file86.txt");
	hm.put("JMSWithSQLServer2KRule", "file87.txt");
	hm.put("JMSWithSQLServerDriverRule", "file88.txt");
	hm.put("OracleThinDriverNullPointerExceptionRule", "file89.txt");
	hm.put("OracleThinDriverDidNotAllowBLOBRule", "file90.txt");
	hm.put("ManagedAttemtsAdminRule", "file91.txt");
	hm.put("ConcurrentModificationExceptionRule", "file92.txt");
	hm.put("AccessControlExceptionRule", "file93.txt");
	hm.put("ReadOnlyBeansOutOfMemoryErrorsRule", "file94.txt");
	hm.put("CMPJDBCConnectionPoolsLeakRule", "file95.txt");
	hm.put("WaiterCurrentCountRule", "file96.txt");
	hm.put("JMSShuttingDownServerRule", "file97.txt");
	hm.put("NullPointerExceptionThrownByWebAppRule", "file98.txt");
	hm.put("FailOverForDataSourcesRule", "file99.txt");
	hm.put("ClusterRuntimeUsingServerNameRule", "file100.txt");
	hm.put("DeployerRuntimeRule", "file101.txt");
	hm.put("GenericClassServletRule", "file102.txt");
	// This key starts with a lowercase letter, unlike its neighbours. A lookup for
	// "ServletContextGetRealPathMethodRule" returns null because the comparison is case-sensitive.
	hm.put("servletContextGetRealPathMethodRule", "file103.txt");
	hm.put("SessionIdUnexpectedlyBeingChangedRule", "file104.txt");
	hm.put("SAXParseExceptionByEditingweblogic_xmlRule", "file105.txt");
	hm.put("HttpServletRequestGetParameterValuesRule", "file106.txt");
	hm.put("ServletContextSetAttributeThrewNullPointerExceptionRule", "file107.txt");
	hm.put("HttpSessionIsInvalidExceptionRule", "file108.txt");
	hm.put("WebAppRetrievingCookiesRule", "file109.txt");
	hm.put("SetPriorityMethodRule", "file110.txt");
	hm.put("ClusterRuntimeGetNameRule", "file111.txt");
	hm.put("GetConnectionsTotalCountInJDBCCPRRule", "file112.txt");
	hm.put("GetStatementProfilesInJDBCCPRRule", "file113.txt");
	hm.put("InternalRequestDispatcherRule", "file114.txt");
	hm.put("UsingExecuteThreadGetUserRule", "file115.txt");
	hm.put("ApplicationLifeCycleDeploymentRule", "file116.txt");
	hm.put("ArrayIndexoutofboundsWithJMSAndEJBRule", "file117.txt");
	hm.put("ClassCastExceptionofBMP_CMPRule", "file118.txt");
	hm.put("CMPFieldCorruptionOfBlobRule", "file119.txt");
	hm.put("ConcurrentModificationExceptionConditionsRule", "file120.txt");
	hm.put("DeadlockInMulticastSendAndRecieveRule", "file121.txt");
	hm.put("EJBTransactionRuntimeWithStatelessBeansRule", "file122.txt");
	hm.put("FailedToReturnTheTransactionContextRule", "file123.txt");
	hm.put("JMSMigratedFromServerToServerRule", "file124.txt");
	hm.put("ManagedServerReferencedListenerRule", "file125.txt");
	hm.put("MAX_VALUE_InEJBDeploymentRule", "file126.txt");
	hm.put("MessageDrivenBeanWithForeignJMSServerRule", "file127.txt");
	hm.put("NullPointerExceptionWithUndeployedMDBRule", "file128.txt");
	hm.put("QueueLengthReachesMaximumRule", "file129.txt");
	hm.put("SocketexceptionForLargeDeploymentRule", "file130.txt");
	hm.put("SocketLayerNullPointerExceptionRule", "file131.txt");
	hm.put("UnmarshalExceptionWithEJBTierRule", "file132.txt");
	hm.put("DisplayOfLeakedConnectionsRule", "file133.txt");
	hm.put("AttemptsForDataSourceMBeanRule", "file134.txt");
	hm.put("CountOfRefreshFailuresTillDisableRule", "file135.txt");
	hm.put("MonitoringPageForTheJDBCPoolRule", "file136.txt");
	hm.put("ResultSetMethodsReturnsWrongRule", "file137.txt");
	hm.put("TransactionCoordinatorRacesWithTheApplicationRule", "file138.txt");
	hm.put("ProcessingJMSMessagesRule", "file139.txt");
	hm.put("ResettingCPWithTestFrequencySecondsRule", "file140.txt");
	hm.put("WhenClosingRMIJDBCStatementRule", "file141.txt");
	hm.put("JDBCConnectionPoolRuntimeMBeanMigrationRule", "file142.txt");
	hm.put("JTAConnectionThrowNullPointerExceptionRule", "file143.txt");
	hm.put("ServerSideMemoryLeakRule", "file144.txt");
	hm.put("IncorrectlyReportAThreadAsStuckThreadRule", "file145.txt");
	hm.put("RedeliveryDelayCausesUnexpectedStallRule", "file146.txt");
	hm.put("JMSConnectionRuntimeMBeanRule", "file147.txt");
	hm.put("ThrowingConcurrentModificationExceptionRule", "file148.txt");
	hm.put("EJBClassCastExceptionLocalHomeRule", "file149.txt");
	hm.put("EJBClassCastExceptionBMPRule", "file150.txt");
	hm.put("MulticastSendDelayRule", "file151.txt");
	hm.put("MulticastTimeoutRule", "file152.txt");
	hm.put("JDBCConnectionPoolMaxCapacityRule", "file153.txt");
	hm.put("EJBFindersLoadBeanRule", "file154.txt");
	hm.put("IdleTimeoutSecondsRule", "file155.txt");
	hm.put("EJBLockWaiterRatioRule", "file156.txt");
	hm.put("EJBLockTimeoutRatioRule", "file157.txt");
	hm.put("EJBCacheMissRatioRule", "file158.txt");
	hm.put("EJBTransactionRollBackRatioRule", "file159.txt");
	hm.put("InflightRequestsRule", "file160.txt");
	hm.put("EJBMissTotalCountRule", "file161.txt");
	hm.put("EJBPoolMissRatioRule", "file162.txt");
	hm.put("EJBDestroyedBeanRatioRule", "file163.txt");
	hm.put("EJBPoolTimeoutRatioRule", "file164.txt");
	hm.put("JMSNonePersistenceRule", "file165.txt");
	hm.put("JMSJDBCPersistenceRule", "file166.txt");
	// From here on, file numbers restart at 201. The two ranges do not overlap, so each value is
	// still unique.
	hm.put("AccessExceptionRule", "file201.txt");
	hm.put("CacheFullExceptionRule", "file202.txt");
	hm.put("ConcurrentModificationExceptionOccurredRule", "file203.txt");
	hm.put("ConcurrentModificationExceptionPortalRule", "file204.txt");
	hm.put("DeploymentExceptionOnEmptyFolderRule", "file205.txt");
	hm.put("DuplicateKeyExceptionRule", "file206.txt");
	hm.put("EJBstatelessSessionBeanLeakRule", "file207.txt");
	hm.put("FileNotFoundExceptionUsingWldeployAntTaskRule", "file208.txt");
	hm.put("IllegalStateExceptionRule", "file209.txt");
	hm.put("InitCopyNullPointerExceptionRule", "file210.txt");
	hm.put("InvalidXMLGeneratedRule", "file211.txt");
	// The sequence goes from file211.txt straight to file213.txt, so getRuleFileName never returns
	// file212.txt.
	hm.put("JMSExceptionServerMigrationRule", "file213.txt");
	hm.put("JMSOutOfMemoryRule", "file214.txt");
	hm.put("JMSServerDeployementExceptionRule", "file215.txt");
	hm.put("MaximumNumberOfConnectionRule", "file216.txt");
	hm.put("MessageDrivenBeansStopRule", "file217.txt");
	hm.put("NullPointerExceptionDuringEJBCompilationRule", "file218.txt");
	hm.put("NullPointerExceptionInsertingWithDuplicatePrimaryKeyRule", "file219.txt");
	hm.put("NullPointerExceptionWhenEJBLookupRule", "file220.txt");
	hm.put("RedeploymentFailOnManagedServerRule", "file221.txt");
	hm.put("RedeploymentMemoryLeakRule", "file222.txt");
	hm.put("TransactionRolledBackLocalExceptionRule", "file223.txt");
	// The hyphen is part of the key and must appear in the rule name passed to getRuleFileName.
	hm.put("UnexpectedMessageBEA-000622Rule", "file224.txt");
	hm.put("WrongExceptionGeneratedRule", "file225.txt");
	// Each key must appear only once. HashMap.put with an existing key silently replaces the
	// earlier file name, so adding a rule under a name already used here would redirect that rule.
	hm.put("HeavyLoadExceptionRule", "file226.txt");

	}

    /**
     * This static field is set while the class is being initialized. Running the constructor at
     * that point fills the static map, so the map is populated before getInstance() can return.
     */
    private static RD _instance = new RD(); 
    
    /**
     * The same instance is returned to every caller. Lookups go through the static map, so any RD
     * instance would give the same answers.
     */
    public static RD getInstance() {
        return _instance;
    }

    /**
     * Returns the mapped file name, or null when the rule is not a key, because HashMap.get
     * returns null for an absent key. For example, "HeapSizeRule" gives "file8.txt" and
     * "heapSizeRule" gives null.
     */
    public String getRuleFileName(String rule) {
        // The cast holds for every entry the constructor adds, since all of its values are
        // Strings.
        String fileName= (String)hm.get(rule);
        return fileName;
    }
    

}
