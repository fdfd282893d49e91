/*
 * Compares the installed version code with one the server reports. execute reads the local code,
 * posts the member UID and carrier to the version-check endpoint on a background thread, then
 * hands the reply to showResult on the UI thread. An unusable reply shows a message whose OK
 * button finishes the activity; a higher server version offers a store link that also ends the
 * app; an equal or lower one shows nothing.
 */
package jp.co.welvolio.android.module.docomo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.Hashtable;
import java.util.Map;

import jp.co.welvolio.android.R;
import jp.co.welvolio.android.XyAccountManager;
import jp.co.welvolio.android.api.APIRequest;
import jp.co.welvolio.android.api.APIResponse;
import jp.co.welvolio.android.api.HTTPRequestParser;
import jp.co.welvolio.android.module.CommandIf;
import jp.co.welvolio.android.types.APIParamType;
import jp.co.welvolio.android.types.APIResultType;
import jp.co.welvolio.android.util.Util;

public class CheckAppVersion implements CommandIf {

	/**
	 * Source of context, strings, dialogs and runOnUiThread; the dialogs need this activity rather
	 * than the application context.
	 */
	private Activity activity;

	public CheckAppVersion(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns 0 when the package info can't be read; execute takes 0 as "skip the check".
	 */
	private int getVersionCode(Context context)
	{
		/** アプリのバージョン情報を取得 */
		int versionCode = 0;
		try {
			PackageInfo packageInfo = context.getPackageManager()
				.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		    // From API 28 the long version code is read and cast to int, which keeps only its low
		    // 32 bits; older devices use the int field.
		    if (Build.VERSION_CODES.P <= Build.VERSION.SDK_INT){
    	    	versionCode = (int)packageInfo.getLongVersionCode();
    	    } else {
    	    	versionCode = packageInfo.versionCode;
    	    }
        }catch (Exception e){
        	Log.e("checkVersion", "cannot not read version code.");
        }
		return versionCode;
	}

	/**
	 * 最新バージョンチェック
	 * 最新の場合は通常処理、非最新の場合はお知らせ情報と共に「プレイストア」へ誘導
	 *
	 */
	@Override
	public void execute() {

		// アプリの現在バージョン
		final int ver = this.getVersionCode(activity.getApplicationContext());
		if (ver == 0) {
			// バージョンが取得できないときはチェックしない
			return;
		}

		Log.d("checkVersion", "this app version is [" + ver + "]");
		// 現在バージョンをサーバーに送りバージョンチェックをする
		final APIRequest request = new APIRequest();
		request.setUrl(activity.getString(R.string.smtapp_top_url)+activity.getString(R.string.smtapp_version_check));

		Log.d("checkVersion", "server request [" + request.getUrl() + "]");

		Map<String, String> params = new Hashtable<String,String>();
		// Values come from XyAccountManager; Hashtable throws if either is null.
		params.put(APIParamType.openId.getName(), XyAccountManager.getMemberUid());
		params.put(APIParamType.smtapp.getName(), XyAccountManager.getCarrier());
		request.setParams(params);

		// The request runs off the UI thread; the reply is shown on it.
		new Thread(new Runnable() {
			public void run() {
				// パーサ実行
				final APIResponse result = new HTTPRequestParser().doRequest(request);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						showResult(result, ver);
					}
				});
			}
		}).start();
	}

	private void showResult(APIResponse result, int ver) {
		// Rejects a null reply, a result type other than OK's code, or a version string
		// Util.isNotEmpty refuses.
		if (result == null ||
			result.getResultType() != APIResultType.OK.getCode() ||
			!Util.isNotEmpty(result.getVersion())) {

			// 帰ってきたデータが正しくないので、API上で不備があるとして、アプリを終了する
			Log.d("checkVersion", "response version is ??");

			// サーバーエラー
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(activity.getString(R.string.under_version_message));
			builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Finishes only this activity, unlike the store path, which calls
					// Util.finishApplication.
					dialog.dismiss();
					// このアプリの全画面終了
					activity.finish();
				}
			});
			builder.create().show();
			return;
		}
		// The version is parsed with Integer.parseInt, so a non-numeric string throws
		// NumberFormatException. Example: local 10 and server "12" show the update dialog; server
		// "10" or "9" shows nothing.
		Log.d("checkVersion", "response version is [" + result.getVersion() + "]");

		// レスポンスの評価
		// 最新バージョン確認
		if (Integer.parseInt(result.getVersion()) > ver) {
			// 最新ではないバージョン
			// ダイアログの表示
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			// タイトルメッセージ
			builder.setTitle(activity.getString(R.string.new_version_information_title));

			// 本文
			builder.setMessage(activity.getString(R.string.new_version_information_message));

			// 「閉じる」ボタン
			builder.setNegativeButton(activity.getString(R.string.close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Closing just dismisses; the app carries on with the older version.
					dialog.cancel();
				}
			});

			// ストアへのボタン
			builder.setPositiveButton(activity.getString(R.string.market_button_title), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// プレイストア移行
					Uri marketUri = Uri.parse(activity.getString(R.string.android_market_uri) + activity.getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
					// NEW_TASK opens the store in its own task, since Util.finishApplication ends
					// this app right after.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);

					// ダイアログのクローズ
					dialog.dismiss();

					// アプリケーションの終了
					Util.finishApplication(activity);
				}
			});

			// ダイアログの表示
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
}
