/*
 * Holds the server's numeric result codes as int constants, each named for its outcome, with 0
 * meaning success. The values fall into groups. Codes 100 to 124 cover account, verification, lock
 * and invitation outcomes. Codes 401, 402 and 500 are request-level failures, and 1000 is a bad
 * token. Codes 10101 to 10200 cover message numbering, signature, time format and sending.
 */
package com.telretec.lock.utils;

public class CodeAView {
	/**
	 * Every other constant here names an outcome other than success, including 100 for no data.
	 */
	public final static int OPERATION_SUCCESSFUL = 0; //操作成功
	public final static int TEMPORARILY_NO_DATA = 100; //暂无数据
	public final static int ACCOUNT_HAS_REGISTERED = 101; //账户已经注册
	public final static int NOT_REGISTERED = 102; //未注册
	public final static int PHONE_NUMBER_FORMAT_ERROR = 103; //电话号码格式错误
	public final static int MORE_THAN_THE_SMS_MESSAGES = 104; //超过短信信息
	public final static int VERIFICATION_CODE_EXPIRED = 105; //验证码过期
	public final static int VERIFICATION_CODE_NOT_CORRECT = 106; //验证码不正确
	public final static int GET_VERIFICATION_CODE_FIRST = 107; //先获取验证码
	public final static int NICKNAME_HAS_EXISTENCE = 108; //昵称已存在
	public final static int TWO_PASSWORDS_NOT_MATCH = 109; //两次密码不匹配
	public final static int LOGIN_PASSWORD_MISTAKE = 110; //登录密码错误
	public final static int OLD_PASSWORD_NOT_CORRECT = 111; //旧密码不正确
	public final static int NEW_PASSWORD_AND_OLD_PASSWORD = 112; //新密码和旧密码
	public final static int LOCK_ADMINISTRATOR = 113; //非锁管理员
	public final static int BE_INVITER_DOES_NOT_EXIST = 114; //被邀请人不存在
	public final static int MESSAGE_DOES_NOT_EXIST = 115; //消息不存在
	public final static int INVITE_EXPIRED = 116; //邀请已过期
	public final static int LOCK_INFORMATION_DOES_NOT_EXIST = 117; //锁信息不存在
	public final static int LOCK_HAS_MATCHED = 118; //锁已匹配
	public final static int USER_HAS_NOT_JOINED_THE_LOCK = 119; //用户未加入该锁
	public final static int ALREADY_EXISTS = 120; //资源已存在
	public final static int LOG_IN_DEVICE = 121; //登录的不是常用设备
	public final static int BLUETOOTH_DEVICE_NAME_DOES_NOT_EXIST = 122; //蓝牙设备名不存在
	public final static int ENCRYPTION_RESULT_IS_INCONSISTENT = 123; //加密结果不一致
	public final static int MESSAGE_NUMBER_ALREADY_EXISTS = 10101; //消息编号已存在
	/**
	 * Declared before 10102, so the listing is not in numeric order; code 124 also appears after
	 * the 10xxx group.
	 */
	public final static int SIGNATURE_IS_NOT_CORRECT = 10103;  //签名不正确
	public final static int TIME_FORMAT_ERROR = 10102; //时间格式错误
	public final static int MESSAGE_SENT_FAILURE = 10200; //消息发送失败
	public final static int GESTURES_PASSWORD_IS_NOT_SET = 124; //未设置手势密码
	public final static int INTERFACE_NECESSARY_PARAMETER_IS_EMPTY = 401; //接口必要参数为空
	public final static int THE_OPERATION_FAILURE = 402;//操作失败
	public final static int SERVER_HAS_NO_RESPONSE = 500; //服务器无响应
	public final static int INVALID_TOKEN = 1000; // 非法token

}
