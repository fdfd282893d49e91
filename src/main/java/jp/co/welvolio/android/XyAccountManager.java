/*
 * Keeps the user's account state in preferences under the KEY_ constants: carrier, member uid, a
 * free-user flag and a menu number. The static methods each open a new PreferenceAccesser on the
 * application context, so they rely on XyApplication.onCreate having set its instance first.
 * Paying, free and no-login states are derived from those values, while the instance methods pass
 * token, carrier and account checks on to an AccountCheckerIf obtained from the module factory and
 * write a paying state when a browser launch URI checks out.
 */
package jp.co.welvolio.android;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import jp.co.welvolio.android.api.APIResponse;
import jp.co.welvolio.android.api.AsyncRequestTask;
import jp.co.welvolio.android.module.AccountCheckerIf;
import jp.co.welvolio.android.types.APIParamType;
import jp.co.welvolio.android.util.PreferenceAccesser;
import jp.co.welvolio.android.util.Util;

public class XyAccountManager {
	public static final int LOGIN_OK = 1;
	public static final int LOGIN_NG = 2;

	public static final String KEY_CARRIER = "key_carrier";
	public static final String KEY_MEMBER_UID = "key_member_uid";
	public static final String KEY_FREE_USER_FLAG = "key_free_user_flag";
	public static final String KEY_MENU_NUMBER = "key_menu_number";
	
	public static final int MODE_NOP = 0;
	public static final int MODE_FREE = 1;
	public static final int MODE_PAYMENT = 2;

	/**
	 * Set to true by setPayment(Uri) and not stored in preferences, so it only lasts for the
	 * running process.
	 */
	private static boolean isFree2Regist = false;
	
	private AccountCheckerIf accountChecker;
	
	private Activity activity;
	private Context context;
	private PreferenceAccesser pAccesser;
	
	// authorize時に取得できるパラメータ情報
	public static class InitParameter {
		public String token;
		public String carrier;
		public String memberUid;
		
		@Override
		public String toString() {
			StringBuilder buf = new StringBuilder();
			buf.append("XyAccountManager.InitParameter: ");
			// トークンはログに出さない
			buf.append("token=[").append(token == null ? "null" : "****").append("]/ ");
			buf.append("carrier=[").append(carrier).append("]/ ");
			buf.append("memberUid=[").append(memberUid).append("]");
			return buf.toString();
		}
	}

	
	public static void setPayment(String carrier, String memberUid) {
		PreferenceAccesser pAccesser = new PreferenceAccesser(XyApplication.getInstance().getApplicationContext());
		pAccesser.register(KEY_CARRIER, carrier);
		pAccesser.register(KEY_MEMBER_UID, memberUid);
		// Clearing the free flag makes isFree read false again, so a user switched to paying is
		// not also counted as free.
		pAccesser.register(KEY_FREE_USER_FLAG, null);
	}
	
	public static void setFree() {
		PreferenceAccesser pAccesser = new PreferenceAccesser(XyApplication.getInstance().getApplicationContext());
		pAccesser.register(KEY_CARRIER, null);
		pAccesser.register(KEY_MEMBER_UID, null);
		// Carrier and member uid are cleared first so isPayment returns false for this user.
		pAccesser.register(KEY_FREE_USER_FLAG, true);
	}
	
	public static void setNop() {
		PreferenceAccesser pAccesser = new PreferenceAccesser(XyApplication.getInstance().getApplicationContext());
		pAccesser.register(KEY_CARRIER, null);
		pAccesser.register(KEY_MEMBER_UID, null);
		pAccesser.register(KEY_FREE_USER_FLAG, false);
	}

	public static boolean isFreeToRegist() {
		return isFree2Regist;
	}
	
	public static boolean isPayment() {
		PreferenceAccesser pAccesser = new PreferenceAccesser(XyApplication.getInstance().getApplicationContext());
		String memberUid = pAccesser.getString(KEY_MEMBER_UID, "");
		String carrier = pAccesser.getString(KEY_CARRIER, "");
		// Both values must be non-empty; a member uid with an empty carrier is not paying here,
		// although getUserMode treats it as paying.
		if (Util.isNotEmpty(memberUid) && Util.isNotEmpty(carrier)) {
			// member_uid・carrierどちらも存在すれば、有料ユーザーとみなす
			return true;
		}
		return false;
	}
	
	public static boolean isFree() {
		PreferenceAccesser pAccesser = new PreferenceAccesser(XyApplication.getInstance().getApplicationContext());
		// An unset or cleared flag reads as false.
		return pAccesser.getBoolean(KEY_FREE_USER_FLAG, false);
	}
	
	public static boolean isNop() {
		// No-login is whatever is left: true only when the free flag is off and carrier or member
		// uid is empty.
		if (isFree() || isPayment()) {
			return false;
		}
		return true;
	}
	
	public static void setMenuNumber(String menuType) {
		PreferenceAccesser pAccesser = new PreferenceAccesser(XyApplication.getInstance().getApplicationContext());
		pAccesser.register(KEY_MENU_NUMBER, menuType);
	}
	
	public static String getMenuNumber() {
		PreferenceAccesser pAccesser = new PreferenceAccesser(XyApplication.getInstance().getApplicationContext());
		return pAccesser.getString(KEY_MENU_NUMBER, "");
	}
	
	public static String getCarrier() {
		PreferenceAccesser pAccesser = new PreferenceAccesser(XyApplication.getInstance().getApplicationContext());
		return pAccesser.getString(KEY_CARRIER, "");
	}
	
	public static void setCarrier(String carrier) {
		PreferenceAccesser pAccesser = new PreferenceAccesser(XyApplication.getInstance().getApplicationContext());
		pAccesser.register(KEY_CARRIER, carrier);
	}
	
	public static String getMemberUid() {
		PreferenceAccesser pAccesser = new PreferenceAccesser(XyApplication.getInstance().getApplicationContext());
		return pAccesser.getString(KEY_MEMBER_UID, "");
	}

	public static String getDefaultCarrier() {
		String factoryClassName = XyApplication.getInstance().getString(R.string.module_factory_class);
		// Gives "12" when the configured class name contains "au.ModuleFactory" at any index after
		// 0, and "11" otherwise, including when the name starts with that text.
		return (factoryClassName.indexOf("au.ModuleFactory") > 0) ? "12" : "11";
	}
	
	
	public XyAccountManager(Activity activity) {
		this.activity = activity;
		this.context = XyApplication.getInstance().getApplicationContext();
		this.pAccesser = new PreferenceAccesser(context);
		// The checker is chosen by the module factory for this activity, while preferences are
		// opened on the application context.
		this.accountChecker = XyApplication.getModuleFactory().getAccountChecker(activity);
	}	

	
	/**
	 * User状態取得
	 * @return UserMode
	 */
	public int getUserMode() {
		// Only the member uid decides paying here; the carrier is repaired afterwards instead of
		// being checked.
		if(Util.isEmpty(getMemberUid())) {
			// 無料ユーザーか、非ログインユーザーか
			if(isFree()) {
				// 無料ログインユーザーとして返す
				Log.d("XyAccountManager", "mode is MODE_FREE");
				return MODE_FREE;
			}
			Log.d("XyAccountManager", "mode is MODE_NOP");
			return MODE_NOP;
		} else {
			// check and modify carrier in preference.
			String dCarrierStr = getDefaultCarrier();
			String pCarrierStr = getCarrier();
			Log.d("XyAccountManager", "default=[" + dCarrierStr + "]/ carrier=[" + pCarrierStr + "]");
			// An empty stored carrier is replaced by the default from getDefaultCarrier.
			if(Util.isEmpty(pCarrierStr)) {
				Log.d("XyAccountManager", "carrier in preference is NOT SET");
				setCarrier(dCarrierStr);
				Log.d("XyAccountManager", "carrier in preference is [" + getCarrier() + "]");
			} else if(dCarrierStr.equals("12") && pCarrierStr.equals("11")) {
				Log.d("XyAccountManager", "carrier in preference is INVALID");
				setCarrier(dCarrierStr);
				Log.d("XyAccountManager", "carrier in preference is [" + getCarrier() + "]");
			}
			// 有料ログインユーザーとして返す
			// 無料の状態は消す
			pAccesser.register(KEY_FREE_USER_FLAG, null);
			Log.d("XyAccountManager", "mode is MODE_PAYMENT");
			return MODE_PAYMENT;
		}
	}
	
	/* Webから有料ユーザーに切り替え */
	public boolean toPaymentUser(Uri browserBootUri, AsyncRequestTask task) {
		Log.d("XyAccountManager", "browserBootUri=[" + browserBootUri.toString() + "]");
		//　パラメータ取得
		InitParameter params = accountChecker.toParameters(browserBootUri);
		Log.d("XyAccountManager", params.toString());
		
		// トークンチェック
		boolean tokenResult = accountChecker.isTokenValid(params.token, task);
		
		// 有効検査
		boolean valid = (Util.isEmpty(params.memberUid) || !tokenResult) ? false : true;
		if (valid) {
			// setPayment parses the URI a second time instead of reusing params.
			setPayment(browserBootUri);
			return true;
		} else {
			Log.d("XyAccountManager","browserBootUri invalid.");
			return false;
		}

	}
	
	/* 有料ユーザーとして各種データ設定 */
	public void setPayment(Uri browserBootUri) {
		// ログイン情報取得
		InitParameter params = accountChecker.toParameters(browserBootUri);
		
		String carrier = params.carrier;
		if(Util.isEmpty(carrier)) {
			// carrier指定されてない場合、smtappの値をセット
			Log.d("XyAccountManager", "paramCarrier is empty.");
			// Falls back to the smtapp parameter value when the URI carries no carrier.
			carrier = APIParamType.smtapp.getValue();
		}
		Log.d("XyAccountManager", "store: carrier=[" + carrier + "]/ memberUid=[" + params.memberUid + "]");

		// Stores carrier and member uid and clears the free flag through the static overload.
		setPayment(carrier, params.memberUid);
		
		// 無料から有料ユーザーになったフラグオン
		isFree2Regist = true;
	}

	/* キャリア情報に基づくログイン有効検査 */
	public boolean isCarrierValid(String sAdcode, String madcode, AsyncRequestTask task) {
		return accountChecker.isCarrierValid(sAdcode, madcode, task);
	}
	
	/* IDに基づくログイン検査（通常ログイン時） */
	public boolean isAccountValid(String carrier, String memberUid, AsyncRequestTask task) {
		return accountChecker.isAccountValid(carrier, memberUid, task);
	}
	/* キャリア有効検査の結果取得 */
	public boolean handleCarrierValid(APIResponse response, String sAdcode, String madcode) {
		// Like the method below, this only forwards to the account checker and returns its answer.
		return accountChecker.handleCarrierValid(response, sAdcode, madcode);
	}
	
	/* アカウント有効検査の結果取得 */
	public boolean handleAccountValid(APIResponse response, String sAdcode, String madcode) {
		return accountChecker.handleAccountValid(response, sAdcode, madcode);
	}
}
