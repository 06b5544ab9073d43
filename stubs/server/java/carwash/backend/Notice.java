package carwash.backend;

/** 公告 */
public class Notice {
	public String noticeContent = "", creatTime = "";
}
