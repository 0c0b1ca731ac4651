/*
 * Collects constants shared across the app. These include key strings for intent extras and saved
 * login and lock values, and integer codes that pick a screen mode or invitation type. They also
 * include the Bluetooth lock protocol's frame field positions, command bytes, encryption flags,
 * valid-time types and advanced-setting indices. Each key string must match wherever it is written
 * and read, and the command bytes mix hex and decimal literals.
 */
package com.telretec.lock.utils;

public class Constants {
    /**
     * Extra keys for passing a page address and a title to a web view screen.
     */
    public static final String WEBVIEW_URL = "Url";
    public static final String WEBVIEW_TITLE = "title";
    
    //发送验证码界面跳转
    public static final String VERIFY_CODE_TYPE = "codeType";
    /**
     * Key names for login state and remembered credentials; each key must be spelled the same
     * wherever its value is put and read.
     */
    public static final String IS_FIRST_LOGIN = "isFirstLogin";
    public static final String APP_TOKEN = "app_token";
    public static final String USER_ID = "user_id";
    public static final String REMEMBER_PWD = "remember_pwd";
    public static final String LOGIN_ACOUNT = "login_acount";
    public static final String LOGIN_PWD = "login_pwd";

    /**
     * Values carried under VERIFY_CODE_TYPE that choose what the verification-code screen is for:
     * registering, recovering the password or changing the device.
     */
    public static final int VERIFY_CODE_REGISTER = 0;
    public static final int VERIFY_CODE_FIND_PWD = 1;
    public static final int VERIFY_CODE_CHANGE_DEVICES = 2;

    //手势密码设置界面跳转
    public static final String SET_GESTURE_TYPE = "type";
    /**
     * Values carried under SET_GESTURE_TYPE, whose key is the generic "type"; it must not clash
     * with another extra named type in the same intent.
     */
    public static final int SET_GESTURE_REGISTER = 0;
    public static final int SET_GESTURE_MODIFY = 1;
    public static final int SET_GESTURE_FORGET = 2;

    public static final int PAGE_SIZE = 20;

    public static final int MESSAGE_INVITE_TYPE_JOIN = 0;      //加入锁
    public static final int MESSAGE_INVITE_TYPE_MANAGER = 1;   //管理锁

    /**
     * 保存蓝牙设备的信息
     */
    public static final String LOCK_CNTR = "lock_cntr";
    public static final String LOCK_TEMPK = "lock_tempk";
    public static final String LOCK_TEMPK_LIFE = "lock_tempk_life";
    public static final String LOCK_SN = "lock_sn";
    public static final String LOCK_ADMIN_PWD = "lock_admin_pwd";
    public static final String LOCK_EXTRA1 = "lock_extra1";
    public static final String LOCK_EXTRA2 = "lock_extra2";
    public static final String LOCK_EXTRA3 = "lock_extra3";
    public static final String LOCK_ADDR = "lock_addr";
    public static final String Lock_RANDOM = "lock_random";
    public static final String LOCK_APP_TOKEN = "lock_app_token";

    /**
     * 蓝牙连接模式
     */
    public static final int BLE_CONNECT_NORMAL = 0;
    /**
     * Connection modes are declared in the order 0, 2, 3, 1; only the values matter, so a new mode
     * needs a value that none of the four uses.
     */
    public static final int BLE_CONNECT_CHANGE_ADMIN = 2;
    public static final int BLE_CONNECT_CHANGE_SCAN = 3;
    public static final int BLE_CONNECT_INVITE = 1;
    /**
     * 开门方式：密码，指纹，IC卡，蓝牙
     */
    public static final int BLE_OPEN_TYPE_PWD = 1;
    /**
     * Door-opening method codes run from 1 to 4, with the password method as 1 (declared above).
     */
    public static final int BLE_OPEN_TYPE_FINGER_PRINT = 2;
    public static final int BLE_OPEN_TYPE_CARD = 3;
    public static final int BLE_OPEN_TYPE_BLUETOOTH = 4;                 //邀请用户添加的类型
    /**
     * 帧中各字段的位置
     */
    public static final int FRAME_INFOR_END_POSITON = 18;
    /**
     * Frame layout by byte index: 0 and 1 are sync characters, 2 is the frame number, 3 the info
     * length, 4 the command, 5 through 18 the info, and 19 the CRC. Each frame therefore spans 20
     * bytes and holds at most 14 info bytes.
     */
    public static final int FRAME_INFOR_START_POSITON = 5;
    public static final int FRAME_CRC_POSITON = 19;
    public static final int FRAME_SYSCHR_POSITON_1 = 0;
    public static final int FRAME_SYSCHR_POSITON_2 = 1;
    public static final int FRAME_NUMB_POSITON = 2;
    public static final int FRAME_ORDER_POSITON = 4;
    /**
     * The length byte at index 3 comes before the command at index 4, and both come before the
     * info field, which starts at 5.
     */
    public static final int FRAME_INFOR_LENGTH_POSITON = 3;
    /**
     * 发送完整帧时，每个帧之间延时50MS发送
     */
    public static final int EVERY_FRAME_SLEEP = 50;
    /**
     * 验证管理员密码
     */
    public static final byte BLE_VERIFY_LOCK_ADMIN_PWD = (byte) 0x02;

    /**
     * 0x1F falls between BLE_DELETE_GENERAL_USER (0x1E) and BLE_SYNC_FINISH (0x20), both declared
     * below.
     */
    public static final byte BLE_DELETE_PWD_USER = 0x1F;

    /**
     * 帧加密标识
     */
    public static final byte BLE_FREME_ENCRYPT = 0x00;
    /**
     * Only these two values are defined for the frame encryption flag: 0x00 and 0x01.
     */
    public static final byte BLE_FREME_DECRYPT = 0x01;

    /**
     * 蓝牙指令码
     */
    //注册验证
    public static final byte BLE_REGISTER_VERIFY = (byte) 0x03;
    //蓝牙连接验证
    public static final byte BLE_BULID_BLE_CONNECT = (byte) 0x01;
    //邀请用户分享用户
    public static final byte BLE_INVITE_USER = (byte) 0x04;
    //普通用户开门
    public static final byte BLE_OPEN_DOOR = (byte) 0x1A;
    //删除普通用户
    public static final byte BLE_DELETE_GENERAL_USER = (byte) 0x1E;
    //删除管理员
    public static final byte BLE_DELETE_ADMIN_USER = (byte) 0x21;
    //确认添加成功
    public static final byte BLE_SYNC_FINISH = (byte) 0x20;
    //查询超级用户数据
    public static final byte BLE_QUERY_USER_DATA = (byte) 0x1B;
    //查询用户可操作的时间
    public static final byte BLE_QUERY_USER_VALID_TIME = (byte) 0x1C;
    //设置用户可操作的时间
    public static final byte BLE_SET_USER_VALID_TIME = (byte) 0x1D;

    //设置锁功能的参数
    public static final byte BLE_SET_LOCK_CONFIG = (byte) 0x18;
    //查询锁的固件版本
    public static final byte BLE_QUERY_LOCK_VERSION = 0x16;

    /**
     * 有效时间类型
     */
    public static final int VALID_TIME_TYPE_EVERYTIME = 0; // 每天 永远
    public static final int VALID_TIME_TYPE_CUSTOM = 1;    // 自定义

    /**
     * OTA升级相关的指令码
     */
    //OTA升级就绪报文
    public static final byte BLE_OTA_READY = 37;
    //OTA升级数据
    public static final byte BLE_OTA_DATA = 38;
    //OTA升级结束
    public static final byte BLE_OTA_DATA_FINISH = 39;
    //OTA升级开始运行程序
    public static final byte BLE_OTA_START_PROGRAM = 40;
    //添加高级预警开关和设置
    public static final byte BLE_QUERY_LOCK_SENSOR = 22;
    // 状态事件上报
    public static final byte BLE_STATE_EVENT_REPORT = 50;
    // 操作事件上报
    public static final byte BLE_OPERATE_EVENT_REPORT = 51;
    // 配置事件上报
    public static final byte BLE_CONFIG_EVENT_REPORT = 52;
    // 预警事件上报
    public static final byte BLE_WARN_EVENT_REPORT = 53;
    // 故障事件上报
    public static final byte BLE_FAULT_EVENT_REPORT = 54;
    // 申请权限转移
    public static final byte BLE_CHANGE_ADMIN = 6;
    // 连接验证帧
    public static final byte BLE_CONNECT_VERIFY = 5;


    /**
     * 锁具相关的高级设置
     */
    public static final int BLE_ADVANCE_SETTING_LANGUAGE = 0;   // 语言设置
    /**
     * Advanced-setting indices run from 0 to 8 without gaps, with language as 0 above; a new
     * setting would take 9.
     */
    public static final int BLE_ADVANCE_SETTING_VOLUME = 1;     // 音量设置
    public static final int BLE_ADVANCE_SETTING_TDTYPE = 2;     // 铁闩/斜舌
    public static final int BLE_ADVANCE_SETTING_SAFETYPE = 3;   // 安全模式
    public static final int BLE_ADVANCE_SETTING_CCSTATUS = 4;   // 常开常闭
    public static final int BLE_ADVANCE_SETTING_FCBJ = 5;       // 防撬报警
    public static final int BLE_ADVANCE_SETTING_DJTYPE = 6;     // 电机方向
    public static final int BLE_ADVANCE_SETTING_GBATYPE = 7;    // 工作模式
    public static final int BLE_ADVANCE_SETTING_TBYDSET = 8;    // 开门指示时间


}
