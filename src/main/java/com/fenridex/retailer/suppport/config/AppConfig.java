/*
 * Holds the app's fixed values as public static final fields: storage and login key names, server
 * endpoint names, base addresses, code strings for scan modes, operations and message types, and
 * integer result and status codes. It has no methods and no mutable state, so nothing here depends
 * on call order. The only derived values are the two bases built from URL_BASE, and those are
 * still compile-time constants. Because javac copies constant String and primitive values into
 * every class that reads them, changing a value here takes effect only after those classes are
 * recompiled too.
 */
package com.fenridex.retailer.suppport.config;

/**
 * Only static constants are declared and there is no constructor, so an instance can be made but
 * holds nothing; read the fields through the class name.
 */
public class AppConfig {

    /**
     * Holds the same string as DB_NAME, so a preferences file and a database opened with these
     * names share one name.
     */
    public static final String SHARED_NAME = "SCP_RETAILER";

    /**
     * The login keys mix letter case (Username, IMEI_number, deviceType), and string keys match
     * exactly, so any reader must use these constants rather than retyped text.
     */
    public static final String KEY_LOGIN_USERNAME = "Username";
    public static final String KEY_LOGIN_PASSWORD = "Password";
    public static final String KEY_LOGIN_IMEI_NUMBER = "IMEI_number";
    public static final String KEY_LOGIN_DEVICE_TYPE = "deviceType";
    public static final String KEY_LOGIN_APP_VERSION = "appVersion";

    /**
     * A separate key from KEY_LOGIN_USERNAME with a different value, so the two never read each
     * other's entry.
     */
    public static final String USER_USERNAME = "user_name";

    /**
     * Likewise distinct from KEY_LOGIN_PASSWORD; values stored under one key are not found under
     * the other.
     */
    public static final String USER_PASSWORD = "user_password";

    // 获取手机验证码
    public static final String URL_GET_VERIFICATION_CODE = "getIdentifyCodeAction.do";
    /**
     * Holds the same action name as URL_GET_VERIFICATION_CODE, so either constant reaches the same
     * endpoint.
     */
    public static final String URL_GET_IDENTIFYCODE_ACTION = "getIdentifyCodeAction.do";
    // 找回密码
    public static final String URL_GET_PWD_BACK_ACTION = "getMyPwdBackAction.do";
    // 注册
    public static final String URL_REGISTER = "";
    // 修改密码
    public static final String URL_CHANGE_PASSWORD = "updPasswordAction.do";
    // 修改手机号
    public static final String URL_CHANGE_PHONE = "updMobileAction.do";
    // 获取新密码
    public static final String URL_GET_PWD = "queryNewPassword.do";
    // 用户修改头像上传
    public static final String URL_USER_UPDATE_HEAD_IMAGE = "uploadUserImgAction.do";

    // 上传日志查询
    public static final String URL_LOG = "queryIdcodeUploadLog.do";
    // 产品名称
    public static final String URL_PRODUCT = "queryProductAction.do";
    // 销售上报上传
    public static final String URL_UPLOAD = "uploadIdcodeAction.do";
    // 申请
    public static final String URL_POWER_REQUEST = "";
    // 防伪查询
    public static final String URL_QUERY = "queryWlmIdcodeAction.do";

    // 退单核查
    public static final String URL_POWER = "applyWlmIdcodeAction.do";
    // 物流查询
    public static final String URL_LOGISTICS_QUERY = "";
    // 物流发货人+列表
    public static final String URL_RECEIVING_SENDOUT_GROUP_QUERY = "";

    //积分
    //积分明细
    public static final String URL_CUR_INTEGRAL_DETAIL = "queryBonusDetailAction.do";
    //积分目标
    public static final String URL_INTEGRAL_TARGET = "queryBonusTargetAction.do";
    //积分目标明细
    public static final String URL_TARGET_INTEGRAL_DETAIL = "queryBonusTargetDetailAction.do";
    //积分查询
    public static final String URL_INTEGRAL_QUERY = "queryBonusAction.do";

    //单据确认
    public static final String URL_RECEIVING_CONFIRM_LIST = "queryBillReceiveAction.do";
    /**
     * Confirms receipt for the list fetched with URL_RECEIVING_CONFIRM_LIST; the group below
     * shares the BillReceive action family.
     */
    public static final String URL_RECEIVING_CONFIRM_CONFIRM = "completeBillReceiveAction.do";
    /**
     * Lists the codes attached to a receiving bill, the set from which
     * URL_RECEIVING_CONFIRM_DELETE_CODE removes entries.
     */
    public static final String URL_RECEIVING_CONFIRM_VIEW_CODE = "queryBillReceiveIdcodeAction.do";
    public static final String URL_RECEIVING_CONFIRM_DELETE_CODE = "delBillReceiveIdcodeAction.do";
    /**
     * Returns the pending count; compare ACTION_RECEIVING_CONFIRM_COUNT further down, which
     * carries a count under EXTRA_RECEIVING_CONFIRM_COUNT.
     */
    public static final String URL_RECEIVING_CONFIRM_COUNT = "countBillReceiveAction.do";

    // 数据报表页面
    public static final String URL_WEB_DATA_MANAGE = "https://app-service.example/RTCI/BZTAPPDataReporter/scpReporter.html?sales=%s&token=%s";
    // 积分
    public static final String URL_WEB_POINT = "https://points.example/#/home?userCode=%s";
    // 返利
    public static final String URL_WEB_REBATE = "https://app-service.example/RTCI/vendorScp/home.html?Username=%s&Password=%s";
    // 获取机构信息
    public static final String URL_ORGAN = "queryOrganAction.do";
    // 产品名称
    public static final String URL_queryProductNameAction = "queryProductNameAction.do";
    // 查询客户
    public static final String URL_queryCustomerAction = "queryCustomerAction.do";
    // 经销商（一级客户）
    public static final String URL_queryCustomerSupportAction = "queryCustomerSupportAction.do";
    // 查询客户详情
    public static final String URL_queryCustomerDetailAction = "queryCustomerDetailAction.do";
    // 挂靠二级终端
    public static final String URL_updCustomerSupportAction = "updCustomerSupportAction.do";
    // 更新机构信息
    public static final String URL_updOrganAction = "updOrganAction.do";
    // 追溯码打开应用 返回追溯码信息
    public static final String URL_queryCodeTraceAction = "queryCodeTraceAction.do";
    // 收发货汇总
    public static final String URL_queryRecAndDisSumAction = "queryRecAndDisSumAction.do";
    // 收发货汇总明细
    public static final String URL_queryRecAndDisSumDetailAction = "queryRecAndDisSumDetailAction.do";
    // 查询某个产品型号的数量去向
    public static final String URL_queryRecAndDisSumProductDetailAction = "queryRecAndDisSumProductDetailAction.do";
    // 查询年度积分目标
    public static final String URL_querySBobusTargetYearAction = "querySBobusTargetYearAction.do";
    // 新增或更新积分目标
    public static final String URL_addOrUpdSBobusTargetAction = "addOrUpdSBobusTargetAction.do";
    // 查询积分目标产品
    public static final String URL_querySBobusTargetProductAction = "querySBobusTargetProductAction.do";
    // 积分奖励确认
    public static final String URL_queryBonusConfirmAction = "queryBonusConfirmAction.do";
    /**
     * Pairs with URL_queryBonusConfirmAction: that one reads the bonus confirmation, this one
     * updates it.
     */
    public static final String URL_updBonusConfirmAction = "updBonusConfirmAction.do";
    /**
     * Ends in .jsp rather than .do, unlike the action names around it, so it is a page path and
     * not an action name.
     */
    public static final String URL_downloadBonusFile = "downloadBonusFile.jsp";
    // 下载日志文件
    public static final String URL_LOG_DETAILS = "downloadLogFile.jsp";
    // 注册新用户
    public static final String URL_registerNewUser = "registerNewUser.do";

    /**
     * The three weights add up to 100 (11 + 64 + 25), so when all three share one layout, each
     * one's share of the space equals its value as a percent.
     */
    public static final float DROPDOWN_WEIGHT = 11f;
    public static final float CONTENT_WEIGHT = 64f;
    public static final float TITLE_WEIGHT = 25f;

    //1扫防伪码，2扫物流码,89扫码大外箱，3收货 4发货 5调拨 6退单 88溯源，90按品调拨选产品
    public static final String SCAN_TEST = "0";
    /**
     * These codes are Strings, so compare them with equals(); == on Strings tests identity. Their
     * values also reappear in other groups ("4" and "5" are message types too), so a code means
     * something only inside its own group.
     */
    public static final String SCAN_ANTI_FAKE = "1";
    public static final String SCAN_LOGISTICS = "2";
    public static final String SCAN_INBOUND = "3";
    public static final String SCAN_OUTBOUND = "4";
    public static final String SCAN_TRANSFER = "5";
    public static final String SCAN_RETURN = "6";
    public static final String SCAN_LIUXIANG = "88";
    public static final String SCAN_CARTON_CODE = "89";
    public static final String SCAN_SELECT_PRODUCT = "90";

    /**
     * Ends with a slash, and the .do action names carry no leading slash, so appending one of them
     * to this base or to a base derived from it gives a single separator.
     */
    public static final String URL_BASE = "https://app-service.example/RTCI/";

    /**
     * A constant expression: javac folds the concatenation into one string, so this stays a
     * compile-time constant like the others.
     */
    public static final String URL_BASE_SCP = URL_BASE + "phone/";
    /**
     * Built the same way as URL_BASE_SCP, with a different sub-path under the same base.
     */
    public static final String URL_BASE_SALESMAN = URL_BASE + "salesman/";

    // 数据库名
    public static final String DB_NAME = "SCP_RETAILER";
    // 数据库版本号
    public static final int DB_VERSION = 15;
    // 菜单变更标识
    public static final String MENU_CHANG = "menuChange";

    public static final int MENU_CHANG_TIMES = 3;
    public static final int CORNERS_SIZE = 10;

    // 经销商
    public static final String ORGAN_YWWL = "2";

    /**
     * The value is the lowercase word itself, so the key must be spelled the same way wherever it
     * is read.
     */
    public static final String AREA = "area";

    /**
     * A String compared by content, the same as the scan codes.
     */
    public static final String IS_CHILD_NEED_SCAN = "1";

    // 查询客户
    public static final String QUERY_BZT_CUSTOMER = "/api/rtci/queryBztCustomer";
    // 更新客户
    public static final String QUERY_UPD_BZT_CUSTOMER = "/api/rtci/updBztCustomer";
    // 按条件查询客户
    public static final String QUERY_CUSTOMER_CONDITION = "/api/rtci/queryCustomerCondition";

    // 获取覆盖区域
    public static final String REGION = "/api/rtci/region";
    // 获取区域
    public static final String QUREY_AREA = "/api/rtci/area";
    // 获取字典
    public static final String QUREY_DICT = "/api/rtci/dict";

    // 参数
    public static final String PARAM = "/api/rtci/customer/param";

    /**
     * Uses the relative .do form, unlike the /api/rtci paths just above it.
     */
    public static final String URL_COUNTRY_AREA = "queryCountryAreaAction.do";
    // 适用返利率字段名
    public static final String STRING_FIELD = "适用返利率";


    /**
     * A second base address that ends with a slash, separate from URL_BASE.
     */
    public static final String URL_BZT = "https://reward-service.example/";
    /**
     * Has no leading slash, so URL_BZT + URL_JDMALL gives exactly one separator between them.
     */
    public static final String URL_JDMALL = "api/jdmall/autoLoginUrl";
    /**
     * Starts with a slash, as all the /api paths here do, unlike URL_JDMALL; joining it to a base
     * that ends in a slash gives a double slash.
     */
    public static final String URL_IDENTIFY_CUSTOMER = "/api/rtci/identifyCustomer";
    /**
     * The .do action counterpart of URL_IDENTIFY_CUSTOMER, which has the same stem.
     */
    public static final String URL_IDENTIFY_CUSTOMER_ACTION = "identifyCustomerAction.do";
    
    
    /**
     * A relative path that includes a directory and an .html page, so it is not an action name.
     */
    public static final String URL_PRIVACY = "privacy/agreement.html";
    public static final String URL_ADD_CUSTOMER = "addOrganAction.do";
    public static final String URL_AGREE_PRIVACY = "agreePrivacyStatementAction.do";
    /**
     * A full absolute address that needs no base, unlike the relative entries around it.
     */
    public static final String URL_LOW = "https://declaration.example/WeChat-App-Declaration/1391.html";

    public static final String URL_QUERY_BANNER_ACTION = "queryBannerAction.do";
    public static final String URL_QUERY_BONUS_EXCHANGE_DETAIL_ACTION = "queryBonusExchangeDetailAction.do";
    public static final String URL_QUERY_CONSUME_DETAIL_ACTION = "queryConsumeDetailAction.do";
    public static final String URL_QUERY_POINT_ACTION = "queryUserPointAction.do";
    /**
     * Here and through URL_AUDIT_BZT_CUSTOMER_DETAIL, the /api paths sit among .do names, so check
     * each value's form before choosing a base.
     */
    public static final String URL_QUERY_SSPR = "/api/rtci/querySsPr";
    public static final String URL_ACTIVITY_DETAIL = "/api/rtci/activityDetail";
    public static final String URL_LIST_ACTIVITY = "/api/rtci/listActivity";
    /**
     * Holds the same value as URL_AUDITBZTCUSTOMER further down; both constants name one path.
     */
    public static final String URL_AUDIT_ACTIVITY = "/api/rtci/auditActivity";
    public static final String URL_AUDIT_BZT_CUSTOMER = "/api/rtci/auditBztCustomer";
    /**
     * Despite its audit prefix, the value is the queryBztCustomerDetail path.
     */
    public static final String URL_AUDIT_BZT_CUSTOMER_DETAIL = "/api/rtci/queryBztCustomerDetail";
    public static final String URL_QUERY_USER_POINT_DETAIL_ACTION = "queryUserPointDetailAction.do";
    // 查询负责的客户
    public static final String URL_QUERY_RESPONSIBLE_CUSTOMER_ACTION = "queryResponsibleCustomerAction.do";
    // 查询已存在的客户
    public static final String URL_QUERY_EXIST_CUSTOMER_ACTION = "queryExistCustomerAction.do";
    // 查询客户
    public static final String URL_QUERY_CUSTOMER_DETAIL_ACTION = "queryCustomerDetailAction.do";
    // 审核终端用户
    public static final String URL_END_USER_ACTION = "auditEndUserAction.do";
    /**
     * Has no URL_ prefix, but the value has the same .do form as its URL_ neighbours.
     */
    public static final String QUERY_END_USER_ACTION = "queryEndUserAction.do";
    public static final String QUERY_RETAILER_ACTION = "queryRetailerAction.do";
    // 查询上级客户
    public static final String URL_QUERY_PARENT_ORGAN_ACTION = "queryParentOrganAction.do";
    /**
     * The bill actions from here on (cancel, confirm, delete code, query code) all use the
     * relative .do form.
     */
    public static final String URL_CANCEL_BILL_ACTION = "cancelBillAction.do";
    public static final String URL_CONFIRM_BILL_ACTION = "confirmBillAction.do";
    public static final String URL_DELETE_BILL_IDCODE_ACTION = "delBillIdcodeAction.do";
    public static final String URL_QUERY_BILL_IDCODE_ACTION = "queryBillIdcodeAction.do";
    public static final String URL_QUERY_WAREHOUSE_ACTION = "queryWarehouseAction.do";
    public static final String URL_CHECK_CODE_WAREHOUSE_ACTION = "checkCodeWarehouseAction.do";
    public static final String URL_QUERY_LOCAL_TYC_CUSTOMER_ACTION = "queryLocalTycCustomerAction.do";
    public static final String URL_QUERY_REMOTE_TYC_CUSTOMER_ACTION = "queryRemoteTycCustomerAction.do";
    public static final String URL_QUERY_USER_MOBILE_ACTION = "queryUserMobileAction.do";
    public static final String URL_BIND_CUSTOMER_ACTION = "bindCustomerAction.do";
    /**
     * Holds the same value as URL_MESSAGE_CENTER, declared further down.
     */
    public static final String URL_QUERY_ORGAN_AFFICHE_ACTION = "queryOrganAfficheAction.do";
    public static final String URL_QUERY_QUESTION_NAIRE = "queryQuestionnaireAction.do";
    public static final String URL_APP_ANSWERED_RECORD_QUESTION_NAIRE_ACTION = "appAnsweredRecordQuestionnaireAction.do";
    public static final String URL_QUERY_SALES_DETAIL_ACTION = "querySalesDetailAction.do";
    public static final String URL_QUERY_SBONUS_CRITERIA_ACTION = "querySBonusCriteriaAction.do";
    public static final String URL_QUERY_POINT_PAYMENT_DEDUCTION_ACTION = "queryPointPaymentDeductionListAction.do";
    public static final String URL_QUERY_REBATE_LIST_ACTION = "queryRebateListAction.do";
    public static final String URL_QUERY_REBATE_CHECK_LIST_ACTION = "queryRebateCheckListAction.do";
    public static final String URL_APPEAL_REBATE_CHECK_ACTION = "appealRebateCheckAction.do";
    /**
     * Holds the same value as URL_updOrganAction declared above; the two names are
     * interchangeable.
     */
    public static final String URL_UPD_ORGAN_ACTION = "updOrganAction.do";
    public static final String URL_QUERY_REBATE_DETAIL_ACTION = "queryRebateDetailAction.do";
    public static final String URL_QUERY_APPEAL_REBATE_CHECK_LIST_ACTION = "queryAppealedRebateCheckListAction.do";
    public static final String URL_CONFIRM_APPEAL_REBATE_CHECK_ACTION = "confirmAppealedRebateCheckAction.do";
    public static final String URL_CONFIRM_REBATE_CHECK_ACTION = "confirmRebateCheckAction.do";
    /**
     * The value does not follow the constant's name, so look up endpoints by this constant rather
     * than guessing from the name.
     */
    public static final String URL_CONFIRM_REBATE = "dealbackproiftAction.do";
    public static final String URL_CONFIRM_REBATE_ACTION = "confirmRebateAction.do";
    /**
     * Bill listing; the cancel, confirm and code actions above also deal with bills.
     */
    public static final String URL_BILL_LIST = "queryBillListAction.do";
    public static final String URL_POINT_PAYMENT_DEDUCTION_ACTION = "applyPointPaymentDeductionAction.do";
    public static final String URL_CONFIRM_POINT_PAYMENT_DEDUCTION_ACTION = "confirmPointPaymentDeductionAction.do";
    // 查询未读消息数量
    public static final String URL_MESSAGE_UNREAD_COUNT = "queryNotReadOrganAfficheAction.do";
    // 未读消息数量广播
    public static final String ACTION_MESSAGE_UNREAD_COUNT = "com.bcs.retailer.action.message.unread.count";
    // 未读消息数量参数
    public static final String EXTRA_MESSAGE_UNREAD_COUNT = "EXTRA_MESSAGE_UNREAD_COUNT";
    // 待收货确认数量广播
    public static final String ACTION_RECEIVING_CONFIRM_COUNT = "com.bcs.retailer.action.receiving_confirm.count";
    // 待收货确认数量参数
    public static final String EXTRA_RECEIVING_CONFIRM_COUNT = "EXTRA_RECEIVING_CONFIRM_COUNT";
    /**
     * Holds the same value as URL_QUERY_ORGAN_AFFICHE_ACTION, so the message centre and that query
     * hit one endpoint.
     */
    public static final String URL_MESSAGE_CENTER = "queryOrganAfficheAction.do";
    public static final String URL_MESSAGE_SET_READ = "dealReadOrganAfficheAction.do";
    /**
     * Holds the same value as URL_TARGET_INTEGRAL_DETAIL.
     */
    public static final String URL_INTEGRAL_TARGET_DETAIL = "queryBonusTargetDetailAction.do";
    public static final String URL_UPLOAD_VISIT_LOG_FILE = "/api/rtci/uploadVisitLogFile";
    /**
     * Under /api/scp, while most other /api paths here sit under /api/rtci.
     */
    public static final String QUREY_CITY = "/api/scp/city";
    public static final String QUREY_COUNTY = "/api/scp/county";
    public static final String URL_UPD_AFFICE_TO_READ_ACTION = "updAfficeToReadAction.do";
    public static final String URL_QUERY_INVENTORY_ACTION = "queryInventoryListAction.do";
    public static final String URL_QUERY_INVENTORY_LEDGER_LIST_ACTION = "queryInventoryLedgerListAction.do";

    /**
     * The qr/ paths have no leading slash and no .do suffix, a third form next to the .do names
     * and the /api paths.
     */
    public static final String URL_QR_COMPLAINT_LIST = "qr/complaint/list";// 获取申报列表
    public static final String URL_QR_COMPLAINT_CARTON_INFO = "qr/complaint/carton/info";// 获取箱信息，如果箱码已被申报，则显示该申报信息
    public static final String URL_QR_COMPLAINT_ADD = "qr/complaint/add";// 提交申报
    public static final String URL_QR_COMPLAINT_DETAIL = "qr/complaint/detail";// 查看申报
    /**
     * The only qr/ entry without a trailing comment; its last segment is hyphenated.
     */
    public static final String URL_QR_COMPLAINT_UPLOAD_IMAGE = "qr/complaint/upload-image";

    /**
     * Uses the .do form, like the stock-check and questionnaire actions below it.
     */
    public static final String URL_ADD_QUESTION_NAIRE_LOG_ACTION = "addQuestionnaireLogAction.do";
    public static final String URL_QUERY_STOCK_CHECK_LIST_ACTION = "queryStockCheckListAction.do";
    public static final String URL_APPLY_STOCK_CHECK_ACTION = "applyStockCheckAction.do";
    public static final String URL_QUERY_STOCK_CHECK_DETAIL_ACTION = "queryStockCheckDetailAction.do";
    public static final String URL_REAPPLY_STOCK_CHECK_ACTION = "reApplyStockCheckAction.do";
    public static final String URL_CONFIRM_STOCK_CHECK_ACTION = "confirmStockCheckAction.do";
    public static final String URL_QUERY_LIST_QUESTION_NAIRE = "queryListQuestionnaireAction.do";
    public static final String URL_APPLY_REBATE_ACTION = "applyRebateAction.do";
    public static final String URL_APPLY_TRANSFER = "applyTransferAction.do";
    /**
     * Same value as URL_AUDIT_BZT_CUSTOMER declared above.
     */
    public static final String URL_AUDITBZTCUSTOMER = "/api/rtci/auditBztCustomer";
    /**
     * Has no URL_ prefix but is a .do action name like its neighbours.
     */
    public static final String AUDIT_STOCK_CHECK_ACTION = "auditStockCheckAction.do";

    /**
     * A boolean compile-time constant, so branches that test it in other classes are fixed when
     * those classes compile; flipping it needs them rebuilt.
     */
    public static final boolean IS_LOG_SAVE = true;

    public static final String URL_QUERY_STOCK_MOVE_TO_AUDIT_ACTION = "queryStockMoveToAuditAction.do";
    /**
     * Same value as URL_QUERY_STOCK_MOVE_TO_AUDIT_ACTION; either name reaches the same endpoint.
     */
    public static final String QUERY_STOCK_MOVE_TO_AUDIT_ACTION = "queryStockMoveToAuditAction.do";

    public static final String URL_AUDIT_STOCK_MOVE_ACTION = "auditStockMoveAction.do";

    // 查询待审核盘点
    public static final String QUERY_STOCK_CHECK_TO_AUDIT_ACTION = "queryStockCheckToAuditAction.do";

    public static final String LEVEL_T = "T";
    public static final String LEVEL_B = "B";
    // 入库
    public static final String OPERATE_TYPE_RK = "3";
    // 出库
    public static final String OPERATE_TYPE_CK = "1";
    // 盘点
    public static final String OPERATE_TYPE_PD = "9";
    // 盘点单
    public static final String OPERATE_SUBTYPE_PD_BILL = "99";
    // 入库单
    public static final String OPERATE_SUBTYPE_RK_BILL = "25";
    // 出库单
    public static final String OPERATE_SUBTYPE_CK_BILL = "4";
    // 无单出库
    public static final String OPERATE_SUBTYPE_CK_NOBILL = "23";
    // 消息类型消息
    public static final String MESSAGE_TYPE_MESSAGE ="4";
    // 消息类型弹窗公告
    public static final String MESSAGE_TYPE_GONGGAO ="5";

    //本地请求销售退单常量
    public static final String OPERATE_SUBTYPE_ZC_BILL = "5";
    /**
     * These values overlap other groups ("2" is also SCAN_LOGISTICS and ORGAN_YWWL), so compare
     * them only with members of their own group.
     */
    public static final String OPERATE_TYPE_TH = "7";
    /**
     * Equals OPERATE_SUBTYPE_TH_NOBILL below, and UPLOAD_CK_NOBILL equals
     * OPERATE_SUBTYPE_CK_NOBILL, so an upload code and its matching subtype compare equal.
     */
    public static final String UPLOAD_TH_NOBILL = "24";
    public static final String UPLOAD_CK_NOBILL = "23";
    public static final String OPERATE_TYPE_ZC = "2";
    public static final String OPERATE_SUBTYPE_TH_NOBILL = "24";
    /**
     * Differs from OPERATE_SUBTYPE_TH_NOBILL ("24"), so this pair of return subtypes can be told
     * apart.
     */
    public static final String OPERATE_SUBTYPE_TH_BILL = "26";
    /**
     * The same string as ROOTFOLDER.
     */
    public static final String APK_NAME = "RTCISCP";

    /**
     * Each key's value repeats its own constant name, so the keys cannot collide with one another,
     * and sender and reader must use the same constant.
     */
    public static final String EXTRA_OPERATESUBTYPE = "EXTRA_OPERATESUBTYPE";
    public static final String EXTRA_BILLNO = "EXTRA_BILLNO";
    public static final String EXTRA_OPERATETYPE = "EXTRA_OPERATETYPE";
    public static final String EXTRA_INORGANID = "EXTRA_INORGANID";
    public static final String EXTRA_INORGANNAME = "EXTRA_INORGANNAME";
    public static final String EXTRA_OUTORGANID = "EXTRA_OUTORGANID";
    public static final String EXTRA_OUTORGANNAME = "EXTRA_OUTORGANNAME";

    /**
     * A relative .do name like the other actions.
     */
    public static final String CHECK_VERSION_URL = "checkVersionAction.do";

    /**
     * Both visit-log paths start with /api/rtci, like URL_UPLOAD_VISIT_LOG_FILE.
     */
    public static final String ADD_VISITLOG = "/api/rtci/visitlog/add";
    public static final String ADD_VISITLOG_LIST = "/api/rtci/visitlog/list";
    
    /**
     * Only zero means success; the errors are negative, and no constant exists for -6 through -8.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_ERROR1 = -1;
    public static final int STATUS_ERROR2 = -2;
    public static final int STATUS_ERROR3 = -3;
    public static final int STATUS_ERROR4 = -4;
    public static final int STATUS_ERROR5 = -5;
    /**
     * The lowest code declared, with a gap before it.
     */
    public static final int STATUS_ERROR9 = -9;
    
    /**
     * Declared out of numeric order, but the six values 0 to 5 are all distinct, so a single
     * switch can tell every outcome apart.
     */
    public static final int UPLOADFILE_SUCCESS = 1;
    public static final int UPLOADFILE_FAILURE = 0;
    /**
     * Paired with LOAD_LOGDETAILS_FAILURE as 4 and 5, above the 2 and 3 that MAKE_FILE uses.
     */
    public static final int LOAD_LOGDETAILS_SUCCESS = 4;
    public static final int LOAD_LOGDETAILS_FAILURE = 5;
    /**
     * Uses 2 and 3, so these do not clash with the upload pair (1 and 0).
     */
    public static final int MAKE_FILE_SUCCESS = 2;
    public static final int MAKE_FILE_FAILURE = 3;
    
    
    //日志文件夹
    public static final String ROOTFOLDER = "RTCISCP";
    /**
     * The two folder names have no trailing slash, unlike DIR_USER_HEAD_IMAGE, so a separator must
     * be added when joining them to a path.
     */
    public static final String BACKUPFOLDER = "Backup";
    public static final String UPLOADBACKUPFOLDER = "UploadBackup";
    /**
     * Ends with a slash, so a file name can be appended directly.
     */
    public static final String DIR_USER_HEAD_IMAGE = "head/";

}
