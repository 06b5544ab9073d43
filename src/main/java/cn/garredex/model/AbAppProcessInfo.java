/*
 * Holds one process's ids, memory and display data, and orders instances by process name, then by
 * memory.
 */
package cn.garredex.model;

import android.graphics.drawable.Drawable;

public class AbAppProcessInfo implements Comparable<AbAppProcessInfo>{

	public String processName;
	public int pid;
	public int uid;
	public long memory;
	public String status;
	public String cpu;
	public String threadsCount;
	public String appName;
	public Drawable icon;
	
	public AbAppProcessInfo(){}
	
	public AbAppProcessInfo(String processName, int pid, int uid) {
		this.processName = processName;
		this.pid = pid;
		this.uid = uid;
	}
	
	@Override
	public int compareTo(AbAppProcessInfo another) {
		if (this.processName.compareTo(another.processName) == 0){
			// Equal names sort by memory descending: 500 against 200 returns -1, so the larger
			// comes first; a null processName throws.
			return this.memory < another.memory ? 1 : (this.memory == another.memory ? 0 : -1);
		}else {
			return this.processName.compareTo(another.processName);
		}
		
	}
	
}
