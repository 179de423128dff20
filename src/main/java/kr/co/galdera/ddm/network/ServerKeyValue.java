/*
 * Holds the request parameter names (KEY_*) and fixed parameter values (VALUE_*) sent to the
 * server, as string constants shared across the network code. Several keys share one wire name:
 * "type" for KEY_AD_TYPE, KEY_MEMBER_TYPE and KEY_STATUS_TYPE; "status" for KEY_CUSTOMER_STATUS
 * and KEY_ORDER_STATUS; "idx" for KEY_IDX and KEY_JOB_DETAIL_INDEX; "last_idx" for
 * KEY_JOB_LAST_INDEX and KEY_LAST_IDX. Putting two of these into one keyed parameter map keeps
 * only the value added last.
 */
package kr.co.galdera.ddm.network;

public class ServerKeyValue {

	/**
	 * These single-letter status codes are sent exactly as written, so changing a letter changes
	 * the value the server receives.
	 */
	public static final String VALUE_DELETE = "d";
	public static final String VALUE_REFUSE = "x";
	public static final String VALUE_APPROVAL = "y";
	public static final String VALUE_STOP = "s";

	public static final String KEY_IDX = "idx";
	public static final String KEY_LANG = "lang";
	public static final String KEY_OS = "os";
	public static final String KEY_DEVICE_ID = "device_id";

	public static final String KEY_AD_TYPE = "type";

	public static final String KEY_JOIN_ID = "id";
	public static final String KEY_JOIN_PWD = "pwd";
	public static final String KEY_SNS_ID = "sns_id";
	public static final String KEY_JOIN_BUSINESS_NAME = "business_name";
	public static final String KEY_MEMBER_TYPE = "type";
	public static final String KEY_ADDR = "addr";
	public static final String KEY_PHONE_NUM = "phone_num";
	public static final String KEY_TEL_NUM = "tel_num";

	public static final String KEY_CATEGORY_IDX = "category_idx";

	public static final String KEY_ADD_IMG = "img";
	
	public static final String KEY_CUSTOMER_BIZ_IDX = "customer_business_idx";
	public static final String KEY_CUSTOMER_MEMBER_IDX = "customer_member_idx";
	public static final String KEY_CUSTOMER_STATUS = "status";
	
	public static final String KEY_USER_ID = "user_id";
	
	public static final String KEY_PRODUCT_IDX = "product_idx";
	
	public static final String KEY_SEARCH_KEYWORD = "keyword";

	public static final String KEY_MEMBER_IDX = "member_idx";
	public static final String KEY_BUSINESS_IDX = "business_idx";
	
	/**
	 * The wire name is the generic "payload", not a field-specific name, so the meaning of its
	 * contents depends on which endpoint it is sent to.
	 */
	public static final String KEY_COMMON_PAYLOAD = "payload";
	
	public static final String KEY_ORDER_IDX = "target_order_idx";
	
	public static final String KEY_ORDER_BUSINESS_IDX = "order_business_idx";
	
	public static final String KEY_NOTICE_SUBJECT = "subject";
	public static final String KEY_NOTICE_CONTENT = "content";

	public static final String KEY_TARGET_MEMBER_IDX = "target_member_idx";
	public static final String KEY_TARGET_BUSINESS_IDX = "target_bsuiness_idx";
	
	public static final String KEY_START_DATE = "start_dt";

	public static final String KEY_PRODUCT_ORDER_IDX = "product_order_idx";
	
	public static final String KEY_ADD_IMG1 = "img1";
	public static final String KEY_ADD_IMG2 = "img2";
	public static final String KEY_ADD_IMG3 = "img3";
	public static final String KEY_ADD_IMG4 = "img4";
	public static final String KEY_ADD_IMG5 = "img5";
	
	public static final String KEY_ORDER_MODE = "mode";
	
	public static final String KEY_ORDER_STATUS = "status";	// 주문 확인 상태값
	
	public static final String KEY_STATUS_TYPE = "type";
	
	public static final String VALUE_PUSH_OS = "aos";
	public static final String VALUE_PUSH_LANG_KR = "ko";				// 푸시 언어 한글
	public static final String VALUE_PUSH_LANG_EN = "en";				// 푸시 언어 영어
	public static final String VALUE_PUSH_LANG_CH = "ch";				// 푸시 언어 중국어
	
	public static final String KEY_NOTICE_IS_PUSH = "is_push";
	
	// 계좌 정보
	public static final String KEY_ACCOUNT_NAME = "name";
	public static final String KEY_ACCOUNT_BANK_NAME = "bank_name";
	public static final String KEY_ACCOUNT_NUMBER = "account";
	
	public static final String KEY_TOKEN_AUTOLOGIN = "token";
	
	
	// 채용정보
	public static final String KEY_JOB_LAST_INDEX = "last_idx";
	public static final String KEY_JOB_OFFSET = "offset";
	/**
	 * Same wire name "idx" as KEY_IDX, so either constant produces the same parameter.
	 */
	public static final String KEY_JOB_DETAIL_INDEX = "idx";
	
	/**
	 * Same wire name as KEY_JOB_LAST_INDEX, so the two constants can be used in place of each
	 * other.
	 */
	public static final String KEY_LAST_IDX = "last_idx";
}
