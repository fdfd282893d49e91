/*
 * Shows the results of a dictionary word search as a paged list inside a tab and opens the chosen
 * entry. onResume reads the fragment arguments and starts a fresh search only when search_id
 * changes. requestSearchWord sends the query through AsyncRequestTask. handleAPIResponse then
 * appends rows, updates the counts and shows the "more" footer while fewer rows than the total are
 * listed. Tapping a row, or a detail-type response, forwards to SearchResultDetailActivity. The
 * back button on an empty result goes to the dictionary's own search screen. In trial mode each
 * result shows a dialog and stores remain_num and search_time in preferences, and later page
 * requests send these values.
 */
package jp.co.welvolio.android.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.BaseTabFragment;
import jp.co.welvolio.android.DictionaryContext;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.XyApplication;
import jp.co.welvolio.android.annotation.GaScreen;
import jp.co.welvolio.android.api.APIRequest;
import jp.co.welvolio.android.api.APIResponse;
import jp.co.welvolio.android.api.AsyncRequestTask;
import jp.co.welvolio.android.api.DictionarySearchDetialResultItem;
import jp.co.welvolio.android.api.DictionarySearchResultItem;
import jp.co.welvolio.android.api.HTTPRequestParser;
import jp.co.welvolio.android.api.ResponseItem;
import jp.co.welvolio.android.types.TabType;
import jp.co.welvolio.android.util.PreferenceAccesser;
import jp.co.welvolio.android.util.ReproWrapper;
import jp.co.welvolio.android.util.Util;

@GaScreen(name = "")
public class SearchResultActivity extends BaseTabChildFragment {

	/**
	 * 辞書ID
	 */
	private String mDicId = null;

	/**
	 * 調べたい語句
	 */
	private String mSearchWord = null;

	/**
	 * 検索条件
	 */
	private String mConditionSearch = null;
	
	/**
	 * remainNum and searchTime are copied from preferences on each new search and replaced by
	 * trial responses; requestSearchWord sends them as remainNum and searchDate.
	 */
	private String remainNum;
	private String searchTime;

	/**
	 * 履歴IDのマップキー
	 */
	private long mSearchId = 0;
	
	/**
	 * 現在指定されている検索ページ
	 */
	private int mPageNo = 0;

	/**
	 * お試し利用の有無
	 */
	private boolean trial;

	/**
	 * 結果リスト
	 */
	private SearchResultAdapter mResultListAdapter;

	/**
	 * The root view is inflated once and kept, so returning to this fragment reuses the same list,
	 * adapter contents and page state.
	 */
	private View view;
	/**
	 * 辞書トップへ戻るボタン
	 */
	private Button backToDictionaryTopButton;

	/**
	 * Created lazily by getFooter so onCreateView and onResume toggle the same footer instance.
	 */
	private View listFooter = null;

	private ReproWrapper reproWrapper;

	/**
	 * The ReproWrapper built here is the one used by onResume and the short detail navigation, so
	 * it must exist before either runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Repro
		reproWrapper = new ReproWrapper(XyApplication.getModuleFactory().needRepro());
	}

	/**
	 * Everything below runs only on the first call; later calls return the cached view with its
	 * rows intact.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.search_result, container, false);

			// 結果リストのリストアダプタをリストビューにセット
			mResultListAdapter = new SearchResultAdapter(getContext());
			ListView listView = (ListView) view.findViewById(R.id.search_result_list);

			// フッター追加
			listView.addFooterView(getFooter());
			// The footer is attached before setAdapter because older Android releases reject
			// addFooterView after an adapter is set. It starts hidden until a response shows more
			// rows exist.
			getFooter().setVisibility(View.GONE);

			listView.setAdapter(mResultListAdapter);

			// ヒットなしの場合の表示
			TextView nothingNotice = (TextView) view.findViewById(R.id.search_result_nothing_notice);
			nothingNotice.setVisibility(View.GONE);

			// 辞書トップへ戻るボタンを設定
			backToDictionaryTopButton = (Button) view.findViewById(R.id.search_result_nothing_back_to_top_button);
			backToDictionaryTopButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					backToDictionaryTop(true);
				}
			});
			backToDictionaryTopButton.setVisibility(View.GONE);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					DictionarySearchResultItem listitem = mResultListAdapter
							.getItem(position);

					// Rows whose word ID is "0" do not open a detail screen.
					if (!listitem.getWordId().equals("0")) {
						callSearchResultDetailActivity(listitem.getDictId(), listitem.getWordId());
					}
				}
			});
		}

		return view;
	}

	/**
	 * Labels are refreshed on every resume, but the list is reset and searched only for a new
	 * search_id. For example, coming back from the detail screen with the same arguments keeps the
	 * loaded pages and the footer state.
	 */
	@Override
	public void onResume() {
		super.onResume();

		Bundle bundle = getArguments();
		String dicId = bundle.getString("dicId");
		String searchWord = bundle.getString("search_word");
		String searchType = bundle.getString("matching_pattern");
		boolean trial = bundle.getBoolean("trial_id");
		long searchId = bundle.getLong("search_id");
		
		PreferenceAccesser accesser = new PreferenceAccesser(getContext().getApplicationContext());
		String searchTime = accesser.getString("search_time", null);
		String remainNum = accesser.getString("remain_num", null);
		// Missing preferences become "" because the Hashtable built in requestSearchWord throws on
		// null values.
		if(searchTime == null) searchTime = "";
		if(remainNum == null) remainNum = "";
		
		boolean search = false;
		// A missing search_id reads as 0 from the Bundle, which matches the initial mSearchId, so
		// no search starts in that case.
		if(mSearchId != searchId){
			mSearchId = searchId;
			search = true;
		}

		DictionaryContext.WelvolioDictionary dict = DictionaryContext
				.getInstance().getDictionaryMap().get(dicId);
		TextView tv = (TextView) getView().findViewById(R.id.search_result_dictionary_name);
		tv.setText(dict.getName());
		tv = (TextView) getView().findViewById(R.id.search_result_word);
		tv.setText(searchWord);

		if(search){
			mDicId = dicId;
			mSearchWord = searchWord;
			mConditionSearch = searchType;
			this.trial = trial;
			this.remainNum = remainNum;
			this.searchTime = searchTime;
			
			getFooter().setVisibility(View.GONE);
			mPageNo = 0;
			mResultListAdapter.clear();
			
			// 件数部分をクリアしておく
			tv = (TextView) getView().findViewById(R.id.search_result_word_num);
			tv.setText("");
			
			LinearLayout ll = (LinearLayout) getView().findViewById(R.id.search_result_word_wrapper);
			// INVISIBLE keeps the space reserved while the count is cleared; handleAPIResponse
			// makes the wrapper visible again.
			ll.setVisibility(View.INVISIBLE);
			tv = (TextView) getView().findViewById(R.id.search_result_paging);
			tv.setText("");

			tv = (TextView) getView().findViewById(R.id.search_result_word_unit2);
			tv.setText("");

			requestSearchWord();

			// Repro トラッキング
			reproWrapper.track(getString(R.string.repro_track_15));
			Log.d("Repro_tracking", getString(R.string.repro_track_15));
			String targetdic = getDictionaryName();
			// The dictionary profile is sent only when the name is non-empty, while the log line
			// below is written either way.
			if (targetdic != null && targetdic.length() > 0) {
				reproWrapper.setStringUserProfile(getString(R.string.repro_profile_4), getDictionaryName());
			}
			Log.d("Repro_tracking_profile", getString(R.string.repro_profile_4) + ": " + targetdic);

		}
	}

	/**
	 * 検索語の一覧をリクエストする
	 */
	private void requestSearchWord() {
		requestSearchWord(0);
	}

	/**
	 * nextPageNo 0 requests the first page. The fields set in onResume must be filled before this
	 * runs, since each one becomes a request parameter.
	 */
	private void requestSearchWord(int nextPageNo) {
		// APIレクエストの設定
		APIRequest request = new APIRequest();
		request.setUrl(getString(R.string.smtapp_top_url) + getString(R.string.smtapp_search_word_list));

		Map<String, String> params = new Hashtable<String, String>();
		params.put("dicId", mDicId);
		params.put("key", mSearchWord);
		params.put("search", mConditionSearch);
		params.put("trial", String.valueOf(trial));
		params.put("remainNum", remainNum);
		params.put("searchDate", searchTime);
		// The first page is sent without pageno. Later pages send the number the footer button
		// asks for, the one after the last page listed.
		if(nextPageNo > 0) params.put("pageno", String.valueOf(nextPageNo));
		request.setParams(params);

		AsyncRequestTask task = new AsyncRequestTask(this);
		task.execute(request);
	}

	/**
	 * API処理完了時処理
	 * @param response
	 */
	@Override
	public void handleAPIResponse(APIResponse response) {
		// When the result type is anything but 1 and rows are already shown, the response is
		// dropped and the list stays as it is; with an empty list the handling below still runs.
		if (response.getResultType() != 1 && mResultListAdapter.getCount() > 0) {
			return;
		}

		List<ResponseItem> resItemList = null;
		
		// Only a response with at least one item changes preferences. search_time is stored for
		// every such response, and remain_num is stored only in trial mode when the response
		// carries it.
		if(response != null && response.getResponseItemList().size() > 0){
			PreferenceAccesser accesser = new PreferenceAccesser(getContext().getApplicationContext());
			resItemList = response.getResponseItemList();
			if (trial) {
				String remain = response.getRemainNum();
				if(remain != null){
					// The dialog count is 3 minus the returned number; for example, remain "1"
					// shows 2.
					int usableTimes = 3 - Integer.parseInt(remain);
					AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
					builder.setMessage(this.getContext().getApplicationContext().getString(R.string.search_result_message, String.valueOf(usableTimes)));
					builder.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					accesser.register("remain_num", remain);
					builder.create().show();
					// The fields are updated too, so a following page request in the same search
					// sends the new values.
					remainNum = remain;
					searchTime = response.getSearchTime();
				}
			}
			accesser.register("search_time", response.getSearchTime());
		}
		
		LinearLayout ll = (LinearLayout) getView().findViewById(R.id.search_result_word_wrapper);
		ll.setVisibility(View.VISIBLE);
		TextView tv = (TextView) getView().findViewById(R.id.search_result_word_num);
		// No items means a zero count, a hidden list, and the notice with the back-to-top button.
		if(resItemList == null){
			tv.setText("0");
			ListView listView = (ListView) getView().findViewById(R.id.search_result_list);
			listView.setVisibility(View.GONE);
			
			TextView nothingNotice = (TextView) getView().findViewById(R.id.search_result_nothing_notice);
			nothingNotice.setVisibility(View.VISIBLE);
			
			backToDictionaryTopButton.setVisibility(View.VISIBLE);
			
			return;
		}
		if (response.getResponseType() == HTTPRequestParser.RESPONSE_TYPE_SEARCH_WORD_LIST) {
			int total = response.getTotal();
			tv.setText(String.valueOf(total));
			mPageNo = response.getPageNo();
			
			TextView tv_in_dict = (TextView) getView().findViewById(R.id.search_result_paging);
			int high = 20;
			// For the range label, a page of 20 or fewer rows ends at (page-1)*20 plus its size.
			// For example, page 3 with 5 rows gives 45 and shows "1" to 45.
			if(high < resItemList.size()){
				high = mPageNo * 20;
			}else{
				high = ((mPageNo -1) * 20) + resItemList.size();
			}
			tv_in_dict.setText("1" + getString(R.string.tilde) +high + getString(R.string.piece) + getString(R.string.slash));
			
			tv = (TextView) getView().findViewById(R.id.search_result_word_unit2);
			tv.setText(getString(R.string.in));
			
			for (ResponseItem item : resItemList) {
				DictionarySearchResultItem listItem = (DictionarySearchResultItem) item;
				mResultListAdapter.add(listItem);
			}

			// For example, total 45 with 40 rows loaded keeps the footer visible; after the third
			// page reaches 45, it is hidden.
			if(mResultListAdapter.getCount() < total){
				getFooter().setVisibility(View.VISIBLE);
			}else{
				getFooter().setVisibility(View.GONE);
			}
			mPageNo = response.getPageNo();
			
			//リストの高さを調整する(1行56で計算)
			ListView listView = (ListView) getView().findViewById(R.id.search_result_list);
			int elmcnt = listView.getCount();
			Log.d("ListDebug","elmcnt:" + Integer.toString(elmcnt));
			// getCount includes the footer view, so 20 rows plus the footer still pass this check.
			// Longer lists keep their last height.
			if(elmcnt <= 21) {
				ViewGroup.LayoutParams params = listView.getLayoutParams();
				params.height = Util.getListHeightPx(elmcnt + 1,56);
				listView.setLayoutParams(params);
			}
			
		} else if (response.getResponseType() == HTTPRequestParser.RESPONSE_TYPE_SEARCH_WORD_DETAIL) {
			// The first item of a detail response is opened directly, after the current tab
			// fragment's last history entry is removed.
			if (resItemList.size() > 0) {
				DictionarySearchDetialResultItem results = (DictionarySearchDetialResultItem) resItemList.get(0);
				BaseTabFragment fragment = (BaseTabFragment) Util.getTabCurrentFragment(getMainActivity());
				fragment.removeLastHistory();

				callSearchResultDetailActivity(results);

			}
		}
	}

	/**
	 * Activityを生成し検索を行う。 レコード表示用(短)画面にのみ使用
	 * 
	 * @param dicId
	 * @param wordId
	 */
	private void callSearchResultDetailActivity(String dicId, String wordId) {
		// The dictionary name comes from mDicId, the searched dictionary, while the dicId and
		// wordId sent on are the tapped row's. The current time in milliseconds becomes the new
		// search_id.
		DictionaryContext.WelvolioDictionary dict = DictionaryContext
				.getInstance().getDictionaryMap().get(mDicId);
		Date date = new Date();
		long search_id = date.getTime();

		String dictionary_name = dict.getName();

		Bundle bundle = new Bundle();
		bundle.putString("dictionary_name", dictionary_name);
		bundle.putString("dicId", dicId);
		bundle.putString("wordId", wordId);
		bundle.putString("search_word", mSearchWord);
		bundle.putLong("search_id", search_id);
		super.forwardContent(Util.getInstantiateFragment(getActivity(), SearchResultDetailActivity.class.getName(),
				bundle));

		// REPRO - 単語レコード表示	
		reproWrapper.track(getString(R.string.repro_track_19));
		Log.d("Repro_tracking", getString(R.string.repro_track_19));
	}

	/**
	 * Activityを生成し検索を行う。 レコード表示用(長)画面にのみ使用
	 * 
	 * @param item
	 */
	private void callSearchResultDetailActivity(DictionarySearchDetialResultItem item) {
		// The dictionary name is set on the received item, and the whole item is passed under
		// "dictionary_search_detail_result" with its own dicId and wordId.
		DictionaryContext.WelvolioDictionary dict = DictionaryContext
				.getInstance().getDictionaryMap().get(mDicId);
		item.setDicName(dict.getName());

		Bundle bundle = new Bundle();
		bundle.putString("dicId", item.getDictId());
		bundle.putString("wordId", item.getWordId());
		bundle.putString("search_word", mSearchWord);
		bundle.putSerializable("dictionary_search_detail_result", item);
		super.forwardContent(Util.getInstantiateFragment(getActivity(), SearchResultDetailActivity.class.getName(),
				bundle));
	}

	/**
	 * ListViewのフッターViewを取得する。
	 * 
	 * @return
	 */
	private View getFooter() {
		// Inflated without a parent and only once; its button carries the paging action.
		if (listFooter == null) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			listFooter = inflater.inflate(R.layout.search_result_list_footer, null);

			Button button = (Button) listFooter.findViewById(R.id.result_list_footer_button);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The page after mPageNo is requested; mPageNo takes the response's page number
					// only when that page arrives, so a failed request is asked again.
					requestSearchWord(mPageNo + 1);
				}
			});
		}

		return listFooter;
	}

	/**
	 * The target screen class is found by reflection from the package_search string and the
	 * dictionary's class name, then opened on the search tab. The searched word goes along only
	 * when sendText is true, and the only caller passes true.
	 */
	private void backToDictionaryTop(boolean sendText) {
		Bundle bundle = getArguments();
		String dicId = bundle.getString("dicId");

		// 対象辞書の情報を取得
		DictionaryContext.WelvolioDictionary dict = DictionaryContext
				.getInstance().getDictionaryMap().get(dicId);

		// 辞書に対応する検索画面Activityを実行
		Class<?> fwd = null;
		try {
			fwd = Class.forName(getResources().getString(R.string.package_search) + "." + dict.getClassName());
		} catch (ClassNotFoundException e) {
			Log.e("SearchResultActivity", e.getMessage());
		}

		Bundle nextBundle = new Bundle();
		nextBundle.putString("dicId", dicId);
		if (sendText) {
			nextBundle.putString("search_word", bundle.getString("search_word"));
		}
		super.forwardContent(Util.getInstantiateFragment(getActivity(), fwd.getName(), nextBundle), TabType.searchTab);
	}

	/**
	 * Each row renders the entry's midashi HTML in a WebView.
	 */
	private class SearchResultAdapter extends ArrayAdapter<DictionarySearchResultItem> {

		private final LayoutInflater mInflater;

		public SearchResultAdapter(Context context) {
			super(context, 0);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// When the parent is not a WebViewListView, the stack trace is printed and list stays
			// null, which is then passed to setOnTouchListener.
			WebViewListView list = null;
			try{
				list = (WebViewListView) parent;
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			
			ViewHolder holder;

			// Rows are recycled through a ViewHolder, so the WebView settings are applied only
			// when a row view is first inflated.
			if (convertView == null) {
				// リストアイテム作成
				convertView = mInflater.inflate(R.layout.search_result_list_item, null);

				// ViewHolder作成
				holder = new ViewHolder();
				holder.midashiView = (WebView) convertView.findViewById(R.id.search_result_list_item_text);
				
				//リストの領域ではタッチイベントをリストに渡す
				holder.midashiView.setOnTouchListener(list); 
				
				// WebView設定
				final WebSettings settings = holder.midashiView.getSettings();
				
				// Text is scaled to 75 percent.
				settings.setTextZoom(75);
				
				// The font size resource must hold a plain integer, or parseInt throws.
				settings.setDefaultFontSize( Integer.parseInt( SearchResultActivity.this.getResources().getString(R.string.webview_font_size_listview)));

				//SSL化　http -> httpsに対応
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
				}

				// ViewHolderセット
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// リストアイテムを取得
			DictionarySearchResultItem item = getItem(position);

			if (item != null) {
				String item_text_dirty = item.getMidashi();
				String item_text_clean = item_text_dirty.trim();
				String item_text_clean2 = item_text_clean.replaceAll("^<b></b>　", "");
				// http -> https
				String item_text_clean3 = item_text_clean2.replaceAll("http://", "https://");
				loadHTMLDirectly(holder.midashiView, item_text_clean3);
			}

			// レイアウトに値をセット
			holder.midashiView.setTag(position);

			return convertView;
		}

		private class ViewHolder {
			public WebView midashiView;
		}
	}
}
