/*
 * Bundles four String fields that the four-argument constructor sets together and the empty one
 * leaves null.
 */
package cn.garredex.model;

public class AbCPUInfo {
	
	public String User;
	public String System;
	public String IOW;
	public String IRQ;
	
	public AbCPUInfo(){};
	
	public AbCPUInfo(String user, String system, String iOW, String iRQ) {
		User = user;
		System = system;
		IOW = iOW;
		IRQ = iRQ;
	}
	
	
	
}
