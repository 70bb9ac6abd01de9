package com.daldavel.module.userengagement;

import java.util.HashMap;
import java.util.Map;

/**
 * Coupon result codes returned by the server, mapped from their integer values.
 */
public enum UserEngagementCouponResult {

	UserEngagementCouponResultError(99), //정의되지 않은 에러
	UserEngagementCouponResultSuccess(100), //정상처리	
	UserEngagementCouponResultInvalidParameter(200),//필수값 없음
	UserEngagementCouponResultWrongHashCode(201),//핫코드가 맞지 않음
	UserEngagementCouponResultAccountLimit(202), //계정 사용횟수 제한
	UserEngagementCouponResultConsumeLimitExcceded(203), //전체 사용횟수 제한
	UserEngagementCouponResultInvalidAppid(204), //유효하지 않은 어플리케이션 정보
	UserEngagementCouponResultInvalidCouponLength(300), //쿠폰 번호 길이가 맞지 않음
	UserEngagementCouponResultNoMatching(301), //쿠폰 정보 없음
	UserEngagementCouponResultUnregistered(302), //사용되지 않은 쿠폰
	UserEngagementCouponResultUsing(303), //사용중인 쿠폰
	UserEngagementCouponResultUsed(304), //사용된 쿠폰
	UserEngagementCouponResultQuantitiesExcess(305), //재고소진
	UserEngagementCouponResultExpiration(306), //기간만료
	UserEngagementCouponResultNewUserCheckUnavailable(307),// 신규유저 판단불가
	UserEngagementCouponResultNotOldUser(308), //구구매자 대상 아님
	UserEngagementCouponResultNotNewUser(309),// 신규구매자 대상 아님
	UserEngagementCouponResultNotSupportedByGame(310), //게임에서 지원하지 않는 상품코드
	
	UserEngagementCouponResultAllPaymentFailed(400), //상품 모두 발송실패
	UserEngagementCouponResultSomePaymentFailed(401), //상품 일부 발송실패
	UserEngagementCouponResultDBError(500), //왁스DB에러(쿠폰등록실패/MCFC기록실패)
	UserEngagementCouponResultNetworkError(501);//네트워크 연결 실패 
	
	/**
	 * Filled by the static block below from every constant, keyed by its integer code.
	 */
	private static Map map = new HashMap<Integer, UserEngagementCouponResult>();
	
	private int intVal = 0;
	
	UserEngagementCouponResult(int val) {
		this.intVal = val;
	}

	public int toInteger() {
		return this.intVal;
	}
	/**
	 * Looks up a constant by server code; any code not listed, e.g. 123, yields
	 * UserEngagementCouponResultError rather than null.
	 */
	public static UserEngagementCouponResult valueOf(int codeVal) {
		UserEngagementCouponResult out = (UserEngagementCouponResult)map.get(codeVal);
		return out!=null?out:UserEngagementCouponResultError;
	}
	
	static {
        for (UserEngagementCouponResult type : UserEngagementCouponResult.values()) {
            map.put(type.intVal, type);
        }
    }

}
