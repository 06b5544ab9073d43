// Part of the stand-in for the app's car-wash backend server (see BackendServer): its data.
package carwash.backend;

/** 预约单（任务/订单）；cause 为协商退单理由 */
public class Reservation {
	public String id = "", employeeId = "", orderNo = "", reservationTime = "", model = "", carNumber = "",
			color = "", waterAddress = "", note = "", simpleWater = "", disturb = "", state = "", waterEnd = "",
			phone = "", carPhoto = "", beforeWashCarPhoto = "", afterWashCarPhoto = "",
			expectedCompletionTime = "", cause = "";
}
