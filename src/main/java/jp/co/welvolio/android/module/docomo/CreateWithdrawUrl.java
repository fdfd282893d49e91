/*
 * Builds the withdraw page URL: the secure top URL, the menu's withdraw path, then close=1 and the
 * menu parameter set to the menu's withdraw value, found from the menu number held by
 * XyAccountManager.
 */
package jp.co.welvolio.android.module.docomo;

import android.content.Context;
import android.util.Log;

import jp.co.welvolio.android.R;
import jp.co.welvolio.android.XyAccountManager;
import jp.co.welvolio.android.XyApplication;
import jp.co.welvolio.android.types.APIParamType;
import jp.co.welvolio.android.types.AffiliateMenuType;

public class CreateWithdrawUrl {
	public String getUrl() {
		Context context = XyApplication.getInstance().getApplicationContext();

		// Requires a menu number that maps to a type; a null amt throws NullPointerException
		// below.
		AffiliateMenuType amt = AffiliateMenuType.getByMenuNumber(XyAccountManager.getMenuNumber());

		StringBuilder url = new StringBuilder();
		url.append(context.getString(R.string.smtapp_secure_top_url));
		url.append(amt.getWithdrawUrl());

		url.append("?close=1&");
		url.append(APIParamType.menu.getName());
		url.append("=");
		// menuにはアフィリエイトのパラメータを設定
		url.append(amt.getWithdrawParam());

		Log.d("withdraw", "link url=[" + url.toString() + "]");
		return url.toString();
	}
}
