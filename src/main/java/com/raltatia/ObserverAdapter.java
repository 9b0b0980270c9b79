/*
 * Implements UdpSender.SendCallback and keeps the given sender in a final field.
 */
package com.raltatia;

public class ObserverAdapter implements UdpSender.SendCallback {
	public final UdpSender source;

	public ObserverAdapter(UdpSender udpSender){
		this.source = udpSender;
	}
}
