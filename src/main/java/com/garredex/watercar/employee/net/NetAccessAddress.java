/*
 * Builds every backend URL the app calls from a single server base. The base is read from a system
 * property on each call, so changing it later changes all URLs built afterwards. Action URLs are
 * built as base plus "/car_wash/" plus an action path. Image folder URLs are built from
 * getImageUrl plus a folder name and a trailing slash, so callers only append a file name. The APK
 * download URI is the one URL built without "/car_wash/".
 */
package com.garredex.watercar.employee.net;

import com.garredex.watercar.employee.globe.GlobalParams;

public class NetAccessAddress
{
	/**
	 * Constants ending in ".action" are request paths joined to getWebserviceIP; bare names such
	 * as "beforeCarWash" are image subfolders joined to getImageUrl.
	 */
	private static final String USER_ACCESS_LIST = "reservation/getCommentList.action";// 功能：获取用户评论列表
	private static final String NEGOTIATE_GO_BACK_INFO = "reservation/negotiationBack.action";// 订单协商反馈给用户的详情
	private static final String ANNOUNCEMENT_LIST = "notice/announcementList.action";// 公告列表
	private static final String BEFORE_CAR_WASH = "beforeCarWash";// 洗车前照片
	private static final String PUT_PHOTO_TO_SERVER = "reservation/waterCar.action";// 洗车详细（传送洗车照片）
	private static final String COMMENT_IMAGE = "commentImage";// 评论图片
	private static final String BAIDU_PUSH = "baiduPush/addOneBaiduUser.action";// 百度推送绑定的地方
	/**
	 * Same path as NEGOTIATE_GO_BACK_INFO, so getRetreatUri and getNegotiateGoBackInfo return the
	 * same string.
	 */
	private static final String RETREAT = "reservation/negotiationBack.action";// 反馈详情
	private static final String ADD_CAR_IMAGE = "addCarImage";// 追加图片
	private static final String TASK_ORDER_DETAIL = "reservation/findOneTaskOrOrderDetails.action";// 任务。订单详情
	private static final String ANNOUNCEMENT_NEW_DATA_LIST = "notice/announcementListByTime.action";// 公告列表(最新消息)
	private static final String UPDATE_PASSWORD = "login/employeeUpdatePwd.action";// 修改密码
	private static final String USER_HEAD_IMAGE = "userHeadImage";// 用户头像
	private static final String USER_ACCESS_INFO = "reservation/findCommentById.action";// 用户评论详情
	private static final String ORDER_EXTENDS = "reservation/extensionOrder.action";// 订单延期
	private static final String AFTER_CAR_WASH = "afterCarWash";// 洗车后照片
	private static final String UPDATE_PHONE = "login/updatePhone.action";// 上传手机号
	private static final String USER_ACCESS_NEW_DATA_LIST = "reservation/getCommlistByIdAndTime.action";// 用户评论列表(最新)
	private static final String EMPLOYEE_HEAD_IMAGE = "employeeHeadImage";// 洗车工作员头像
	private static final String LOGIN = "login/employeeLoginByEmployeeNumberAndPwd.action";// 工作人员登陆
	private static final String MY_RANKING = "employee/myRanking.action";// 我的排名
	private static final String EXTENDS_WORK_TIME = "employee/application2Overtime.action";// 延长工作时间
	private static final String ADVERTISE_IMAGE = "advertise_image";// 广告图片
	private static final String TASK_ORDER_LIST = "reservation/findTaskOrOrderList.action";// 任务订单列表
	/**
	 * The trailing slash means folder names can be appended to this without adding a separator.
	 */
	private static final String UPLOAT_IMAGE = "uploadImage/";// 需要上传的图片存放地方
	/**
	 * 服务器地址的设置（scheme、主机、端口），调用时读取；没有设置时是正式服务器
	 */
	public static final String SERVER_PROPERTY = "watercar.server";
	private static final String DEFAULT_SERVER = "https://www.backend.example";
	

	/**
	 * 功能：后台服务器的访问的基地址
	 * 
	 * @return
	 */
	public static String getWebserviceIP()
	{
		// The property is read on every call rather than cached. With the property set to a base
		// S, this returns S followed by "/car_wash/", and every action getter appends its path to
		// that result.
		return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + "/car_wash/";
	}

	/**
	 * 功能：获取下载APK的uri
	 * 
	 * @return
	 */
	public static String getApkDownURI()
	{
		// Unlike the other getters, this skips "/car_wash/" and appends GlobalParams.apkDownUri
		// directly to the server base.
		return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + GlobalParams.apkDownUri;
	}

	/**
	 * 功能：上传图片的基Url
	 * 
	 * @return
	 */
	public static String getImageUrl()
	{
		// Two levels of joining: server base, then "/car_wash/", then "uploadImage/". The folder
		// getters below add one more segment with its own trailing slash.
		return getWebserviceIP() + UPLOAT_IMAGE;
	}

	/**
	 * 功能：获用户评论图片的路径
	 * 
	 * @return
	 */
	public static String getCommentImageUrl()
	{
		// The result ends in "/", so the caller only appends an image file name.
		return getImageUrl() + COMMENT_IMAGE + "/";
	}

	/**
	 * 功能：获取工作人员的头像的访问路径
	 * 
	 * @return
	 */
	public static String getEmpoyeeHeadImageUrl()
	{
		return getImageUrl() + EMPLOYEE_HEAD_IMAGE + "/";
	}

	/**
	 * 功能：访问洗车前的照片
	 * 
	 * @return
	 */
	public static String getBeginPhotoUrl()
	{
		return getImageUrl() + BEFORE_CAR_WASH + "/";
	}

	/**
	 * 功能：洗车后的照片在服务器的路径
	 * 
	 * @return
	 */
	public static String getAfterPhotoUrl()
	{
		return getImageUrl() + AFTER_CAR_WASH + "/";
	}

	/**
	 * 功能：追加的图片
	 * 
	 * @return
	 */
	public static String getAddCarImageUrl()
	{
		return getImageUrl() + ADD_CAR_IMAGE + "/";
	}

	/**
	 * 功能：获取登陆的Uri
	 */
	public static String getLoginUri()
	{
		// Each Uri getter from here down is getWebserviceIP plus one constant action path, so all
		// of them follow the same server property.
		return getWebserviceIP() + LOGIN;
	}

	/**
	 * 功能：访问详情
	 * 
	 * @return
	 */
	public static String getRetreatUri()
	{
		return getWebserviceIP() + RETREAT;
	}

	/**
	 * 功能：修改密码
	 * 
	 * @return
	 */
	public static String getUpdatePasswordUri()
	{
		return getWebserviceIP() + UPDATE_PASSWORD;
	}

	/**
	 * 功能：用户评论列表
	 * 
	 * @return
	 */
	public static String getUserAccessListUri()
	{
		return getWebserviceIP() + USER_ACCESS_LIST;
	}

	/**
	 * 功能：订单延期Uri
	 * 
	 * @return
	 */
	public static String getOrderExtendsUri()
	{
		return getWebserviceIP() + ORDER_EXTENDS;
	}

	/**
	 * 功能：获取任务的详情页面
	 * 
	 * @return
	 */
	public static String getTaskOrderDetail()
	{
		return getWebserviceIP() + TASK_ORDER_DETAIL;
	}

	/**
	 * 功能：协商回复的地方
	 * 
	 * @return
	 */
	public static String getNegotiateGoBackInfo()
	{
		return getWebserviceIP() + NEGOTIATE_GO_BACK_INFO;
	}

	/**
	 * 功能：任务列表
	 * 
	 * @return
	 */
	public static String getTaskList()
	{
		return getWebserviceIP() + TASK_ORDER_LIST;
	}

	/**
	 * 功能：用户评论详情
	 * 
	 * @return
	 */
	public static String getUserAccessInfoUri()
	{
		return getWebserviceIP() + USER_ACCESS_INFO;
	}

	/**
	 * 功能：公告列表
	 * 
	 * @return
	 */
	public static String getAnnouncementListUri()
	{
		return getWebserviceIP() + ANNOUNCEMENT_LIST;
	}

	/**
	 * 功能：洗车详细（传送洗车照片）
	 * 
	 * @return
	 */
	public static String getPutPhotoToServer()
	{
		return getWebserviceIP() + PUT_PHOTO_TO_SERVER;
	}

	/**
	 * 功能：用户评论列表(最新的数据)
	 * 
	 * @return
	 */
	public static String getUserAccessNewDataListUri()
	{
		return getWebserviceIP() + USER_ACCESS_NEW_DATA_LIST;
	}

	/**
	 * 功能：公告列表(最新的数据)
	 * 
	 * @return
	 */
	public static String getAnnouncementNewDataListUri()
	{
		return getWebserviceIP() + ANNOUNCEMENT_NEW_DATA_LIST;
	}

	/**
	 * 功能：我的排名
	 * 
	 * @return
	 */
	public static String getRankingUri()
	{
		return getWebserviceIP() + MY_RANKING;
	}

	/**
	 * 功能：申请延长工作时间
	 * 
	 * @return
	 */
	public static String getExtendsWorkTimeUri()
	{
		return getWebserviceIP() + EXTENDS_WORK_TIME;
	}

	/**
	 * 功能：上传手机号
	 * 
	 * @return
	 */
	public static String getUpdatePhoneUri()
	{
		return getWebserviceIP() + UPDATE_PHONE;
	}

	/**
	 * 功能：百度推送绑定用户
	 * 
	 * @return
	 */
	public static String getBaiduPushUri()
	{
		return getWebserviceIP() + BAIDU_PUSH;
	}
}
