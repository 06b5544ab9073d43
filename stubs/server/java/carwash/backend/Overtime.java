// Part of the stand-in for the app's car-wash backend server (see BackendServer): its data.
package carwash.backend;

/** 延长工作时间申请 */
public class Overtime {
	public String employeeId, endTime, cause;

	public Overtime(String employeeId, String endTime, String cause) {
		this.employeeId = employeeId;
		this.endTime = endTime;
		this.cause = cause;
	}
}
