// Part of the stand-in for the app's car-wash backend server (see BackendServer): its data.
package carwash.backend;

/** 公告 */
public class Notice {
	public String noticeContent = "", creatTime = "";
}
