/*
 * Checks a user against the server in two halves. Each is... method builds an APIRequest from the
 * top URL plus an endpoint path, runs it on the given AsyncRequestTask and returns false, because
 * the answer arrives later. The matching handle... method then reads the APIResponse:
 * handleCarrierValid passes only when the login code equals REGISTERED's code, and
 * handleAccountValid passes only when account1 maps to an AffiliateMenuType, whose number it
 * stores. Failures on login code or menu type call XyAccountManager.setNop; toParameters
 * separately maps launch URI query values into init parameters.
 */
package jp.co.welvolio.android.module.docomo;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.Hashtable;
import java.util.Map;

import jp.co.welvolio.android.R;
import jp.co.welvolio.android.XyAccountManager;
import jp.co.welvolio.android.api.APIRequest;
import jp.co.welvolio.android.api.APIResponse;
import jp.co.welvolio.android.api.AsyncRequestTask;
import jp.co.welvolio.android.module.AccountCheckerIf;
import jp.co.welvolio.android.types.APIAccountType;
import jp.co.welvolio.android.types.APIParamType;
import jp.co.welvolio.android.types.AffiliateMenuType;
import jp.co.welvolio.android.util.PreferenceAccesser;
import jp.co.welvolio.android.util.Util;

public class AccountChecker implements AccountCheckerIf {
	/**
	 * Application context from the constructor; used to read the URL strings for the token and
	 * carrier requests.
	 */
	Context context;
	/**
	 * Used for string lookups in isAccountValid and for error handling in both handle methods.
	 */
	Activity activity;
	PreferenceAccesser pAccesser;

	public AccountChecker(Activity activity){

		this.activity=activity;
		this.context=activity.getApplicationContext();
		pAccesser = new PreferenceAccesser(context);

	}

	/**
	 * パラメータと初期化パラメータの変換
	 *
	 * @param browserBootUri
	 *
	 * @return
	 */
	@Override
	public XyAccountManager.InitParameter toParameters(Uri browserBootUri){

		Log.d("AccountChecker", "browserBootUri=["+browserBootUri.toString()+"]");

		// paramの取得
		XyAccountManager.InitParameter myInitParingParameter = new XyAccountManager.InitParameter();

		// memberUid : スマトラ会員ID
		myInitParingParameter.memberUid            = browserBootUri.getQueryParameter("suid");
		// token : スマトラトークン
		myInitParingParameter.token                = browserBootUri.getQueryParameter("token");
		// carrier : キャリア情報
		myInitParingParameter.carrier              = browserBootUri.getQueryParameter("carrier");

		// A missing query parameter leaves its field null; no check is made here.
		return myInitParingParameter;
	}

	/**
	 * tokenの検証リクエストを実行する
	 *
	 * @return false
	 */
	@Override
	public boolean isTokenValid(String token, AsyncRequestTask requestTask){

		// tokenがなければリクエストしない
		if (Util.isEmpty(token)) {
			// A token that Util.isEmpty rejects sends no request, so nothing will arrive on the
			// task.
			return false;
		}

		APIRequest request = new APIRequest();
		// Endpoint is the concatenation of two string resources: the shared top URL and the
		// token-auth path.
		request.setUrl(context.getString(R.string.smtapp_top_url)+context.getString(R.string.suid_auth));

		Map<String, String> params = new Hashtable<String,String>();
		params.put(APIParamType.token.getName(), token);
		request.setParams(params);

		requestTask.execute(request);
		// The verdict comes from the task's reply, not from this return value, which is always
		// false.
		return false;

	}

	/**
	 * キャリアの検証の実行関数
	 * 検証後の処理は handleCarrierValidで行う。
	 *
	 * @param carrier
	 * @param uid
	 *
	 * @return false
	 */
	@Override
	public boolean isCarrierValid(String carrier, String uid, AsyncRequestTask requestTask){

		Log.d("docomo.AccountChecker", "isAccountValid start. carrier=["+carrier+"]/ uid=[" + uid + "]");

		// 「スマトラログインチェック」
		APIRequest request = new APIRequest();
		request.setUrl(context.getString(R.string.smtapp_top_url)+context.getString(R.string.smtapp_auth));

		Map<String, String> params = new Hashtable<String,String>();
		// Hashtable rejects null values, so uid and carrier must be non-null or this throws
		// NullPointerException.
		params.put(APIParamType.openId.getName(), uid);
		params.put(APIParamType.smtapp.getName(), carrier);
		request.setParams(params);

		requestTask.execute(request);
		return false;
	}

	/**
	 * アカウントの検証の実行関数
	 * 検証後の処理は handleAccountValidで行う。
	 *
	 * @param carrier
	 * @param uid
	 *
	 * @return false
	 */
	@Override
	public boolean isAccountValid(String carrier, String uid, AsyncRequestTask requestTask){

		Hashtable<String, String> headers = new Hashtable<String, String>();
		APIRequest accountRequest = new APIRequest();
		accountRequest.setUrl(activity.getString(R.string.smtapp_top_url)+activity.getString(R.string.smtapp_check_account));

		Map<String, String> params = new Hashtable<String,String>();
		params.put(APIParamType.smtapp.getName(), APIParamType.smtapp.getValue());
		params.put(APIParamType.smtapp.getName(), carrier);
		params.put(APIParamType.openId.getName(), uid);
		accountRequest.setParams(params);

		// Same pattern as isCarrierValid: fire the request and return false; handleAccountValid
		// reads the reply.
		requestTask.execute(accountRequest);
		return false;
	}

	/**
	 * キャリア検証時のハンドリング処理
	 *
	 * @param result
	 *
	 * @return true : 次の処理に行ってよい
	 */
	@Override
	public boolean handleCarrierValid(APIResponse result, String carrier, String uid){

		// エラー処理
		if (!new Util().responseErrorProcess(activity, result, true, false)) {
			// When responseErrorProcess returns false, this method refuses at once, skipping the
			// login check and setNop.
			Log.d("docomo.AccountChecker", "response error");
			return false;
		}

		// NG
		if(result.getLogin() != APIAccountType.REGISTERED.getCode()) {
			// Any login code other than REGISTERED's code counts as not registered.
			Log.d("docomo.AccountChecker", "account invalid. carrier=["+carrier+"]/ uid=[" + uid + "]");
			XyAccountManager.setNop();
			return false;
		}

		// OK
		return true;
	}


	/**
	 * アカウント検証時のハンドリング処理
	 *
	 * @param result
	 *
	 * @return true : 次の処理に行ってよい
	 */
	@Override
	public boolean handleAccountValid(APIResponse result, String carrier, String uid){
		// エラー処理
		if (!(new Util().responseErrorProcess(activity, result, true, false))) {
			Log.d("docomo.AccountChecker", "response error");
			return false;
		}

		// メニュータイプの取得
		AffiliateMenuType menuType = AffiliateMenuType.getByMenuNumber(result.getAccount1());
		// A null from getByMenuNumber means account1 names no known menu.
		if (menuType == null) {
			// マッチしない場合はエラー終了
			Log.d("docomo.AccountChecker", "menyType null. carrier=["+carrier+"]/ uid=[" + uid + "]");
			XyAccountManager.setNop();
			return false;
		}

		Log.d("docomo.AccountChecker", "ACCOUNT VALID OK. carrier=["+carrier+"]/ uid=[" + uid + "]/ menuType=[" + menuType + "]");
		// CreateWithdrawUrl later reads this number back through XyAccountManager.getMenuNumber.
		XyAccountManager.setMenuNumber(menuType.getMenuNumber());
		return true;
	}
}
