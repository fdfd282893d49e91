package jp.co.welvolio.android;

import jp.co.welvolio.android.api.APIResponse;

/**
 * Implemented by screens that receive API responses; the response is passed here.
 */
public interface APIHandler {

	/**
	 * API Responseのハンドリング
	 *
	 * APIのResponseを受け取るクラスに対応処理を実装する
	 *
	 * @param aResponse APIのレスポンス
	 */
	public void handleAPIResponse(APIResponse aResponse);
}
