// Part of the stand-in for the app's car-wash backend server (see BackendServer): its data.
package carwash.backend;

/** 员工（password 为 App 发送的 MD5 值；百度推送绑定信息也记在这里） */
public class Employee {
	public String id = "", employeeNumber = "", password = "", realName = "", photo = "", department = "",
			position = "", province = "", city = "", sex = "", IDNumber = "", serviceArea = "", phone = "",
			managerPhone = "", baiduUser = "", baiduChannel = "", userType = "";
}
