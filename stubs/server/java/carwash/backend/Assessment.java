// Part of the stand-in for the app's car-wash backend server (see BackendServer): its data.
package carwash.backend;

import java.util.ArrayList;
import java.util.List;

/** 用户对某个预约单的评价；carPhotoName 为 uploadImage/commentImage/ 下的文件名 */
public class Assessment {
	public String employeeId = "", reservationId = "", comment = "", accessTime = "", username = "";
	public double quality, attitude, speed;
	public List<String> carPhotoName = new ArrayList<>();

	/** 三项评分平均 >= 4 为好评 */
	public boolean like() {
		return (quality + attitude + speed) / 3 >= 4;
	}
}
