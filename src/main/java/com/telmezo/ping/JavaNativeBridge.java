/*
 * Subclass of NativeBridge whose ping and packet-loss queries return null for every request.
 */
package com.telmezo.ping;

public class JavaNativeBridge extends NativeBridge {

	@Override
	public IcmpPingResponse executePingRequest(IcmpPingRequest request) {
		return null;
	}


	@Override
	public PingResult queryPacketLoss(IcmpPingRequest request) {
		return null;
	}

}
