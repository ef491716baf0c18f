/*
 * Defines fixed lists of attribute names for a cluster and for a cluster node. A longer cluster
 * list is built at class load by joining the cluster list with one extra name through a small
 * array helper.
 */
package com.telmezo.coherence.domain;

/**
 * 
 * This class holds the attribute name lists for the
 * Coherence cluster and its nodes
 *
 */
public class AttributeDefinitions {
	
    public final static String[] CLUSTER =    new String[] {
                                       		"ClusterName",
                                       		"ClusterSize",
                                       		"LicenseMode",
                                       		"LocalMemberId",
                                       		"MembersDepartureCount",
                                       		"Version" };
	
    /**
     * Built from CLUSTER, so CLUSTER must stay declared above it, because static fields initialise
     * in text order and concat would otherwise get null. The result has 7 names: the 6 cluster
     * names, then Refreshed.
     */
    public final static String[] CLUSTER_INS = concat(CLUSTER, new String[] {
    		"Refreshed"
    	});

	public final static String[] NODE =    new String[] {
										"Id",
										"MachineName",
										"MemberName",
										"MemoryAvailableMB",
										"MemoryMaxMB",
										"PacketDeliveryEfficiency",
										"PacketsBundled",
										"PacketsReceived",
										"PacketsRepeated",
										"PacketsResent",
										"PacketsResentEarly",
										"PacketsResentExcess",
										"PacketsSent",
										"ReceiverPacketUtilization",
										"ReceiverSuccessRate",
										"SendQueueSize",
										"TcpRingFailures" };

	private static String[] concat(String[] A, String[] B) {
		   String[] C= new String[A.length+B.length];
		   System.arraycopy(A, 0, C, 0, A.length);
		   System.arraycopy(B, 0, C, A.length, B.length);

		   return C;
		}
}
