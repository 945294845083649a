/*
 * Shared constants for the whole app: ACTION_* operation names, KEY_* names for request, response
 * and Intent fields, short code strings for search conditions, service and order states, and the
 * Chinese labels shown for them. Callers pair a key with a code; the appointment screens, for
 * example, put KEY_ACTION_TYPE ("state") with a SERVICE_STATUS_* code and KEY_SERIVCE_TYPE
 * ("type") with a SERVICE_TYPE_* code into one Intent. Many keys share a string, such as "type",
 * "state", "status", "page" and "id", so two of them written into one map or Intent overwrite each
 * other.
 */
package net.mirerex.sixs;

/**
 * 常量类 用于存放软件中使用的常量
 */
public class Config {

    /**
     * The only numeric result code here; every other status or type code in this class is a
     * String, so 200 cannot be compared with them by equals.
     */
    public static final int STATUS_SUCCESS = 200;

    //首页
    public static final String KEY_HOME_PAGE = "homepage";
    /**
     * KEY_HOME_PAGE and ACTION_HOME_PAGE hold the same text, so either gives "homepage", but
     * editing one leaves the other unchanged.
     */
    public static final String ACTION_HOME_PAGE = "homepage";

    //登录
    public static final String ACTION_LOGIN = "login";

    //获取任务列表
    public static final String ACTION_TASK = "task";

    //返回固定的JSONObject
    public static final String ACTION_DETAIL = "yydetail";

    //反映分类
    public static final String ACTION_STATUS_LIST = "startlist";

    //查询
    public static final String ACTION_SEARCH = "yyinfo";

    //分类查询
    public static final String ACTION_SERIVCE_LIST = "servicelist";

    //分类查询详情
    public static final String ACTION_SERIVCE_DETAIL = "servicedetail";

    //终端方让用户修改上门时间
    public static final String ACTION_EDIT_DATE_TIME = "times";

    //终端方，用户更换物流信息
    public static final String ACTION_EDITOR_EXPRESS = "express";

    //保险回复的详细信息
    public static final String ACTION_INSURANCE = "safereply";

    //阶段报表
    public static final String ACTION_PHASEREPORT = "report";

    //订单信息
    public static final String ACTION_ORDER_INFO = "orderinfo";

    //订单详情
    public static final String ACTION_ORDER_DETAILS = "orderdetail";

    //代金券查询
    public static final String ACTION_COUPONS = "luckdraw";

    //物流提交
    public static final String ACTION_SHIPPING = "shipping";

    //物流详情
    public static final String ACTION_SHIPPING_DETAIL = "shippinginfo";

    /**
     * 是否请求参数加密 0：不加密         1：加密
     */
    public static final String KEY_IS_REQ_ENCRYPT = "param_encry";
    /**
     * 是否响应参数加密  0：不加密     1：加密
     */
    public static final String KEY_IS_RESP_ENCRYPT = "return_encry";
    /**
     * These final String fields are compile-time constants, so their values are copied into every
     * class that uses them; changing a value takes effect only after those classes are recompiled.
     */
    public static final String KEY_TOKEN = "token";
    public static final String KEY_DATA = "data";
    public static final String KEY_HEADER = "header";
    public static final String KEY_BODY = "body";
    public static final String KEY_INSURANCE = "insurance";
    public static final String KEY_DRIVE = "drive";
    public static final String KEY_UPKEEP = "upkeep";
    //请求行为
    public static final String KEY_ACTION = "action";
    //任务状态
    public static final String KEY_ACTION_TYPE = "state";
    //处理状态
    public static final String KEY_HANDLE_STATUS = "state";
    //用户名称
    public static final String KEY_USER_NAME = "username";
    //用户密码
    public static final String KEY_PSW = "password";
    //状态
    public static final String KEY_STATUS = "status";
    //版本
    public static final String KEY_VERSION = "version";
    //页码
    public static final String KEY_PAGE_NUMBER = "page";
    //每页数量
    public static final String KEY_PAGE_SIZE = "pageSize";
    //搜索
    public static final String KEY_SEARCH_CONDITION = "search_condition";
    //查询类型
    public static String KEY_SEARCH_TYPE = "type";
    //状态码
    public static final String KEY_STATUSCODE = "statusCode";
    //消息
    public static final String KEY_MSG = "msg";

    //请求数据的条数
    public static final int REQUESET_PAGE_SIZE = 10;

    //查询条件：按手机号
    public static final String SEARCH_CONDITION_PHONE = "0";
    //查询条件：按时间
    public static final String SEARCH_CONDITION_TIME = "1";
    //查询条件：按车牌号
    public static final String SEARCH_CONDITION_CAR_NUMBER = "2";
    //查询条件：按联系人
    public static final String SEARCH_CONDITION_CONTACT = "3";

    //查询条件的显示文字
    public static final String CONDITION_PHONE = "按手机号查询";
    /**
     * The four labels follow the same order as the SEARCH_CONDITION_* codes above: phone "0", time
     * "1", car number "2", contact "3"; reordering one list without the other mismatches label and
     * code.
     */
    public static final String CONDITION_TIME = "按时间查询";
    public static final String CONDITION_CAR_NUMBER = "按车牌号查询";
    public static final String CONDITION_CONTACT = "按联系人查询";

    //获取版本号中的版本信息
    public static final String VERSION_VALUE = "1.0.0";
    //保险优惠券的查询
    public static final String COUPONS_TYPE = "type";
    //  代金券类型查询
    public static final String COUPONS_STASTUS = "status";

    //请求类型
    //刷新
    public static final int REQUEST_TYPE_REFRESH = 0;
    //加载
    public static final int REQUEST_TYPE_LOAD = 1;
    //上拉
    public static final int PULL_UP = 1;
    //下拉
    public static final int PULL_DOWN = 2;
    //每页数量
    public static final String PAGE_SIZE = "pagesize";
    //PID
    public static final String PID = "pid";

    //状态
    //未处理
    public static final String SERVICE_STATUS_UNHANDLE = "0";
    //处理中
    public static final String SERVICE_STATUS_HANDLING = "1";
    //已到店
    public static final String SERVICE_STATUS_ARRIVED = "3";
    //未到店
    public static final String SERVICE_STATUS_UNARRIVE = "2";
    //已取消
    public static final String SERVICE_STATUS_CANCELED = "4";
    //已回复
    public static final String SERVICE_STATUS_REPLIED = "5";

    //服务管理界面查询
    public static final String KEY_SEARCH_APPOINT_CONDITION = "condition";
    /**
     * KEY_SEARCH_PAGE is "page", the same text as KEY_PAGE_NUMBER and KEY_ORDERINFO_PAGE, so all
     * three name one parameter.
     */
    public static final String KEY_SEARCH_VALUE = "value";
    public static final String KEY_SEARCH_PAGE = "page";

    //预约维保
    public static final String APPOINT_MAINTAIN = "预约维保";
    //预约试驾
    public static final String APPOINT_DRIVING = "预约试驾";
    //保险询价
    public static final String INSURANCE_PRICE = "保险询价";
    //服务管理
    public static final String SERVICE_NAMAGEMENT = "服务管理";

    //未处理
    public static final String UNHANDLE = "未处理";
    //处理中
    public static final String HANDLING = "处理中";
    //未到店
    public static final String UNARRIVE = "未到店";
    //已到店
    public static final String ARRIVED = "已到店";
    //已取消
    public static final String CANCELED = "已取消";
    //已回复
    public static final String REPLIED = "已回复";
    //已完成
    public static final String FINISHED = "已完成";

    //预约维保的标示--服务类型
    public static final String SERVICE_TYPE_APPOINT_MAINTAIN = "0";
    //保险询价的标示--服务类型
    public static final String SERVICE_TYPE_INSURANCE_PRICE = "1";
    //预约试驾的标示--服务类型
    public static final String SERVICE_TYPE_APPOINT_DRIVING = "2";

    //阶段报表的标示
    public static final String KEY_PHASEREPORT_TYPE = "type";
    //阶段报表的开始时间和结束时间的键值对的两个键
    public static final String KEY_PHASEREPORT_END_TIME = "end";
    /**
     * The report date range uses two separate keys, "start" and "end"; the end key is declared
     * first, but only the strings matter, not the order.
     */
    public static final String KEY_PHASEREPORT_START_TIME = "start";
    //查询类型的标示--服务名称
    public static final String KEY_SERIVCE_TYPE = "type";
    //已上门标识
    public static final String HANDLE_ACTION_ARRIVED = "3";
    //取消标识
    public static final String HANDLE_ACTION_CANCEL = "2";
    //完成标识
    public static final String HANDLE_ACTION_FINISH = "1";
    //接受标识
    public static final String HANDLE_ACTION_ACCEPT = "0";

    //物流
    public static final String KEY_EXPRESS_NAME = "expressname";
    /**
     * Used when changing a shipment ("expressname", "expressnumber"); the lookup keys at the
     * logistics query below use other strings, "shipping_name" and "invoice_no", so the two pairs
     * are not interchangeable.
     */
    public static final String KEY_EXPRESS_NUMBER = "expressnumber";
    //是否升级
    public static final String UPDATE_TYPE_VERSION = "vernum";
    /**
     * The update check pairs this action with the UPDATE_TYPE_VERSION key "vernum" above.
     */
    public static final String ACTION_UPDATE_VERSION = "doupdateversion";

    //物流查询
    public static final String KEY_SEARCH_LOGISTIC_NAME = "shipping_name";
    public static final String KEY_SEARCH_LOGISTIC_NUMBER = "invoice_no";

    //订单界面处理
    //--订单管理
    public static final String ORDER_TYPE_TO_PAY = "0";
    /**
     * Order states run from "0" to "3": to pay, to ship, shipped, finished; TO_PAY, TO_SHIP and
     * SHIPPED give the labels for the first three, and FINISHED gives "已完成".
     */
    public static final String ORDER_TYPE_TO_SHIP = "1";
    public static final String ORDER_TYPE_SHIPPED="2";
    public static final String ORDER_TYPE_FINISHED="3";

    //订单类型
    public static final String KEY_ORDER_STATUS = "order_status";
    /**
     * "order_status" carries one of the ORDER_TYPE_* codes; "order_sn" is the order number.
     */
    public static final String KEY_ORDER_NUMBER = "order_sn";
    //                                              --代金券
    //内容
    public static final String KEY_INSURANCE_CONTENT = "content";
    //已使用标示
    public static final String USED_COUPONS = "2";
    //查询标示
    public static final String SEARCH_LUCK = "1";
    //代金券类型
    public static final String PRIZE_CODE = "prize_code";
    //id
    public static final String KEY_INSURANCE_ID = "id";
    /**
     * KEY_ID and KEY_INSURANCE_ID are both "id", so they name the same field.
     */
    public static final String KEY_ID ="id";

    //订单管理--筛选条件
    public static final String KEY_ORDERINFO_STATUS = "status";
    /**
     * These repeat the values of KEY_STATUS, KEY_PAGE_NUMBER and KEY_PAGE_SIZE; note that
     * "pageSize" differs in case from PAGE_SIZE ("pagesize"), and keys are matched
     * case-sensitively.
     */
    public static final String KEY_ORDERINFO_PAGE="page";
    public static final String KEY_ORDERINFO_PAGE_SIZE="pageSize";

    //日期和时间
    public static final String KEY_DATE = "date";
    /**
     * Date and time travel as two separate keys, "date" and "time", not as one combined value.
     */
    public static final String KEY_TIME = "time";

    //服务器地址
    public static final String SERVER_URL = "https://api.sample.example/index.php";

    //统计报表
    public static final String STATISTICS_REPORT = "统计报表";

    //订单状态的显示
    //待付款
    public static final String TO_PAY = "待付款";
    //待发货
    public static final String TO_SHIP = "待发货";
    //已发货
    public static final String SHIPPED = "已发货";

    //物流信息缓存
    public static final String CACHE_ORDER_DATA = "order_data";

}
