/*
 * Shows one kanji's detail page in a WebView. onResume reads search_cond, search_word and
 * search_id from the arguments and shows the condition. Only when search_id differs from the last
 * one seen does it clear the WebView and request the detail for that word id. handleAPIResponse
 * loads the first item's HTML and installs a link handler that opens a new instance of this
 * screen. It also enables the other-radical button and stores the item's radical readings. The
 * radical dialog, built once in onCreateView, reads those readings when it is clicked. Until a
 * response has arrived, its same-radical choice does nothing.
 */
package jp.co.welvolio.android.search.dictionary.kanji;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.annotation.GaScreen;
import jp.co.welvolio.android.api.APIRequest;
import jp.co.welvolio.android.api.APIResponse;
import jp.co.welvolio.android.api.AsyncRequestTask;
import jp.co.welvolio.android.api.DictionarySearchDetialResultItem;
import jp.co.welvolio.android.types.DetailLinkType;
import jp.co.welvolio.android.util.Util;

/**
 * 検索結果詳細画面
 *
 */
@GaScreen(name = "語句詳細:漢字辞典")
public class SearchResultDetailActivity extends BaseTabChildFragment {

	/**
	 * Word id from the arguments; sent to the server as wordId.
	 */
	private String mWordId = null;
	/**
	 * Last search_id fetched, starting at 0; resuming with the same id does not refetch.
	 */
	private long mSearchId = 0;
	/**
	 * Condition text shown on screen and passed on to detail screens opened from links.
	 */
	private String mSearchCond = "";
	
	private AlertDialog mOtherBusyuDialog;	// 別部首ダイアログ
	/**
	 * Radical readings of the current kanji; null until a response is handled.
	 */
	private List<String> mBushuYomi = null;
	
	private View view = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(view == null) {
			view = inflater.inflate(R.layout.search_kanji_result_detail, container, false);
			// 解説文読み込み先
			WebView webDetail = (WebView)view.findViewById(R.id.kanji_detail);
			// WebViewの設定
			WebSettings webSettings;
			// A default client keeps link loading inside the WebView; handleAPIResponse later
			// replaces it.
			webDetail.setWebViewClient(new WebViewClient());
			webSettings = webDetail.getSettings();
			webSettings.setBuiltInZoomControls(true);
			webSettings.setSupportZoom(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			}
			// The dialog is created before any response arrives, so its handler must read
			// mBushuYomi at click time, not now.
			createSearchConditionDialog();
			// 別部首ダイアログ表示ボタン
			Button btDialog = (Button)view.findViewById(R.id.other_kanji_button);
			btDialog.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mOtherBusyuDialog.show();
				}
			});
			
			// バックキー以外のキー押下を消費する
			view.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					  // Any key-down except back is consumed by returning true; key-up events and
					  // back pass through.
					  return  (event.getAction() == KeyEvent.ACTION_DOWN &&
							  (event.getKeyCode() != KeyEvent.KEYCODE_BACK));
				}
			});
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		Bundle bundle = getArguments();
		
		String search_cond = bundle.getString("search_cond");
		mWordId = bundle.getString("search_word");
		long searchId = bundle.getLong("search_id");
		final TextView tvCond = (TextView)getView().findViewById(R.id.search_condition);
		tvCond.setText(search_cond);
		mSearchCond = search_cond;

		// A missing search_id makes getLong return 0, which equals the initial value, so nothing
		// is fetched. With search_id 5000, the first resume sees 0 != 5000 and fetches; a later
		// resume with 5000 skips.
		if (mSearchId != searchId) {
			// The old page is cleared first so it is not shown while the new request is pending.
			Util.clearView((WebView)getView().findViewById(R.id.kanji_detail));
			mSearchId = searchId;
			requestSearchWord(mWordId);
		}
	}

	private void requestSearchWord(String wordId) {

		// リクエスト設定
		APIRequest apiRequest = new APIRequest();
		// The endpoint is the base URL string resource followed by the action name.
		apiRequest.setUrl(getString(R.string.smtapp_top_url) + "smtapp_search_kanji_detail.action");
		Map<String, String> params = new Hashtable<String, String>();
		params.put("wordId", wordId);
		apiRequest.setParams(params);

		// リクエスト受付&通信実行
		AsyncRequestTask rt = new AsyncRequestTask(this);
		rt.execute(apiRequest);
	}

	@Override
	public void handleAPIResponse(APIResponse response) {
		// With no result, the page stays cleared and mBushuYomi keeps its previous value.
		if (response == null || response.getResponseItemList().size() <= 0) {
			// 取得結果なし
			return;
		}
		final DictionarySearchDetialResultItem item = (DictionarySearchDetialResultItem) response.getResponseItemList().get(0);

		// 検索結果表示
        WebView webView;
        try {
        	// getView() is null when the fragment's view is gone; the NullPointerException is
        	// caught and the result is dropped.
        	webView = (WebView)getView().findViewById(R.id.kanji_detail);
        } catch (NullPointerException e) { // 画面遷移表示中などにこのメソッドが呼ばれたときに例外が発生する
            return;
        }

		// フォントサイズ設定
        WebSettings settings = webView.getSettings();
        settings.setTextZoom(75);
        // The font size resource is parsed as an int; a non-numeric value would throw
        // NumberFormatException.
        settings.setDefaultFontSize(Integer.parseInt(getResources().getString(R.string.webview_font_size_textarea)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.scrollTo(0, 0);
        
        // Links of the form kanji_detail: are rewritten to kanjidetail: before the HTML is loaded
        // with a null base URL.
        String detail = item.getDetail().replaceAll("href=\"kanji_detail:", "href=\"kanjidetail:");
        webView.loadDataWithBaseURL(null, detail, "text/html", "utf-8", "");

        //ShouldOverrideUrlLoadingを定義
        webView.setWebViewClient(new WebViewClient() {
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		// Each overload acts only in its own API range, so a tap is handled once, and both
        		// return true, so the WebView never navigates by itself.
        		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        			return true;
        		} else {
        			shouldOverrideUrlLoading(url);
        			return true;
        		}
        	}
			@Override
        	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        			return true;
        		} else {
        			shouldOverrideUrlLoading(request.getUrl().toString());
        			return true;
        		}
        	}
        	private void shouldOverrideUrlLoading(String url) {
        		// urlに漢字詳細リンクのプレフィックスが含まれる場合
        		int loc = url.indexOf(DetailLinkType.kanji_detail.getPrefixPattern());
        		// Only URLs containing the kanji_detail prefix pattern open a new screen; other
        		// taps are swallowed.
        		if(loc >= 0){
        			// 漢字遷移
        			String[] exParams = url.substring(loc + DetailLinkType.kanji_detail.getPrefixPattern().getBytes().length).trim().split(",");

        			// ここで遷移フラグメント作成
        			Bundle bundle = new Bundle();
        			// The text after the prefix is split on commas into key=value pairs. For
        			// example, a tail of wordId=12,x=3 gives two pairs.
        			bundle.putString("search_cond", mSearchCond);
        			for(String pair : exParams) {
        				String[] param = pair.split("=");
        				// A pair with no value after '=' is skipped.
        				if (param.length < 2) {
        					continue;
        				}
        				// wordId is also stored as search_word, which the new instance's onResume
        				// fetches.
        				if("wordId".equals(param[0])) {
            				bundle.putString("search_word", param[1]);
        				}
        				// Every pair is also copied under its own key; a later pair with the same
        				// key overwrites an earlier one.
        				bundle.putString(param[0], param[1]);
        			}
        			// A fresh non-zero timestamp differs from the new instance's initial mSearchId
        			// of 0, so it fetches on resume.
        			bundle.putLong("search_id", new Date().getTime());
        			Fragment f = Util.getInstantiateFragment(getActivity(), SearchResultDetailActivity.class.getName(), bundle);
        			forwardContent(f);
        		}
        	}
        });

        // 別部首ダイアログ表示ボタン有効化
		Button btDialog = (Button)getView().findViewById(R.id.other_kanji_button);
		// The button is enabled only after a result has been handled.
		btDialog.setEnabled(true);

        // 別部首ダイアログのアイテムの設定
        mBushuYomi = item.getBushuYomi();
	}
	
	/**
	 * Builds the two-choice radical dialog once; each choice builds its own fragment and passes it
	 * to forwardContent.
	 */
	private void createSearchConditionDialog(){
    	// オプションダイアログの作成
        AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
        String title = getResources().getString(R.string.kanji_busyu_search_button_title);
        String[] list = getResources().getStringArray(R.array.search_kanji_detail_option_menu_list);
        builder.setTitle(title);
        builder.setItems(list, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
            	   // bundleとクラスを設定
            	   Fragment f = null;
            	   Bundle bundle = new Bundle();

            	   // which is the index into search_kanji_detail_option_menu_list.
            	   switch(which){
            	   case 0:
            		   // 同部首検索
            		   bundle.putInt("search_type", 6);
            		   // Readings are joined with "|", so a, b and c give "a|b|c". With no
            		   // readings yet, the choice returns without opening anything.
            		   if(mBushuYomi != null && mBushuYomi.size() > 0){
            			   StringBuffer buf = new StringBuffer();
            			   for (int i = 0; i < mBushuYomi.size(); i++){
            				   buf.append(mBushuYomi.get(i));
            				   if(i != (mBushuYomi.size() - 1)){
            					   buf.append("|");
            				   }
            			   }
						   bundle.putString("search_key", buf.toString());
            		   }else{
            			   return;
            		   }
            		   bundle.putString("search_busyu", "");
            		   bundle.putLong("search_id", new Date().getTime());
            		   f = Util.getInstantiateFragment(getActivity(), SearchResultListActivity.class.getName(), bundle);
                	   break;
            	   case 1:
            		   // 別部首検索：別部首画面へ
            		   f = Util.getInstantiateFragment(getActivity(), SearchBusyuActivity.class.getName());
                	   break;
            	   default:
            		   return;
            	   }

            	   // Both cases that reach this point have set f.
            	   if (f != null) {
            		   forwardContent(f);
            	   }
               }
        });
        mOtherBusyuDialog = builder.create();
    }
}
