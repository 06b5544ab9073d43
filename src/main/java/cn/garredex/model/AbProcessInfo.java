/*
 * Plain public fields for one process; uid is a String here, and no ordering is defined.
 */
package cn.garredex.model;

public class AbProcessInfo{

	public String processName;
	public int pid;
	public String uid;
	public long memory;
	public String status;
	public String cpu;
	public String threadsCount;
	public AbProcessInfo(){}	
	
	public AbProcessInfo(String processName, int pid) {
		this.processName = processName;
		this.pid = pid;
	}
	

	
}
