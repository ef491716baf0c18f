/*
 * Checks that the embedded descriptors of the generated protocol-buffer classes load (SaaSData
 * finding transactions.proto and intellitrace.proto by name) and that a SaasPacket carrying
 * transactions and IntelliTrace packets survives a round trip through bytes.
 */
package com.telmezo.aop.proto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The test first checks descriptor names, then serialises a packet holding an IntelliTrace list
 * and the same transaction in two lists, parses it back and compares single fields and the whole
 * message; an OS history record gets the same round trip.
 */
public class ProtoDescriptorsTest
{
	@Test
	public void descriptorsLoad() throws Exception
	{
		assertEquals("OSHistoryDataList", OSHistoryDataProto.OSHistoryDataList.getDescriptor().getName());
		assertEquals("AppServerHistoryDataList", AppServerHistory.AppServerHistoryDataList.getDescriptor().getName());
		// Only the first dependency is checked, by its path as declared in the proto file.
		assertEquals("com/telmezo/aop/proto/transactions.proto",
				SaaSData.getDescriptor().getDependencies().get(0).getName());

		TransactionDef.TransactionProto txn = TransactionDef.TransactionProto.newBuilder().setName("checkout")
				.setDuration(12).addContexts(TransactionDef.TraceContextProto.newBuilder().setName("sql").setCount(2))
				.build();
		IntelliTraceData.DataPacketList dpl = IntelliTraceData.DataPacketList.newBuilder().setServer("s1")
				.addList(IntelliTraceData.DataPacket.newBuilder().setFrom(1).setTo(2)
						.addData(IntelliTraceData.Entry.newBuilder().setName("m").setType("S").setCount(3)))
				.build();
		// The same transaction goes into both traces and slowTraces, so each repeated field is
		// read back at index 0.
		SaaSData.SaasPacket packet = SaaSData.SaasPacket.newBuilder().setDpl(dpl).addTraces(txn).addSlowTraces(txn)
				.build();
		SaaSData.SaasPacket back = SaaSData.SaasPacket.parseFrom(packet.toByteArray());
		assertEquals("checkout", back.getTraces(0).getName());
		assertEquals("sql", back.getSlowTraces(0).getContexts(0).getName());
		assertEquals(3, back.getDpl().getList(0).getData(0).getCount());
		// Generated messages compare by field values, so this equality covers every field set
		// above, not just the three read back.
		assertEquals(packet, back);

		OSHistoryDataProto.OSHistoryData os = OSHistoryDataProto.OSHistoryData.newBuilder().setSessionId(1).setDt(2)
				.setServer("s1").setCpuusage(OSHistoryDataProto.CPUUsage.newBuilder().setUser(5)).setLoad(7).build();
		// Only load is read back here; the nested CPU usage rides along in the bytes.
		assertEquals(7, OSHistoryDataProto.OSHistoryData.parseFrom(os.toByteArray()).getLoad());
	}
}
