/*
 * Holds the client's server contract in one place: endpoint URLs all built from one base address,
 * the JSON key names of a response, and the numeric result codes the server returns. GetCodeString
 * turns a result code into display text. It asks AnalysCode for a string resource id and resolves
 * that id through the application context in MyApplication.mContext, so that context must be set
 * before the first lookup. compareVersion is a separate helper that orders dotted version strings
 * segment by segment.
 */
package com.telretec.lock.http;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;

public class API {

    /**
     * Read only while the static fields initialise, when SERVER is computed. Assigning it later
     * leaves every URL in this class unchanged, because they are final strings fixed at class
     * load.
     */
    public static boolean bTestEnv=false;

    /**
     * Both bases end with a slash, which the paths below rely on, since none of them begins with
     * one. A lock.server value without a trailing slash would join host and path directly.
     */
    static String sNormalSrv="https://appapi.lockvendor.example/";
    /**
     * Chosen only when bTestEnv is true and lock.server is unset; unlike the other base it uses
     * plain http rather than https.
     */
    static String sTestSrv="http://203.0.113.10:8017/";
    /**
     * Not a compile-time constant, so every URL below is built at class initialisation from the
     * system property lock.server when it is set (the backend stand-in), else from whichever host
     * bTestEnv selected. Each path is appended verbatim, with or without a trailing
     * slash.
     */
    public static final String SERVER=  System.getProperty("lock.server", bTestEnv?sTestSrv:sNormalSrv);

    /**
     * Equal to SEND_VERIFY_CODE, which is the constant SendCode posts to. Changing only one of the
     * two leaves the callers of the other on the old path.
     */
    public static final String URL_SEND_VALID_CODE = SERVER + "Member/SendValidCode/";// 发送验证码
    public static final String URL_USER_REGISTER = SERVER + "Member/Register/";// 用户注册
    public static final String MODIFY_USER_NICK_NAME = SERVER + "Member/ModifyNickName";// 修改用户昵称
    public static final String URL_LOGIN = SERVER + "Member/Login/";// 登陆
    public static final String MODIFY_PWD = SERVER + "Member/ModifyPwd/";// 修改密码
    public static final String RESET_PWD = SERVER + "Member/ResetPwd/";// 重置密码
    public static final String SEND_VERIFY_CODE = SERVER + "Member/SendValidCode/";// 发送验证码
    public static final String VERIFY_OLD_PWD = SERVER + "Member/ValidOldPwd/";// 验证旧密码
    public static final String SAVE_FEED_BACK = SERVER + "Member/SaveFeedBack/";// 保存反馈意见
    public static final String URL_SYNC_GET_LOCK_MEMBER = SERVER + "Sync/GetLockMember/";// 获取所有绑定该设备的用户信息
    public static final String URL_SYNC_GET_LOCK_OPEN_RECORD = SERVER + "Sync/GetLockOpenRecord/";// 获取门锁开锁记录
    public static final String URL_SYNC_GET_CONFIG_RECORD = SERVER + "Sync/GetLockPasswordLog";// 获取门锁配置记录
    public static final String GET_LOCK_TOKEN = SERVER + "Lock/GetRegisterLockToken/";// 获取锁加密token
    /* 门锁接口 */
    public static final String SYN_LOCK_HIGH_SET = SERVER + "Sync/SyncLockHighSet/";// 同步锁状态信息
    public static final String SAVE_LOCK_INFO = SERVER + "Lock/SaveLockData/";// 保存锁信息接口
    public static final String GET_LOCK_WARN_RECORD = SERVER + "Sync/GetLockWarnRecord/";// 获取报警事件记录
    public static final String MODIFY_LOCK_NICK_NAME = SERVER + "Lock/ModifyLockNickName/";// 修改门锁对应昵称
    public static final String DELETE_LOCK_MEMBER = SERVER + "Lock/DeleteLockMember/";// 删除绑定锁用户
    public static final String SEND_JION_INVITE = SERVER + "Invite/SendJoinInvite/";// 发送加入邀请
    public static final String SAVA_GESTURE_PWD = SERVER + "Member/SaveSSPwd/";// 保存手势密码
    public static final String GET_MESSAGE_LIST = SERVER + "Message/GetMessageList/";// 获取用户消息列表
    public static final String GET_LOCK_HIGH_SETTING = SERVER + "Sync/GetLockHighSet/";// 获取门锁高级设置
    public static final String GET_LOCK_BASIC_INFO = SERVER + "Sync/GetLockBasicInfo/";// 获取门锁基础设置
    public static final String INVITE_ADMIN = SERVER + "Invite/SendManageInvite/";// 发送管理邀请
    public static final String SYN_LOCK_INFO = SERVER + "Sync/SyncLockInfo/";// 同步门锁信息
    public static final String GET_400_PHONE = SERVER + "Other/GetKFPhone/";// 获取客服电话
    public static final String SET_MESSAGE_ISREAD = SERVER + "Message/SetMessageIsRead/";// 消息已读
    public static final String DELETE_MESSAGE = SERVER + "Message/BatchDeleteMessage/";// 删除消息
    public static final String HANDLE_INVITE = SERVER + "Invite/HandleInvite/";// 操作邀请
    public static final String NOTIFY_INVITE_SUCCESS = SERVER + "Invite/InviteNotify";// 邀请成功事件通知
    public static final String DELETE_LOCK_MEMBER_NOTIFY = SERVER + "Lock/DeleteNotify/";// 删除用户事件通知
    /**
     * A different path from LOCK_CAN_PAIRE (JudgeLockIsPair versus JudgeLockIsPair2), so the two
     * are separate endpoints, not aliases.
     */
    public static final String JUDGE_LOCK_ISPARE = SERVER + "Lock/JudgeLockIsPair/";// 判断锁能否配对
    public static final String CHANGE_DEVICE = SERVER + "Member/ChangeDevice/";// 切换设备事件通知
    public static final String REFIND_PWD_VERIFY_CODE = SERVER + "Member/ValidYzm/";// 校验找回密码验证码
    public static final String SYN_LOCK_OPEN_RECORD = SERVER + "Sync/SyncLockOpenRecord/";// 同步开锁记录
    public static final String SYN_LOCK_WARN_RECORD = SERVER + "Sync/SyncLockWarnRecord/";// 同步报警记录
    public static final String SYN_LOCK_PWD = SERVER + "Sync/SyncLockPassword/";// 同步锁密码
    public static final String SYN_LOCK_PWD_LOG = SERVER + "Sync/SyncLockPasswordLog/";// 同步锁配置记录
    public static final String SYN_LOCK_FAULT_RECORD = SERVER + "Sync/SyncLockFault/";// 同步锁故障记录
    public static final String SYN_LOCK_MEMBER_INFO = SERVER + "Sync/SyncLockMember";// 同步锁绑定用户信息
    public static final String GET_FIREWARE_VERSION = SERVER + "Lock/GetLockVersion";// 获取固件版本
    public static final String DELETE_LOCK_ADMIN = SERVER + "Lock/DeleteLock";// 删除主用户
    public static final String LOCK_CAN_PAIRE = SERVER + "Lock/JudgeLockIsPair2";// 锁能否配对
    public static final String GET_LOCK_PWD_NOTE = SERVER + "Lock/GetLockPwdNote/";// 获取锁密码备注
    public static final String DELETE_lOCK_PWD = SERVER + "Lock/DeleteLockPassword/";// 删除锁密码
    public static final String LOCK_PWD_MODIFY_NOTE = SERVER + "Lock/ModifyLockPwdNote/";// 修改锁密码备注
    public static final String JUDGE_NICKNAME_EXISTS = SERVER + "Invite/JudgeNicknameExists";// 判断昵称是否已使用
    public static final String GET_SN_TYPE = SERVER + "Lock/GetLockSNAndType";// 获取锁SN序列号和类型
    public static final String GET_VERSION = SERVER + "Other/GetVersion";//获取最新版本号
    public static final String SET_ONE_PW=SERVER+"Iot/SetOnetimePW";//设置单次密码

    /**
     * Static pages rather than API calls, but built from the same base, so they also follow
     * lock.server.
     */
    public static final String USER_PROTOCOL=SERVER+"protocol.html";
    public static final String USER_PRIVACY=SERVER+"privacy.html";

    /**
     * JSON key names of the server's response envelope. ResponseEntity, as read in SendCode,
     * exposes fields Code, Success and Data with matching names.
     */
    public static final String CODE = "Code";
    public static final String Msg = "Msg";
    public static final String DATA = "Data";
    public static final String SUCCESS = "Success";
    /**
     * Not built from SERVER, so neither bTestEnv nor lock.server changes this address.
     */
    public static final String QUESTION = "https://www.lockvendor.example/";// 管家问题


    // 错误码信息
    public static final int OPERATION_SUCCESSFUL = 0;//操作成功
    /**
     * Values are 0, 100 to 134, 401, 402, 500, 1000 and 10101 to 10200. Every one is a case label
     * in AnalysCode, so two constants with the same value would stop that switch from compiling. A
     * new code also needs a case there and a matching string resource, or GetCodeString falls back
     * to its fixed text.
     */
    public static final int TEMPORARILY_NO_DATA = 100;//暂无数据
    public static final int ACCOUNT_HAS_REGISTERED = 101;//账户已注册
    public static final int NOT_REGISTERED = 102;//未注册
    public static final int PHONE_NUMBER_FORMAT_ERROR = 103;//电话号码格式错误
    public static final int MORE_THAN_THE_SMS_MESSAGES = 104;//超过当天的短信数量
    public static final int VERIFICATION_CODE_EXPIRED = 105;//验证码过期
    public static final int VERIFICATION_CODE_NOT_CORRECT = 106;//验证码不正确
    public static final int GET_VERIFICATION_CODE_FIRST = 107;//请先获取验证码
    public static final int NICKNAME_HAS_EXISTENCE = 108;//昵称已存在
    public static final int TWO_PASSWORDS_NOT_MATCH = 109;//两次密码不一致
    public static final int LOGIN_PASSWORD_MISTAKE = 110;//登录密码错误
    public static final int OLD_PASSWORD_NOT_CORRECT = 111;//旧密码输入错误
    public static final int NEW_PASSWORD_AND_OLD_PASSWORD = 112;//新密码与旧密码不能相同
    public static final int LOCK_ADMINISTRATOR = 113;//锁管理员不存在
    public static final int BE_INVITER_DOES_NOT_EXIST = 114;//邀请的邀请人不存在
    public static final int MESSAGE_DOES_NOT_EXIST = 115;//消息不存在
    public static final int INVITE_EXPIRED = 116;//邀请过期
    public static final int LOCK_INFORMATION_DOES_NOT_EXIST = 117;//锁信息不存在
    public static final int LOCK_HAS_MATCHED = 118;//锁已被配对
    public static final int USER_HAS_NOT_JOINED_THE_LOCK = 119;//用户未加入该锁
    public static final int ALREADY_EXISTS = 120;//已存在
    public static final int LOG_IN_DEVICE = 121;//多设备登录失败，请通过app控制锁
    public static final int BLUETOOTH_DEVICE_NAME_DOES_NOT_EXIST = 122;//蓝牙设备名称不符合规则
    public static final int ENCRYPTION_RESULT_IS_INCONSISTENT = 123;//配网时传输的加密结果不一致
    public static final int GESTURES_PASSWORD_IS_NOT_SET = 124;//用户未设置手势密码
    public static final int ACCOUNT_LOGIN_FORBIDDEN = 125;//账户登录被管理员禁止
    public static final int INVITE_NOT_EXIST = 126;//邀请不存在
    public static final int INVITE_ACCEPT = 127;//邀请已同意
    public static final int INVITE_REJECT = 128;//邀请已拒绝
    public static final int PASSWORD_ERROR = 129;//密码错误
    public static final int ACCOUNT_NOT_EXIST = 130;//账户不存在
    public static final int CRC_ERROR = 131;//crc错误
    public static final int PERMISSION_ISSUE_FOR_INVITE = 132;    //邀请无权限
    public static final int PERMISSION_ISSUE_FOR_SWITCH_ADMIN = 133;     //转移管理员无权限
    public static final int PERMISSION_ISSUE_FOR_DEL_USER = 134;     //删除用户无权限
    /**
     * Declared among the 1xx codes but valued 1000, outside that range; AnalysCode matches it by
     * value like any other.
     */
    public static final int INVALID_TOKEN = 1000;//无效token
    public static final int INTERFACE_NECESSARY_PARAMETER_IS_EMPTY = 401;//接口必要参数为空
    public static final int THE_OPERATION_FAILURE = 402;//操作失败
    public static final int SERVER_HAS_NO_RESPONSE = 500;//服务端无响应
    public static final int MESSAGE_NUMBER_ALREADY_EXISTS = 10101;//消息编号已存在
    public static final int TIME_FORMAT_ERROR = 10102;//时间格式错误
    public static final int SIGNATURE_IS_NOT_CORRECT = 10103;//签名不正确
    public static final int TIMESTAMP_ERROR = 10104;//时间戳错误
    public static final int MESSAGE_SENT_FAILURE = 10200;//消息发送失败

    /**
     * Returns the localized text for a server result code. For example, 110 maps to
     * R.string.str_LOGIN_PASSWORD_MISTAKE and getString resolves it from resources. An undeclared
     * value such as 999 gets -1 from AnalysCode and returns the fixed English text instead of
     * touching resources.
     */
    public static String GetCodeString(int Code)
    {
        int iTmp = AnalysCode(Code);

        if(-1==iTmp)
        {
            return "Code do not exit";
        }

        // Resolves through the application-wide MyApplication.mContext, not a caller's context. If
        // that field is still null, the call throws NullPointerException.
        return MyApplication.mContext.getString(AnalysCode(Code));

    }
    /**
     * Maps a server result code to a string resource id with a switch that has a case for every
     * int constant declared in this class. The result is an R.string id for Context.getString, or
     * -1 when no case matches.
     */
    public static int AnalysCode(int Code)
    {
        // -1 is the no-match result: the switch has no default branch, so any code without a case
        // leaves this value, and GetCodeString tests for exactly -1.
        int iRes=-1;

        switch (Code) {
            // Cases follow the declaration order of the constants, except the three permission
            // codes, which come last after 10200; order does not change the result.
            case API.OPERATION_SUCCESSFUL://操作成功
                iRes=R.string.str_OPERATION_SUCCESSFUL;
                break;
            case API.TEMPORARILY_NO_DATA://暂无数据
                iRes=R.string.str_TEMPORARILY_NO_DATA;
                break;
            case API.ACCOUNT_HAS_REGISTERED://账户已注册
                iRes=R.string.str_ACCOUNT_HAS_REGISTERED;
                break;
            case API.NOT_REGISTERED://未注册
                iRes=R.string.str_NOT_REGISTERED;
                break;
            case API.PHONE_NUMBER_FORMAT_ERROR://电话号码格式错误
                iRes=R.string.str_PHONE_NUMBER_FORMAT_ERROR;
                break;
            case API.MORE_THAN_THE_SMS_MESSAGES://超过当天的短信数量
                iRes=R.string.str_MORE_THAN_THE_SMS_MESSAGES;
                break;
            case API.VERIFICATION_CODE_EXPIRED://验证码过期
                iRes=R.string.str_VERIFICATION_CODE_EXPIRED;
                break;
            case API.VERIFICATION_CODE_NOT_CORRECT://验证码不正确
                iRes=R.string.str_VERIFICATION_CODE_NOT_CORRECT;
                break;
            case API.GET_VERIFICATION_CODE_FIRST://请先获取验证码
                iRes=R.string.str_GET_VERIFICATION_CODE_FIRST;
                break;
            case API.NICKNAME_HAS_EXISTENCE://昵称已存在
                iRes=R.string.str_NICKNAME_HAS_EXISTENCE;
                break;
            case API.TWO_PASSWORDS_NOT_MATCH://两次密码不一致
                iRes=R.string.str_TWO_PASSWORDS_NOT_MATCH;
                break;
            case API.LOGIN_PASSWORD_MISTAKE://登录密码错误
                iRes=R.string.str_LOGIN_PASSWORD_MISTAKE;
                break;
            case API.OLD_PASSWORD_NOT_CORRECT://旧密码输入错误
                iRes=R.string.str_OLD_PASSWORD_NOT_CORRECT;
                break;
            case API.NEW_PASSWORD_AND_OLD_PASSWORD://新密码与旧密码不能相同
                iRes=R.string.str_NEW_PASSWORD_AND_OLD_PASSWORD;
                break;
            case API.LOCK_ADMINISTRATOR://锁管理员不存在
                iRes=R.string.str_LOCK_ADMINISTRATOR;
                break;
            case API.BE_INVITER_DOES_NOT_EXIST://邀请的邀请人不存在
                iRes=R.string.str_BE_INVITER_DOES_NOT_EXIST;
                break;
            case API.MESSAGE_DOES_NOT_EXIST://消息不存在
                iRes=R.string.str_MESSAGE_DOES_NOT_EXIST;
                break;
            case API.INVITE_EXPIRED://邀请过期
                iRes=R.string.str_INVITE_EXPIRED;
                break;
            case API.LOCK_INFORMATION_DOES_NOT_EXIST://锁信息不存在
                iRes=R.string.str_LOCK_INFORMATION_DOES_NOT_EXIST;
                break;
            case API.LOCK_HAS_MATCHED://锁已被配对
                iRes=R.string.str_LOCK_HAS_MATCHED;
                break;
            case API.USER_HAS_NOT_JOINED_THE_LOCK://用户未加入该锁
                iRes=R.string.str_USER_HAS_NOT_JOINED_THE_LOCK;
                break;
            case API.ALREADY_EXISTS://已存在
                iRes=R.string.str_ALREADY_EXISTS;
                break;
            case API.LOG_IN_DEVICE://多设备登录失败，请通过app控制锁
                iRes=R.string.str_LOG_IN_DEVICE;
                break;
            case API.BLUETOOTH_DEVICE_NAME_DOES_NOT_EXIST://蓝牙设备名称不符合规则
                iRes=R.string.str_BLUETOOTH_DEVICE_NAME_DOES_NOT_EXIST;
                break;
            case API.ENCRYPTION_RESULT_IS_INCONSISTENT://配网时传输的加密结果不一致
                iRes=R.string.str_ENCRYPTION_RESULT_IS_INCONSISTENT;
                break;
            case API.GESTURES_PASSWORD_IS_NOT_SET://用户未设置手势密码
                iRes=R.string.str_GESTURES_PASSWORD_IS_NOT_SET;
                break;
            case API.ACCOUNT_LOGIN_FORBIDDEN://账户登录被管理员禁止
                iRes=R.string.str_ACCOUNT_LOGIN_FORBIDDEN;
                break;
            case API.INVITE_NOT_EXIST://邀请不存在
                iRes=R.string.str_INVITE_NOT_EXIST;
                break;
            case API.INVITE_ACCEPT://邀请已同意
                iRes=R.string.str_INVITE_ACCEPT;
                break;
            case API.INVITE_REJECT://邀请已拒绝
                iRes=R.string.str_INVITE_REJECT;
                break;
            case API.PASSWORD_ERROR://密码错误
                iRes=R.string.str_PASSWORD_ERROR;
                break;
            case API.ACCOUNT_NOT_EXIST://账户不存在
                iRes=R.string.str_ACCOUNT_NOT_EXIST;
                break;
            case CRC_ERROR://crc错误
                iRes=R.string.str_CRC_ERROR;
                break;
            case INVALID_TOKEN://无效token
                iRes=R.string.str_INVALID_TOKEN;
                break;
            case API.INTERFACE_NECESSARY_PARAMETER_IS_EMPTY://接口必要参数为空
                iRes=R.string.str_INTERFACE_NECESSARY_PARAMETER_IS_EMPTY;
                break;
            case API.THE_OPERATION_FAILURE://操作失败
                iRes=R.string.str_THE_OPERATION_FAILURE;
                break;
            case API.SERVER_HAS_NO_RESPONSE://服务端无响应
                iRes=R.string.str_SERVER_HAS_NO_RESPONSE;
                break;
            case API.MESSAGE_NUMBER_ALREADY_EXISTS://消息编号已存在
                iRes=R.string.str_MESSAGE_NUMBER_ALREADY_EXISTS;
                break;
            case API.TIME_FORMAT_ERROR://时间格式错误
                iRes=R.string.str_TIME_FORMAT_ERROR;
                break;
            case API.SIGNATURE_IS_NOT_CORRECT://签名不正确
                iRes=R.string.str_SIGNATURE_IS_NOT_CORRECT;
                break;
            case API.TIMESTAMP_ERROR://时间戳错误
                iRes=R.string.str_TIMESTAMP_ERROR;
                break;
            case API.MESSAGE_SENT_FAILURE://消息发送失败
                iRes=R.string.str_MESSAGE_SENT_FAILURE;
                break;
            case PERMISSION_ISSUE_FOR_INVITE://无权限邀请
                iRes=R.string.str_PERMISSION_ISSUE_FOR_INVITE;
                break;
            case PERMISSION_ISSUE_FOR_SWITCH_ADMIN://无权限转移管理员
                iRes=R.string.str_PERMISSION_ISSUE_FOR_SWITCH_ADMIN;
                break;
            case PERMISSION_ISSUE_FOR_DEL_USER://无权限删除用户
                iRes=R.string.str_PERMISSION_ISSUE_FOR_DEL_USER;
                break;
        }

        return iRes;
    }
    /**
     * 比较两个软件版本号的大小
     *
     * @param version1 计算版本，例如1.2.2
     * @param version2 成功版本，例如1.4.5
     * @return version1比version2版本号小返回负数，大返回正数，相等返回0
     */
    public static int compareVersion(String version1, String version2) throws Exception {
        // Null on either side throws a checked Exception, so every caller must catch or declare it
        // even for valid input.
        if (version1 == null || version2 == null) {
            throw new Exception("compareVersion error:illegal params.");
        }
        // String.split drops trailing empty pieces, so "1.2." splits the same way as "1.2".
        String[] versionArray1 = version1.split("\\.");//注意此处为正则匹配，不能用"."；
        String[] versionArray2 = version2.split("\\.");
        int idx = 0;
        int minLength = Math.min(versionArray1.length, versionArray2.length);//取最小长度值
        // Holds the last segment comparison. It stays 0 when all shared segments match, which is
        // what the segment-count tie-break below tests.
        int diff = 0;
        // Compares the shared segments left to right and stops at the first that differs. A longer
        // digit string counts as larger before any character is compared, so "1.10" against "1.9"
        // stops at index 1 with diff = 2 - 1 = 1. Equal-length segments compare by
        // String.compareTo, which for plain digits matches numeric order. That value is a
        // character difference, so "1.3" against "1.5" gives -2, and callers should test only the
        // sign.
        while (idx < minLength
                && (diff = versionArray1[idx].length() - versionArray2[idx].length()) == 0//先比较长度
                && (diff = versionArray1[idx].compareTo(versionArray2[idx])) == 0) {//再比较字符
            ++idx;
        }
        //位数只差一位且多出的一位为0时，直接返回已比较的结果；否则未分出大小时再比较位数，有子版本的为大；
        if (Math.abs(versionArray1.length - versionArray2.length) == 1) {
            // The test reads the last element, which is the extra segment only because the lengths
            // differ by exactly one here.
            if (versionArray1.length > versionArray2.length && versionArray1[versionArray1.length - 1].equals("0") ){
                return diff;
            }else if (versionArray2.length > versionArray1.length && versionArray2[versionArray2.length - 1].equals("0")){
                return diff;
            }
        }
        diff = (diff != 0) ? diff : versionArray1.length - versionArray2.length;
        return diff;
    }

}
