package kr.co.galdera.ddm.network;

/**
 * Request codes passed as requestCode and handed back to the listener. Each group starts at a
 * multiple of 16: products 16, details 32, orders 48, search and push 64, customers 80, user 96,
 * comments 112, basket 128, advertising 144, jobs 256, points 272, notices 288, accounts 304,
 * report 320.
 */
public class RequestID {

	/** 서버 식별자 테이블 정보 */	
	public static final int ID_STRUCT_INFO = 0;

	/** 로그인 요청 */	
	public static final int ID_LOGIN = 1;
	
	/** 회원 가입신청 */	
	public static final int ID_MEMBERSHIP_JOIN = 2;
	
	/** 업체 정보 */
	public static final int ID_COMPANY_INFO = 3;
	
	/** 업체 검색 정보 */
	public static final int ID_COMPANY_SEARCH = 4;
	
	/** 카테고리별 올린 상품들 */
	public static final int ID_PRODUCT_LIST  = 16;
	
	/** 카테고리 별 스톡 : MODE*/
	public static final int ID_CATEGORY_LIST = 17;

	/** 스톡 TOP10 : MODE*/
	public static final int ID_STOCK_LIST = 18;
	
	/** 탑5 */
	public static final int ID_TOP_LIST = 19;
	
	/** 톱 10 정보 */
	public static final int ID_UPDATE_PRODUCT_INFO = 20;

	/** 홀세일 최근 7일 판매 */
	public static final int ID_WHOLE_LIST = 21;
	
	/** 상품의 정보 */	
	public static final int ID_PRODUCT_DETAIL = 32;
	
	/** 상품의 코멘트 */	
	public static final int ID_PRODUCT_COMMENT = 33;
	
	/** 상품의 코멘트 보내기 */	
	public static final int ID_PRODUCT_COMMENT_SEND = 34;
	
	/** 상품의 코멘트 값을 변경 */	
	public static final int ID_PRODUCT_COMMENT_REPLY = 35;
	
	/** 상품의 코멘트 값을 삭제 */	
	public static final int ID_PRODUCT_COMMENT_DELETE = 36;

	/** 즐겨찾기 추가 */
	public static final int ID_PRODUCT_ADD_FAVORITE = 37;
	
	/** 즐겨찾기 삭제 */
	public static final int ID_PRODUCT_REMOVE_FAVORITE = 38;

	/** 가방 목록 */
	public static final int ID_BASKET_LIST = 128;
	
	/** 가방 목록 삭제*/
	public static final int ID_BASKET_REMOVE_LIST = 129;
	
	/** 주문 목록 */
	public static final int ID_ORDER_PRODUCT = 48;

	/** 가방에 담은 모든 목록을 주문한다. */
	public static final int ID_ORDER_BAKSET_PRODUCT = 49;
	
	/** 가방에 담겨 있는 목록을 삭제 한다. */
	public static final int ID_ORDER_BASKET_REMOVE = 50;

	/** 주문내역을 삭제한다.  */
	public static final int ID_ORDER_DELETE = 51;
	
	/** 주문 코멘트 */
	public static final int ID_ORDER_WHOLE_COMMENT = 112;
	
	/** 상품 전체 코멘트 */
	public static final int ID_PRODUCT_WHOLE_COMMENT = 113;
	
	/** 주문 현황 목록 : 브랜드, 관리자에서 사용 */
	public static final int ID_ORDER_LIST = 114;
	
	/** 주문 현황 정보 : 브랜드, 관리자 사용 */
	public static final int ID_ORDER_DETAIL = 115;
	
	/** 주문 상태 변경 : 브랜드 사용  */
	public static final int ID_ORDER_DETAIL_STATUS = 116;

	/** 유저 정보 변경 */
	public static final int ID_UPDATE_USER_INFO = 96;
	
	/** 운영 공지 리스트 */
	public static final int ID_NOTICE_INFO = 97;

	/** 푸시 리스트 */
	public static final int ID_PUSH_LIST = 65;
	
	/** 푸시 개수 & 코인 개수 체크 */
	public static final int ID_PUSH_CHECK = 66;
	
	/** 검색 결과 */
	public static final int ID_SEARCH_LIST = 64;

	/** 홀세일 신청내역 */
	public static final int ID_ADVERTISE_REQ_LIST = 144;
	
	/** 탑 광고 신청 내역 */
	public static final int ID_ADVERTISE_REQ_TOP_INFO = 145;
	
	/** 패턴 광고 신청 내역 */
	public static final int ID_ADVERTISE_REQ_PLUS1_INFO = 146;
	/**
	 * Each advertising request code is its info code plus 4, e.g. 146 gives 150.
	 */
	public static final int ID_ADVERTISE_REQUEST_PLUS1 = 150;
	
	/** 아우터 광고 신청 내역 */
	public static final int ID_ADVERTISE_REQ_PLUS2_INFO = 147;
	/**
	 * Info code plus 4: 147 gives 151.
	 */
	public static final int ID_ADVERTISE_REQUEST_PLUS2 = 151;
	
	/** 스타일 광고 신청 내역 */
	public static final int ID_ADVERTISE_REQ_STYLE_INFO = 148;
	/**
	 * Info code plus 4: 148 gives 152.
	 */
	public static final int ID_ADVERTISE_REQUEST_STYLE = 152;
	
	/** 스톡 광고 신청 내역 */
	public static final int ID_ADVERTISE_REQ_STOCK_INFO = 149;
	/**
	 * Info code plus 4: 149 gives 153.
	 */
	public static final int ID_ADVERTISE_REQUEST_STOCK = 153;
	
	/** 홀세일 TOP상품 광고 신청 */
	public static final int ID_ADVERTISE_REQUEST = 154;

	/** 홀세일 광고포인트 리스트 */
	public static final int ID_ADVERTISE_REQ_POINT_LIST = 272;

	/** 홀세일 광고포인트 구매 */
	public static final int ID_ADVERTISE_REQ_POINT = 273;

	/** 홀세일 일일 리포트 */
	public static final int ID_REPORT = 320;

	/** 거래처 목록 */
	public static final int ID_BUSINESS_CUSTOMER_LIST = 81;

	/** 위탁 업체 초대하기 */
	public static final int ID_BUSINESS_CUSTOMER_INSERT = 80;
	
	/** 거래처 상태 변경 */
	public static final int ID_BUSINESS_CUSTOMER_STATUS_CHANGE = 82;

	/** 계좌 정보 리스트  */
	public static final int ID_ACCOUNT_LIST = 304;

	/** 계좌 정보 추가 */
	public static final int ID_ACCOUNT_INSERT = 305;

	/** 계좌 정보 수정 */
	public static final int ID_ACCOUNT_DELETE = 306;
	public static final int ID_ACCOUNT_UPDATE = 307;

	/** 홀세일 공지 리스트  */
	public static final int ID_WHOLESALE_NOTICE = 288;

	/** 홀세일 공지 글쓰기 */
	public static final int ID_WHOLESALE_NOTICE_WRITE = 289;

	/** 홀세일 공지 글 삭제 */
	public static final int ID_WHOLESALE_NOTICE_DELETE = 290;

	/** 공고 리스트 */
	public static final int ID_JOB_OFFER_REQ_LIST = 256;

	/** 공고 추가 */
	public static final int ID_JOB_OFFER_REQ_ADD = 257;

	/** 공고 상세 */
	public static final int ID_JOB_OFFER_REQ_DETAIL = 258;

	/** 공고 삭제 */
	public static final int ID_JOB_OFFER_REQ_DELETE = 259;

	/** 공고 수정 */
	public static final int ID_JOB_OFFER_REQ_EDIT = 260;

}
