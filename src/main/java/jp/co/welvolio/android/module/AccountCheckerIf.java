/*
 * Declares the account checks a module supplies: turning a launch URI into init parameters,
 * starting token, carrier and account requests on a caller-supplied task, and judging the matching
 * responses.
 */
package jp.co.welvolio.android.module;

import android.net.Uri;

import jp.co.welvolio.android.XyAccountManager;
import jp.co.welvolio.android.api.APIResponse;
import jp.co.welvolio.android.api.AsyncRequestTask;

/**
 * アカウント検証のインターフェース
 */
public interface AccountCheckerIf {
	public XyAccountManager.InitParameter toParameters(Uri uri);
	public boolean isTokenValid(String token, AsyncRequestTask requestTask);
	public boolean isCarrierValid(String carrier, String uid, AsyncRequestTask requestTask);
	public boolean isAccountValid(String carrier, String uid, AsyncRequestTask requestTask);
	public boolean handleCarrierValid(APIResponse response, String carrier, String uid);
	public boolean handleAccountValid(APIResponse response, String carrier, String uid);
}
