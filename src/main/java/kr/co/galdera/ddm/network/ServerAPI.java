package kr.co.galdera.ddm.network;

import android.content.Context;

public class ServerAPI {

	/**
	 * API_BUILDING_INFO and API_GET_BUILDING_INFO hold the same path. ServerUrl returns the first
	 * one bare, while getBasicInfo and getMainStructInfo turn the second into a full URL.
	 */
	private static final String API_BUILDING_INFO = "ddm/get_building_info.do";
	private static final String API_LOGIN = "ddm/login.do";
	private static final String API_JOIN = "ddm/join.do";
	private static final String API_GET_USER_INFO = "ddm/getUserInfo.do";
	private static final String API_UPDATE_USER_INFO = "ddm/updateUserInfo.do";
	private static final String API_UPDATE_USER_PUSH = "ddm/updateUserPush.do";

	// 기업 정보 관리 관련
	private static final String API_GET_BUILDING_INFO = "ddm/get_building_info.do";
	private static final String API_GET_BUSINESS_INFO = "ddm/get_business_info.do";
	/**
	 * Path values are sent exactly as written, so renaming a constant is harmless but editing its
	 * string changes the request path the server receives.
	 */
	private static final String API_REG_CORPORATE_NUM = "ddm/register_coporate_num_img.do";
	private static final String API_UPDATE_CORPORATE_NUM = "ddm/update_coporate_num_status.do";
	private static final String API_SEARCH_BUSINESS_INFO = "ddm/search_business_info.do";
	private static final String API_GET_CATEGORY_INFO = "ddm/get_category_info.do";
	private static final String API_GET_PRODUCT_BY_BUILDING = "ddm/get_product_list_by_building.do";
	
	// 제품 관리 관련
	private static final String API_INSERT_PRODUCT = "ddm/product_insert.do";
	private static final String API_UPDATE_PRODUCT = "ddm/product_update.do";
	private static final String API_GET_PRODUCT_INFO = "ddm/get_product_info.do";
	private static final String API_DELETE_PRODUCT = "ddm/product_delete.do";
	
	// 제품 리스트 관련
	private static final String API_GET_PRODUCT_LIST = "ddm/get_product_list.do";
	private static final String API_SEARCH_PRODUCT_BY_KEYWORD = "ddm/search_product_by_keyword.do";
	private static final String API_SEARCH_PRODUCT_BY_CATEGORY = "ddm/search_product_by_category.do";
	
	// 제품 코멘트
	private static final String API_INSERT_PRODUCT_COMMENT = "ddm/product_comment_insert.do";
	private static final String API_DELETE_PRODUCT_COMMENT = "ddm/product_comment_delete.do";
	private static final String API_GET_PRODUCT_COMMENT = "ddm/get_product_comment_list.do";
	private static final String API_GET_USER_COMMENT_LIST = "ddm/get_user_product_comment_list.do";	// 비즈니스 가맹점 본인에게 제품과 관련된 같은 비즈니스 디렉토리 안에 있는 코멘트를 보여준다.
	
	// 비즈니스 공지사항
	private static final String API_INSERT_BUSINESS_NOTICE = "ddm/business_notice_insert.do";
	private static final String API_GET_BUSINESS_NOTICE = "ddm/get_business_notice_list.do";
	private static final String API_DELETE_BUSINESS_NOTICE = "ddm/business_notice_delete.do";
	
	// 비즈니스 거래처 리스트
	private static final String API_INSERT_BUSINESS_CUSTOMER = "ddm/business_customer_insert.do";
	private static final String API_UPDATE_BUSINESS_CUSTOMER = "ddm/set_business_customer_status.do";
	private static final String API_GET_BUSINESS_CUSTOMER = "ddm/get_business_customer_list.do";
	
	// 즐겨찾기
	private static final String API_GET_CUSTOMER_FAVORITE = "ddm/get_customer_favorite_list.do";
	private static final String API_ADD_CUSTOMER_FAVORITE = "ddm/customer_favorite_add.do";
	private static final String API_REMOVE_CUSTOMER_FAVORITE = "ddm/customer_favorite_remove.do";
	
	private static final String API_ADD_USER_FAVORITE = "ddm/user_favorite_add.do";
	private static final String API_REMOVE_USER_FAVORITE = "ddm/user_favorite_remove.do";
	private static final String API_GET_USER_FAVORITE = "ddm/get_user_favorite_list.do";
	
	// 장바구니
	private static final String API_ADD_USER_BASKET = "ddm/user_basket_add.do";
	private static final String API_REMOVE_USER_BASKET = "ddm/user_basket_remove.do";
	private static final String API_GET_USER_BASKET = "ddm/get_user_basket_list.do";
	
	// 주문
	private static final String API_ADD_USER_ORDER = "ddm/user_order_add.do";			
	private static final String API_REMOVE_USER_ORDER = "ddm/user_order_remove.do";
	private static final String API_GET_USER_ORDER = "ddm/get_order_list.do";
	private static final String API_GET_ORDER_DETAIL_INFO = "ddm/get_order_info.do";		// 주문상세정보
	private static final String API_CHECK_SHOP_ORDER = "ddm/shop_order_check.do";			// 주문확인: order_check
	
	// 제품주문코멘트
	private static final String API_INSERT_ORDER_COMMENT = "ddm/product_order_comment_insert.do";
	private static final String API_GET_ORDER_COMMENT = "ddm/get_product_order_comment_list.do";
	private static final String API_GET_USER_ORDER_COMMENT = "ddm/get_user_product_order_comment_list.do";	// 비즈니스 가맹점 본인. 제품주문 코멘트 댓글.
	
	// 공지사항
	private static final String API_GET_COMMON_NOTICE = "ddm/get_common_notice_list.do";
	
	// BM
	// 전체 메인 리스트
	private static final String API_GET_WHOLE_MAIN_LIST = "ddm/get_bm_main_list.do";
	// bm stock
	private static final String API_GET_BM_STOCK_LIST = "ddm/get_bm_stock_list.do";
	private static final String API_GET_BM_STOCK_INFO = "ddm/get_bm_stock_info.do";
	private static final String API_REG_BM_STOCK_INFO = "ddm/register_bm_stock.do";
	// bm top
	private static final String API_GET_BM_TOP_LIST = "ddm/get_bm_top_list.do";
	private static final String API_GET_BM_TOP_INFO = "ddm/get_bm_top_info.do";
	private static final String API_REG_BM_TOP_INFO = "ddm/register_bm_top.do";
	// bm plus1
	private static final String API_GET_BM_PLUS1_LIST = "ddm/get_bm_plus1_list.do";
	private static final String API_GET_BM_PLUS1_INFO = "ddm/get_bm_plus1_info.do";
	private static final String API_REG_BM_PLUS1_INFO = "ddm/register_bm_plus1.do";
	// bm plus2
	private static final String API_GET_BM_PLUS2_LIST = "ddm/get_bm_plus2_list.do";
	private static final String API_GET_BM_PLUS2_INFO = "ddm/get_bm_plus2_info.do";
	private static final String API_REG_BM_PLUS2_INFO = "ddm/register_bm_plus2.do";
	// bm stylist
	private static final String API_GET_BM_STYLE_LIST = "ddm/get_bm_stylist_list.do";
	private static final String API_GET_BM_STYLE_INFO = "ddm/get_bm_stylist_info.do";
	private static final String API_REG_BM_STYLE_INFO = "ddm/register_bm_stylist.do";
	// bm topic contents
	private static final String API_GET_CUSTOMER_PRODUCT_LIST = "ddm/get_customer_product_list.do";
	// employee
	private static final String API_GET_EMPLOYEE_LIST = "ddm/get_employee_list.do";
	private static final String API_UPDATE_EMPLOYEE_STATUS = "ddm/set_employee_status.do";
	
	private static final String API_INSERT_BIZ_ACCOUNT = "ddm/business_account_insert.do";
	private static final String API_DELETE_BIZ_ACCOUNT = "ddm/business_account_delete.do";
	private static final String API_UPDATE_BIZ_ACCOUNT = "ddm/business_account_update.do";
	private static final String API_GET_BIZ_ACCOUNT_LIST = "ddm/business_account_list.do";
	
	private static final String API_GET_ORDER_BIZ_INFO = "ddm/get_order_business_info.do";
	private static final String API_GET_ORDER_BIZ_LIST = "ddm/get_order_business_detail_list.do";
	private static final String API_UPDATE_CORP_BG_IMG = "ddm/update_coporate_bg_img.do";
	
	// 푸시 등록
	private static final String API_SET_PUSH_DEVICE = "ddm/set_push_device.do";
	private static final String API_GET_PUSH_LIST = "ddm/get_push_list.do";
	private static final String API_SET_PUSH_CHECKED = "ddm/set_push_checked.do";
	
	private static final String API_ADD_REPORT = "ddm/add_report.do";
	
	// list_bm_history
	private static final String API_GET_BM_HISTORY = "ddm/get_bm_history_list.do";
	
	private static final String API_GET_POINT_CHARGE_LIST = "ddm/get_point_charging_list.do";
	private static final String API_REQ_POINT_CHARGE = "ddm/req_point_charging.do";
	
	
	// 채용정보 
	private static final String API_GET_JOB_LIST = "ddm/get_recruit_list.do";
	private static final String API_ADD_JOB_OFFER = "ddm/insert_recruit.do";
	private static final String API_DETAIL_JOB_OFFER = "ddm/get_recruit_info.do";
	private static final String API_EDIT_JOB_OFFER = "ddm/update_recruit_info.do";
	private static final String API_DETAIL_JOB_DELETE = "ddm/delete_recruit_info.do";
	/**
	 * Every builder in this class joins these as HTTP + domain + SEPERATOR + path, so the scheme
	 * is always plain http and the path must not begin with a slash.
	 */
	public static final String HTTP = "http://";
	public static final String SEPERATOR = "/";
	
	/**
	 * Server values are host:port with no scheme and no trailing slash, because HTTP is added
	 * before them and SEPERATOR after them when a URL is built.
	 */
	public static final String SERVER_DEV = "203.0.113.10:6005";
	public static final String SERVER_REL = "203.0.113.20:8080";
	
	/**
	 * These are the locale codes stored in mServerLocale; the switch in getServerDomain maps each
	 * of them to SERVER_REL.
	 */
	public static final int SERVER_LOCALE_ENGLISH = 0;
	public static final int SERVER_LOCALE_KOREA = 1;
	public static final int SERVER_LOCALE_CHINA = 2;
	
	/**
	 * Public, static and non-final, so any caller can change it, and every later URL build sees
	 * the new value. It defaults to SERVER_LOCALE_KOREA. A value outside 0 to 2 matches no case
	 * and falls through to the same SERVER_REL return.
	 */
	public static int mServerLocale = SERVER_LOCALE_KOREA;

	/**
	 * Resolves the host:port that every URL in this class is built on. A non-null ddm.server
	 * property takes priority and is returned unchanged, so it must itself be in host:port form,
	 * such as myhost:9000. Without the property, the locale switch decides.
	 */
	public static String getServerDomain(){
		// The address setting (host:port) points the app at another server, e.g. the replacement in stubs/.
		String setting = System.getProperty("ddm.server");
		if (setting != null) {
			return setting;
		}
		// Every case and the return after the switch yield SERVER_REL, so the locale value does
		// not change which server is used.
		switch(mServerLocale){
		case SERVER_LOCALE_KOREA:
			return SERVER_REL;
		case SERVER_LOCALE_ENGLISH:
			return SERVER_REL;
		case SERVER_LOCALE_CHINA:
			return SERVER_REL;
		}
		
		return SERVER_REL;
	}
	
	
	/**
	 * Maps a RequestID code to an endpoint string, but the result does not always have the same
	 * form. ID_STRUCT_INFO and ID_LOGIN give only a relative path such as "ddm/login.do".
	 * ID_PRODUCT_LIST and ID_CATEGORY_LIST give full URLs from requestProductList and
	 * getCategoryList. Any other id returns null, so callers must check for null and know which
	 * form they will get.
	 */
	public static String ServerUrl(Context cxt, int nID) {
		// Starts as null, and ids with no matching case leave it that way.
		String strUrl = null;
		
		switch (nID) {
		// 기본 정보와 로그인은 도메인 없이 API 경로만 반환한다
		case RequestID.ID_STRUCT_INFO:
			strUrl = API_BUILDING_INFO;
			break;
		case RequestID.ID_LOGIN:
			strUrl = API_LOGIN;
			break;
			
		case RequestID.ID_PRODUCT_LIST:
			// Unlike the two cases above, this returns a complete http URL that already includes
			// the domain.
			strUrl = requestProductList();
			break;
			
		case RequestID.ID_CATEGORY_LIST:
			strUrl = getCategoryList();
			break;
			
			
		} // switch end
		
		return strUrl;
	}
	
	
	
	
	/** 서버 주소에 API 경로를 붙인 URL 리턴 */
	private static String makeSimpleUrl(String method) {
		return String.format(HTTP + "%s" + SEPERATOR + "%s", getServerDomain(), method);
	}
	
	
	 /** api 서버 기본 정보 */
	public static String getBasicInfo() {	   
		// Returns the same URL as getMainStructInfo, because both use the building-info path.
		return makeSimpleUrl(API_GET_BUILDING_INFO);
	}
	
	/** 회원 가입 URL */
	public static String requestJoinMemberShipCMD() {
		// This and the other methods that call String.format directly build exactly what
		// makeSimpleUrl would build for the same path, so either style gives the same URL when
		// adding an endpoint.
		return String.format(HTTP + "%s" + SEPERATOR + "%s", getServerDomain(), API_JOIN);
	}
	
	/** 로그인 */
	public static String requestLogin() {      
		return String.format(HTTP + "%s" + SEPERATOR + "%s", getServerDomain(), API_LOGIN);
	}
	
	/** 토큰값 로그인 */
	public static String requestTokenLogin() {
		// Token login uses the API_GET_USER_INFO path, not API_LOGIN, so requestLogin and this
		// method reach different endpoints.
		return String.format(HTTP + "%s" + SEPERATOR + "%s", getServerDomain(), API_GET_USER_INFO);
	}
	
	/** 유저 정보 업데이트 */
	public static String updateUserInfo() {
		return String.format(HTTP + "%s" + SEPERATOR + "%s", getServerDomain(), API_UPDATE_USER_INFO);
	}
	
	/** 푸시 상태 업데이트 */
	public static String updatePushSetting() {
		return String.format(HTTP + "%s" + SEPERATOR + "%s", getServerDomain(), API_UPDATE_USER_PUSH);
	}
	
	/** PM 기업 정보 */
	public static String requestBusinessInfo() {
		return String.format(HTTP + "%s" + SEPERATOR + "%s", getServerDomain(), API_GET_BUSINESS_INFO);
	}
	
	/** pm 사업자 등록 번호 등록 */
	public static String requestRegCorporateNumberImg() {
		return String.format(HTTP + "%s" + SEPERATOR + "%s", getServerDomain(), API_REG_CORPORATE_NUM);
	} 
	
	/** 사업자 등록번호 업데이트 */
	public static String updateCorporatePermission() {
		return String.format(HTTP + "%s" + SEPERATOR + "%s", getServerDomain(), API_UPDATE_CORPORATE_NUM);			
	}
	
	/** 사업정보 검색 */
	public static String requestSearchBusinessInfo() {
		return String.format(HTTP + "%s" + SEPERATOR + "%s", getServerDomain(), API_SEARCH_BUSINESS_INFO);	
	}
	
	/** 카테고리 리스트 */ 
	public static String getCategoryList() {
		// ServerUrl also returns this for RequestID.ID_CATEGORY_LIST, so changing this method
		// changes that dispatch too.
		return String.format(HTTP + "%s" + SEPERATOR + "%s", getServerDomain(), API_GET_CATEGORY_INFO);	
	}
	
	/** 제품 등록 */
	public static String insertProductInfo() {
		return String.format(HTTP + "%s" + SEPERATOR + "%s", getServerDomain(), API_INSERT_PRODUCT);			
	}
	
	/** 제품정보 수정 */
	public static String updateProductInfo() {
		return String.format(HTTP + "%s" + SEPERATOR + "%s", getServerDomain(), API_UPDATE_PRODUCT);	
	}
	
	/** 제품정보 상세 */
	public static String requestProductInfo() {
		return String.format(HTTP + "%s" + SEPERATOR + "%s", getServerDomain(), API_GET_PRODUCT_INFO);
	}
	
	/** 제품 삭제 */
	public static String deleteProductInfo() {
		return String.format(HTTP + "%s" + SEPERATOR + "%s", getServerDomain(), API_DELETE_PRODUCT);
	}
	
	/** 제품 리스트 조회 */
	public static String requestProductList() {
		// ServerUrl also returns this for RequestID.ID_PRODUCT_LIST, so changing this method
		// changes that dispatch too.
		return String.format(HTTP + "%s" + SEPERATOR + "%s", getServerDomain(), API_GET_PRODUCT_LIST);		
	}
	
	/** 검색어로 제품리스트 조회 */
	public static String searchProductListByKeyword() {
		return String.format(HTTP + "%s" + SEPERATOR + "%s", getServerDomain(), API_SEARCH_PRODUCT_BY_KEYWORD);			
	}
	
	/** 카테고리별 제품 리스트 조회 */ 
	public static String searchProductListByCategory() {
		return String.format(HTTP + "%s" + SEPERATOR + "%s", getServerDomain(), API_SEARCH_PRODUCT_BY_CATEGORY);		
	}
	
	/** 상품 코멘트 등록 */
	public static String insertProductComment() {
		return String.format(HTTP + "%s" + SEPERATOR + "%s", getServerDomain(), API_INSERT_PRODUCT_COMMENT);		
	}
	
	/** 상품 코멘트 삭제 */
	public static String deleteProductComment() {
		return makeSimpleUrl(API_DELETE_PRODUCT_COMMENT);
	}
	
	/** 제품별 코멘트 리스트 조회 */
	public static String requestProductCommentList() {
		return String.format(HTTP + "%s" + SEPERATOR + "%s", getServerDomain(), API_GET_PRODUCT_COMMENT);		
	}
	
	/** 비즈니스 상점을 가맹점 본인이 등록한 리스트의 코멘트 리스트 조회 */
	public static String requestWholeBusinessCommentList() {
		// Business-side counterpart of requestProductCommentList: it takes no product argument and
		// uses the user comment-list path instead of the per-product one.
		return makeSimpleUrl(API_GET_USER_COMMENT_LIST);	
	}
	
	/** 비즈니스 게시판 공지 등록 */
	public static String insertBusinessNotice() {
		return makeSimpleUrl(API_INSERT_BUSINESS_NOTICE);	
	}
	
	/** 비즈니스 게시판 공지 리스트 조회 */
	public static String requestBusinessNoticeList() {
		return makeSimpleUrl(API_GET_BUSINESS_NOTICE);	
	}
	
	/** 비즈니스 게시판 공지 삭제 */
	public static String deleteBusinessNotice() {
		return makeSimpleUrl(API_DELETE_BUSINESS_NOTICE);	
	}
	
	/** 비즈니스 거래처 등록 */
	public static String insertBusinessCustomer() {
		return makeSimpleUrl(API_INSERT_BUSINESS_CUSTOMER);	
	}
	
	/** 비즈니스 거래처 상태 변경 */
	public static String updateBusinessCustomer() {
		return makeSimpleUrl(API_UPDATE_BUSINESS_CUSTOMER);	
	}
	
	/**	비즈니스 거래처 리스트 조회 */
	public static String requestBusinessCustomerList() {
		return makeSimpleUrl(API_GET_BUSINESS_CUSTOMER);	
	}
	
	/** 가맹점 즐겨 찾기 리스트 */
	public static String requestFavoriteCustomerList() {
		// Customer favourites and user favourites use separate path sets (customer_favorite_* and
		// user_favorite_*), so the two kinds of list are requested from different endpoints.
		return makeSimpleUrl(API_GET_CUSTOMER_FAVORITE);	
	}
	
	/** 가맹점 즐겨 찾기 등록 */
	public static String insertFavoriteCustomer() {
		return makeSimpleUrl(API_ADD_CUSTOMER_FAVORITE);	
	}
	
	/** 가맹점 즐겨 찾기 삭제: API_REMOVE_CUSTOMER_FAVORITE */
	public static String deleteFavoriteCustomer() {
		return makeSimpleUrl(API_REMOVE_CUSTOMER_FAVORITE);	
	}
	
	/** 일반 사용자 즐겨 찾기 등록 */
	public static String insertFavoriteProduct() {
		return makeSimpleUrl(API_ADD_USER_FAVORITE);	
	}
	
	/** 일반 사용자 즐겨 찾기 삭제 */
	public static String deleteFavoriteProduct() {
		return makeSimpleUrl(API_REMOVE_USER_FAVORITE);	
	}
	
	/** 일반 사용자 즐겨 찾기 리스트 조회 */
	public static String requestFavoriteList() {
		return makeSimpleUrl(API_GET_USER_FAVORITE);	
	}
	
	/** 장바구니 등록 */ 
	public static String insertUserBasket() {
		return makeSimpleUrl(API_ADD_USER_BASKET);	
	}
	
	/** 장바구니 삭제 */
	public static String deleteUserBasket() {
		return makeSimpleUrl(API_REMOVE_USER_BASKET);	
	}
	
	/** 장바구니 리스트 조회 */
	public static String requestUserBasket() {
		return makeSimpleUrl(API_GET_USER_BASKET);	
	}
	
	/** 주문정보 등록 */ 
	public static String insertUserOrder() {
		return makeSimpleUrl(API_ADD_USER_ORDER);	
	}
	
	/** 주문정보 삭제 */
	public static String deleteUserOrder() {
		return makeSimpleUrl(API_REMOVE_USER_ORDER);	
	}
	
	/** 주문정보 리스트 조회 */ 
	public static String requestOrderList() {
		// The order methods below share the same domain resolution, so an order list, its detail
		// and its status check always go to one host unless the domain source changes between
		// calls.
		return makeSimpleUrl(API_GET_USER_ORDER);		
	} 
	
	/** 주문상세정보 조회 */
	public static String requestOrderDetailInfo() {
		return makeSimpleUrl(API_GET_ORDER_DETAIL_INFO);		
	}
	
	/** 주문확인 */
	public static String requestOrderStatusCheck() {
		return makeSimpleUrl(API_CHECK_SHOP_ORDER);		
	}
	
	/** 제품주문 코멘트 등록 */ 
	public static String insertOrderComment() {
		return makeSimpleUrl(API_INSERT_ORDER_COMMENT);		
	}
	
	/** 제품주문 코멘트 리스트 조회 */
	public static String requestOrderComment() {
		return makeSimpleUrl(API_GET_ORDER_COMMENT);		
	}
	
	/** 사용자 제품주문 코멘트 리스트 조회 */
	public static String requestWholeOrderComment() {
		return makeSimpleUrl(API_GET_USER_ORDER_COMMENT);		
	}
	
	/** 공지사항 리스트 조회 */
	public static String getCommonNotice() {
		return makeSimpleUrl(API_GET_COMMON_NOTICE);		
	}
	
	
	
	// bm 관련
	/** BM 스타일리스트 조회 */
	public static String requestBmStyleInfo() {
		// Each BM section (stylist, stock, top, plus1 and plus2) has the same three URLs: an info
		// URL, a register URL and a list URL, each backed by its own path constant.
		return makeSimpleUrl(API_GET_BM_STYLE_INFO);		
	}
	
	/** BM 스타일리스트 등록 */
	public static String insertBmStyleInfo() {
		return makeSimpleUrl(API_REG_BM_STYLE_INFO);		
	}
	
	/** BM 스타일리스트 리스트 조회 */
	public static String getBmStyleInfoList() {
		return makeSimpleUrl(API_GET_BM_STYLE_LIST);		
	}
	
	
	/** BM 재고 정보 조회 */
	public static String requestBmStockInfo() {
		return makeSimpleUrl(API_GET_BM_STOCK_INFO);		
	}
	
	/** BM 재고 정보 등록 */
	public static String insertBmStockInfo() {
		return makeSimpleUrl(API_REG_BM_STOCK_INFO);		
	}
	
	/** BM 재고 리스트 */
	public static String getBmStockList() {
		return makeSimpleUrl(API_GET_BM_STOCK_LIST);		
	}
	
	
	/** BM 상단 정보 조회 */
	public static String requestBmTopInfo() {
		return makeSimpleUrl(API_GET_BM_TOP_INFO);		
	}
	
	/** BM 상단 정보 등록 */
	public static String insertBmTopInfo() {
		return makeSimpleUrl(API_REG_BM_TOP_INFO);		
	}
	
	/** BM 상단 리스트 */
	public static String getBmTopList() {
		return makeSimpleUrl(API_GET_BM_TOP_LIST);		
	}
	
	
	/** bm plus 정보 조회 */
	public static String requestBmPlus1Info() {
		return makeSimpleUrl(API_GET_BM_PLUS1_INFO);		
	}
	
	/** bm plus 정보 등록 */
	public static String insertBmPlus1Info() {
		return makeSimpleUrl(API_REG_BM_PLUS1_INFO);		
	}
	
	/** bm plus 정보 리스트 */
	public static String getBmPlus1List() {
		return makeSimpleUrl(API_GET_BM_PLUS1_LIST);		
	}
	

	/** bm plus + 정보 조회 */
	public static String requestBmPlus2Info() {
		return makeSimpleUrl(API_GET_BM_PLUS2_INFO);		
	}
	
	/** bm plus + 등록 */
	public static String insertBmPlus2Info() {
		return makeSimpleUrl(API_REG_BM_PLUS2_INFO);		
	}
	
	/** bm plus + 리스트 */
	public static String getBmPlus2List() {
		return makeSimpleUrl(API_GET_BM_PLUS2_LIST);		
	}

	/** BM 메인 리스트 */
	public static String getWholeMainList() {
		// The main list uses its own get_bm_main_list path, separate from the per-section list
		// paths above.
		return makeSimpleUrl(API_GET_WHOLE_MAIN_LIST);		
	}
	/** BM 주제별 컨텐츠 리스트 */
	public static String getCustomerProductList() {
		return makeSimpleUrl(API_GET_CUSTOMER_PRODUCT_LIST);		
	}
	

	/** 종업원 관리 리스트 */
	public static String getEmployeeList() {
		return makeSimpleUrl(API_GET_EMPLOYEE_LIST);		
	}

	/** 종업원 상태 변경 */
	public static String updateEmployeeStatus() {
		return makeSimpleUrl(API_UPDATE_EMPLOYEE_STATUS);		
	}

	/** 건물 구조 정보 */ 
	public static String getMainStructInfo(){
		// Returns the same URL as getBasicInfo.
		return makeSimpleUrl(API_GET_BUILDING_INFO);
	}
	
	/** 거래 계좌 등록 */
	public static String insertBizAccount() {
		return makeSimpleUrl(API_INSERT_BIZ_ACCOUNT);
	}
	
	/** 거래 계좌 삭제 */
	public static String deleteBizAccount() {
		return makeSimpleUrl(API_DELETE_BIZ_ACCOUNT);
	}
	
	/** 거래 계좌 업데이트  */
	public static String updateBizAccount() {
		return makeSimpleUrl(API_UPDATE_BIZ_ACCOUNT);
	}
	
	/** 거래 계좌 리스트 */
	public static String requestBizAccountList() {
		return makeSimpleUrl(API_GET_BIZ_ACCOUNT_LIST);
	}
	
	/** 주문요청 비즈니스 정보 조회 */
	public static String requestOrderBizInfo() {
		return makeSimpleUrl(API_GET_ORDER_BIZ_INFO);
	}
	
	/** 주문 물품 리스트 */
	public static String requestOrderBizList() {
		return makeSimpleUrl(API_GET_ORDER_BIZ_LIST);
	}
	
	/** 기업 정보 배경 이미지 추가/수정 */
	public static String updateCorporateBg() {
		return makeSimpleUrl(API_UPDATE_CORP_BG_IMG);
	}
	
	/** 푸시 디바이스 등록 */
	public static String insertPushDevice() {
		return makeSimpleUrl(API_SET_PUSH_DEVICE);
	}
	
	/** 푸시 리스트 요청 */
	public static String requestPushList() {
		return makeSimpleUrl(API_GET_PUSH_LIST);
	}
	
	
	public static String setPushChecked() {
		// Builds its URL from the set_push_checked path, in the same way as the push-device and
		// push-list methods above.
		return makeSimpleUrl(API_SET_PUSH_CHECKED);
	}
	
	/** 신고하기 */
	public static String insertReport() {
		return makeSimpleUrl(API_ADD_REPORT);
	}

	/** BM 이용 히스토리 */
	public static String requestBmHistory() {
		// History, point-charge and job methods all go through makeSimpleUrl, so the ddm.server
		// override applies to them just as it does to the older endpoints.
		return makeSimpleUrl(API_GET_BM_HISTORY);
	}
	
	/** 포인트 충전 등록 리스트 */
	public static String requestPointChargeList() {
		return makeSimpleUrl(API_GET_POINT_CHARGE_LIST);
	}
	
	/** 포인트 충전 등록 요청 */
	public static String requestPointCharge() {
		return makeSimpleUrl(API_REQ_POINT_CHARGE);
	}
	
	// ====================================================================================
	// Job - 채용정보 관리
	// ====================================================================================
	
	/** 채용정보 리스트 조회 */
	public static String requestJobList() {
		return makeSimpleUrl(API_GET_JOB_LIST);
	}
	
	/** 채용정보 등록 */
	public static String requestJobAdd() {
		return makeSimpleUrl(API_ADD_JOB_OFFER);
	}
	
	/** 채용정보 수정 */
	public static String requestJobEdit() {
		return makeSimpleUrl(API_EDIT_JOB_OFFER);
	}
	
	/** 채용정보 상세 */
	public static String requestJobDetail() {
		return makeSimpleUrl(API_DETAIL_JOB_OFFER);
	}
	
	/** 채용정보 삭제 */
	public static String requestJobDelete() {
		// Uses API_DETAIL_JOB_DELETE, whose path is delete_recruit_info.do, not the detail path
		// used by requestJobDetail.
		return makeSimpleUrl(API_DETAIL_JOB_DELETE);
	}
	
}
