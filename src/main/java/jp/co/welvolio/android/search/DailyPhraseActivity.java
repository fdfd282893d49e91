/*
 * Shows the HTML string passed in the DAILY_PHRASE_DETAIL argument inside a WebView, reloading it
 * on every resume with 75% text zoom and a font size read from a resource.
 */
package jp.co.welvolio.android.search;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.annotation.GaScreen;

@GaScreen(name = "毎日名句")
public class DailyPhraseActivity extends BaseTabChildFragment {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


	}

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup parent,
			Bundle savedInstanceState) {

		View view = inflator.inflate(R.layout.daily_phrase, parent, false);

		WebView webView = (WebView)view.findViewById(R.id.daily_phrase_detail);
		// Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
		// to another app.
		webView.setWebViewClient(new WebViewClient());

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// getArguments() must be set; a missing key leaves data empty and loads a blank page.
		String detail = getArguments().getString("DAILY_PHRASE_DETAIL");

		String data = "";
		if(detail != null) {
			data = detail;
		}
		WebView dailyPhraseDetail = (WebView)getView().findViewById(R.id.daily_phrase_detail);

		// HTML文章のレイアウト設定
		// レイアウトを変更
		WebSettings settings = dailyPhraseDetail.getSettings();
		// 文字の縮小率を75%にする
		settings.setTextZoom(75);
		// 指定フォントにセット
		int size = Integer.parseInt(getResources().getString(R.string.webview_font_size_textarea));
		// The resource must hold a plain integer, or parseInt throws NumberFormatException.
		settings.setDefaultFontSize(size);

		// APIが21以上の場合、セキュリティレベルを緩める(httpもhttpsも表示)
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

		// Relative links in the HTML resolve against smtapp_top_url.
		dailyPhraseDetail.loadDataWithBaseURL(getResources().getString(R.string.smtapp_top_url), data, "text/html", "utf-8", "");
	}



}  // end DailyPhraseActivity
