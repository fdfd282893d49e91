/*
 * Lists the results of either a word search or a monthly kigo search by month and kana. onResume
 * picks the mode from whether search_month is present and, only when search_id changes, clears the
 * screen and requests the first page. requestSearchWord adds the trial flag and the stored
 * remaining count and date, then sends the request through AsyncRequestTask. handleAPIResponse
 * stores the new counters, warns free users, then appends items and updates counts and footer, or
 * forwards to the detail fragment when a detail comes back. The footer button loads the next page,
 * and tapping a row opens that row's detail.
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
import jp.co.welvolio.android.XyAccountManager;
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
import jp.co.welvolio.android.util.Util;

@GaScreen(name = "ホトトギス新歳時記（月別季語）検索結果一覧")
public class HototogisuSearchResultActivity extends BaseTabChildFragment {

	private String mDicId        = null;
	private String mSearchWord   = null;
	private String mSearchMonth  = null;
	private String mSearchKana   = null;
	private String mConditionSearch = null;
	/**
	 * Starts at 0, and bundle.getLong returns 0 when search_id is absent, so a fragment opened
	 * without one never sends a request.
	 */
	private long   mSearchId     = 0l;
	/**
	 * Page number last reported by the server; reset to 0 for each new search.
	 */
	private int    mPageNo       = 0;

	// 検索モード
	private HototogisuMode mHototogisuMode = HototogisuMode.None;

	/**
	 * Inflated once and kept, so coming back to this fragment reuses the list, adapter and loaded
	 * rows instead of rebuilding them.
	 */
	private View view;
	private SearchResultAdapter mResultListAdapter;
	/**
	 * Created lazily by getFooter; the same instance is added to the list and later shown or
	 * hidden.
	 */
	private View    listFooter = null;
	private Button backToDictionaryTopButton;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup parent,
							 Bundle savedInstanceState) {
		if (this.view == null) {
			view = inflator.inflate(R.layout.hototogisu_search_result,
					parent, false);

			mResultListAdapter = new SearchResultAdapter(getContext());
			ListView resultList = (ListView) view
					.findViewById(R.id.search_result_list);
			// The footer is added before setAdapter, which older ListView versions require.
			resultList.addFooterView(getFooter());

			// first loading...
			getFooter().setVisibility(View.GONE);

			resultList.setAdapter(mResultListAdapter);

			TextView notice = (TextView)view
					.findViewById(R.id.search_result_nothing_notice);
			notice.setVisibility(View.GONE);

			backToDictionaryTopButton = (Button)view
					.findViewById(R.id.search_result_nothing_back_to_top_button);
			backToDictionaryTopButton
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 検索フォームへの遷移
							backToDictionaryTop(true);
						}
					});
			backToDictionaryTopButton.setVisibility(View.GONE);



			resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// 選択したアイテムに遷移(詳細)
					DictionarySearchResultItem info = mResultListAdapter
							.getItem(position);
					callSearchResultDetailActivity(info.getDictId(),
							info.getHotoId(), info.getKigoId());
				}
			});

			this.view = view;
		}
		return this.view;
	}





	@Override
	public void onResume() {
		super.onResume();

		// from Args
		Bundle bundle = getArguments();

		// Arguments are read on every resume, and the mode is set from search_month even when
		// search_id is unchanged and nothing reloads.
		String dicId = bundle.getString("dicId");
		String searchWord = bundle.getString("search_word");
		String matchingPattern = bundle.getString("matching_pattern");
		String searchMonth = bundle.getString("search_month");
		String searchKana = bundle.getString("search_kana");
		long   searchId   = bundle.getLong("search_id");

		// どの検索モードかを取得
		if(searchMonth == null){
			mHototogisuMode = HototogisuMode.Hototogisu;
		}else{
			mHototogisuMode = HototogisuMode.TukibetuKigo;
		}


		// A new search_id marks a new search: all conditions are copied, and the title, counts,
		// page number and list are reset before the request; the same id keeps what is loaded.
		if (this.mSearchId != searchId) {
			this.mSearchId = searchId;
			this.mDicId = dicId;
			this.mSearchWord = searchWord;
			this.mConditionSearch = matchingPattern;
			this.mSearchMonth = searchMonth;
			this.mSearchKana = searchKana;

			TextView title = (TextView)getView().findViewById(R.id.search_result_title);
			title.setText("");

			TextView subTitle = (TextView)getView().findViewById(R.id.search_result_sub_title);
			subTitle.setVisibility(View.GONE);

			// フッターを閉じておく
			getFooter().setVisibility(View.GONE);

			mPageNo = 0;
			mResultListAdapter.clear();

			TextView wordNum = (TextView)getView().findViewById(R.id.search_result_word_num);
			wordNum.setText("");

			//　ヒット件数を非表示
			LinearLayout wordWrapper = (LinearLayout)getView().findViewById(R.id.search_result_word_wrapper2);
			// INVISIBLE rather than GONE keeps the hit-count row's space in the layout while it is
			// hidden.
			wordWrapper.setVisibility(View.INVISIBLE);

			//　表示件数
			TextView paging = (TextView)getView().findViewById(R.id.search_result_paging);
			paging.setText("");
			TextView wordUnit2 = (TextView)getView().findViewById(R.id.search_result_word_unit2);
			wordUnit2.setText("");

			requestSearchWord();
		}
	}

	private void requestSearchWord() {
		requestSearchWord(0);
	}

	/**
	 * pageNo 0 sends no pageno parameter; any positive value is sent as text, so page 2 goes as
	 * "2".
	 */
	private void requestSearchWord(int pageNo) {
		APIRequest request = new APIRequest();
		Map<String, String> params = new Hashtable<String, String>();
		request.setParams(params);


		// リクエストURLと送信パラメータ設定を分ける
		switch(mHototogisuMode){
			case Hototogisu: {
				// ホトトギスの場合
				request.setUrl(getString(R.string.smtapp_top_url) + getString(R.string.smtapp_search_hototogisu_list));
				params.put("key", mSearchWord); // 検索ワード
				params.put("search", mConditionSearch); // 検索方法
				break;
			}
			case TukibetuKigo: {
				//月別季語の場合
				request.setUrl(getString(R.string.smtapp_top_url) + getString(R.string.smtapp_search_kigo_list));
				params.put("month", mSearchMonth);
				params.put("kana", mSearchKana);
				break;
			}
			// With mode None setUrl is never called and only the shared parameters are added.
			default:{
				// 通常ありえない
				break;
			}
		}

		// まずは無料かどうかで見分ける
		if (XyAccountManager.isFree()) {
			// 無料ユーザ
			params.put("trial", String.valueOf(true));
		} else {
			params.put("trial", String.valueOf(false));
		}

		// SharedPreference から記録された回数を取得する
		PreferenceAccesser prefAccersser = new PreferenceAccesser(getActivity().getApplicationContext());
		String searchDate = prefAccersser.getString("search_time", null);
		String remainNum = prefAccersser.getString("remain_num", null);
		// Hashtable throws NullPointerException on null values, so missing preferences are sent as
		// empty strings.
		if (searchDate == null) {
			searchDate = "";
		}

		if (remainNum == null) {
			remainNum = "";
		}
		// These are the remain_num and search_time values stored by handleAPIResponse from an
		// earlier reply.
		params.put("remainNum", remainNum);
		params.put("searchDate", searchDate);

		if (pageNo > 0) {
			params.put("pageno", String.valueOf(pageNo));
		}

		// The task is given this fragment, which overrides handleAPIResponse for the reply.
		AsyncRequestTask task = new AsyncRequestTask(this, getMainActivity());
		task.execute(request);
	}

	@Override
	public void handleAPIResponse(APIResponse response) {

		// 残り回数を表示する
		String strRemainingNum = response.getRemainNum();

		if (XyAccountManager.isFree() && strRemainingNum != null) {
			// Free users see how many searches are left out of 3; a remainNum of "1" gives 3 - 1 =
			// 2 in the message. The value must parse as an int.
			int remaining = 3 - Integer.parseInt(strRemainingNum);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getMainActivity());
			alertDialogBuilder.setMessage(getActivity().getApplicationContext().getString(R.string.search_result_message, String.valueOf(remaining)));

			//ＯＫボタン
			alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			AlertDialog dialog = alertDialogBuilder.create();
			dialog.show();
		}

		// SharedPreference に残り回数・検索日を登録する
		PreferenceAccesser prefAccersser = new PreferenceAccesser(getActivity().getApplicationContext());
		// Both values are stored only when remainNum is present, and go back to the server on the
		// next request.
		if (strRemainingNum != null) {
			prefAccersser.register("remain_num", strRemainingNum);
			prefAccersser.register("search_time", response.getSearchTime());
		}


		// 結果種別が1か、一覧が空の場合のみ表示を更新する
		if (response.getResultType() == 1 || mResultListAdapter.getCount() <= 0) {

			// 返ってきたリスト配列
			List<ResponseItem> responseItemList = null;
			// Replies of another result type are ignored once items are loaded. An empty item list
			// leaves responseItemList null, which selects the no-hit branch.
			if (response != null && response.getResponseItemList().size() > 0) {
				responseItemList = response.getResponseItemList();
			}

			// 検索タイトルの設定
			TextView title = (TextView) getView().findViewById(R.id.search_result_title);
			// mDicId must name a dictionary in the map; its name becomes the title.
			DictionaryContext.WelvolioDictionary welvolioDict = DictionaryContext.getInstance()
					.getDictionaryMap().get(mDicId);
			title.setText(welvolioDict.getName());

			TextView subTitle = (TextView) getView().findViewById(R.id.search_result_sub_title);
			// The subtitle is the mode title followed by the condition text between the
			// hototogisu_kagikakko_s and hototogisu_kagikakko_e strings.
			String htmlSubTitle = getSubTitle() + getString(R.string.hototogisu_kagikakko_s)
					+ getSearchConditionForView() + getString(R.string.hototogisu_kagikakko_e);
			subTitle.setText(htmlSubTitle);
			subTitle.setVisibility(View.VISIBLE);

			// ヒット件数を表示
			LinearLayout wordWrapper = (LinearLayout) getView().findViewById(R.id.search_result_word_wrapper2);
			wordWrapper.setVisibility(View.VISIBLE);

			TextView wordNum = (TextView) getView().findViewById(R.id.search_result_word_num);
			// On zero hits the list is hidden and the notice and back-to-top button are shown.
			if (responseItemList == null) {
				// 検索にヒットせず
				wordNum.setText("0");

				// 一覧を表示しない
				ListView resultList = (ListView) getView().findViewById(R.id.search_result_list);
				resultList.setVisibility(View.GONE);

				TextView notice = (TextView) getView().findViewById(R.id.search_result_nothing_notice);
				notice.setVisibility(View.VISIBLE);
				backToDictionaryTopButton.setVisibility(View.VISIBLE);
			} else {
				int responseType = response.getResponseType();
				// List replies append a page of items, and detail replies forward to the detail
				// screen. Any other type only gets the header updated above.
				if (responseType == HTTPRequestParser.RESPONSE_TYPE_SEARCH_WORD_LIST
						|| responseType == HTTPRequestParser.RESPONSE_TYPE_SEARCH_KIGO_LIST) {
					// 件数を設置
					int total = response.getTotal();
					wordNum.setText(String.valueOf(total));

					// ページ数を保持
					mPageNo = response.getPageNo();

					// ●項目
					//サーバから返却された成功したページから遡って数えるようにする
					TextView paging = (TextView)getView().findViewById(R.id.search_result_paging);
					int size = responseItemList.size();

					// 20件を超えて取れたらページ数から算出し、それ以外は取得件数から算出する
					int numb = (20 < size) ? mPageNo * 20 :
							(mPageNo -1) * 20 + size;
					String pageSub = "1" + getString(R.string.tilde) + numb + getString(R.string.piece);

					// "/"を追加
					pageSub += getString(R.string.slash);
					paging.setText(pageSub);

					//　"件中"
					TextView wordUnit2 = (TextView)getView().findViewById(R.id.search_result_word_unit2);
					wordUnit2.setText(getString(R.string.in));

					for (ResponseItem resItem : responseItemList) {
						// リスト配列生成
						DictionarySearchResultItem item = (DictionarySearchResultItem) resItem;
						// The cast expects list replies to carry DictionarySearchResultItem
						// objects, which are appended after the rows already loaded.
						mResultListAdapter.add(item);
					}

					// フッターを閉じる
					if (mResultListAdapter.getCount() < total) {
						// まだ取得できる分はある
						getFooter().setVisibility(View.VISIBLE);
					} else {
						// With 47 in total, 40 loaded keeps the footer visible and 47 loaded hides
						// it here.
						getFooter().setVisibility(View.GONE);
					}
					mPageNo = response.getPageNo();

					// ListViewの高さ再計算
					ListView list = (ListView) getView().findViewById(R.id.search_result_list);
					// ListView.getCount includes the footer view, so elmcnt is the item count plus
					// one.
					int elmcnt = list.getCount();
					Log.d("ListDebug", "elmcnt:" + Integer.toString(elmcnt));

					// 高さを再計算する要素数の上限
					final int LIST_HEAD_MAX = 21;
					final int LIST_HEIGHT_PX = 56;

					// The height is fixed only for up to 21 entries, sized by Util.getListHeightPx
					// for elmcnt + 1 rows of 56; longer lists keep their current height.
					if( LIST_HEAD_MAX >= elmcnt ) {
						ViewGroup.LayoutParams layoutParams = list.getLayoutParams();
						layoutParams.height = Util.getListHeightPx( elmcnt + 1, LIST_HEIGHT_PX );
						list.setLayoutParams(layoutParams);
					}
				} else if (responseType == HTTPRequestParser.RESPONSE_TYPE_SEARCH_WORD_DETAIL
						|| responseType == HTTPRequestParser.RESPONSE_TYPE_SEARCH_HOTOTOGISU_DETAIL) {
					// Only the first item of a detail reply is used, and the history entry is
					// removed before forwarding.
					if (responseItemList.size() > 0) {
						DictionarySearchDetialResultItem item = (DictionarySearchDetialResultItem) responseItemList
								.get(0);

						// backした場合にFragmentを２つ戻すための処理
						// ここで、履歴スタックを一つ消す
						// つまり直前の履歴は取り消し
						((BaseTabFragment) getParentFragment()).removeLastHistory();

						callSearchResultDetailActivity(item.getDictId(),
								item.getHotoId(), item.getKigoId());
					}
				}
			}
		}
	}


	/**
	 * Passes the current subtitle and condition text with the ids, and the current time as
	 * search_id, so each call carries a new id.
	 */
	private void callSearchResultDetailActivity(String dicId, String hotoId, String kigoId) {
		Bundle bundle = new Bundle();

		// 検索条件
		bundle.putString("title", getSubTitle());
		bundle.putString("search_cond", getSearchConditionForView());

		bundle.putString("dicId", dicId);
		bundle.putString("hoto_id", hotoId);
		bundle.putString("kigo_id", kigoId);
		bundle.putLong("search_id", new Date().getTime());

		// 次画面へ
		forwardContent(Util.getInstantiateFragment(
				getActivity(),
				HototogisuSearchResultDetailActivity.class.getName(),
				bundle));
	}

	// 続きのデータを検索リクエスト
	private View getFooter() {
		// Created once; the button's listener reads mPageNo when tapped, not when the footer is
		// built.
		if (listFooter == null) {
			listFooter = getActivity().getLayoutInflater().inflate(
					R.layout.search_result_list_footer, null);

			Button b = (Button) listFooter
					.findViewById(R.id.result_list_footer_button);
			b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// サーバーに接続して次のデータを取得する
					// mPageNo takes the page number only when that page arrives, so a failed
					// request is asked again.
					requestSearchWord(mPageNo + 1);
				}
			});
		}
		return listFooter;
	}

	/**
	 * Resource id 0 is passed because getView inflates its own row layout.
	 */
	private class SearchResultAdapter extends ArrayAdapter<DictionarySearchResultItem> {
		private final LayoutInflater mInflater;

		public SearchResultAdapter(Context context) {
			super(context, 0);
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		private class ViewHolder {
			// 見出し語
			public WebView midashiView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// テキスト選択と、ListViewのスクロールを両立するためのラッパークラス
			WebViewListView lv = null;
			try {
				// If the parent is not a WebViewListView, the ClassCastException is caught and lv
				// stays null, so rows get no touch listener.
				lv = (WebViewListView)parent;
			} catch(Exception e) {
				e.printStackTrace();
			}

			ViewHolder holder;

			// WebView settings and the touch listener are applied only when a row is first
			// inflated; recycled rows keep them.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.search_result_list_item, null);
				holder = new ViewHolder();
				holder.midashiView = (WebView)convertView.findViewById(R.id.search_result_list_item_text);

				// テキスト選択と、ListViewのスクロールを両立するためのラッパークラスをセット
				holder.midashiView.setOnTouchListener(lv);

				// レイアウトを変更
				WebSettings settings = holder.midashiView.getSettings();
				// 文字の縮小率を75%にする
				settings.setTextZoom(75);
				// 指定フォントにセット
				int size = Integer.parseInt(getResources().getString(R.string.webview_font_size_listview));
				settings.setDefaultFontSize(size);

				// APIが21以上の場合、セキュリティレベルを緩める(httpもhttpsも表示)
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			// A null item leaves a recycled WebView showing its previous HTML.
			DictionarySearchResultItem item = getItem(position);
			if (item != null) {
				loadHTMLDirectly(holder.midashiView, item.getMidashi());
			}
			// The WebView is tagged with its row position; the holder sits on convertView's own
			// tag, so the two tags do not clash.
			holder.midashiView.setTag(position);

			return convertView;
		}
	}

	/**
	 * Builds the condition text for the subtitle and the detail screen; it stays empty unless both
	 * values of the current mode are non-empty.
	 */
	private String getSearchConditionForView() {
		String condition = "";
		// 無条件表記設定
		if( mHototogisuMode.equals(HototogisuMode.TukibetuKigo) ) {
			// 月別季語の一覧
			if( mSearchMonth != null && mSearchMonth.length() > 0 ) {
				if( mSearchKana != null && mSearchKana.length() > 0 ) {
					// mSearchMonth must parse to a number from 1 to the array length; month "4"
					// picks months[3], followed by the month and hyphen strings and the kana.
					String months[] = getResources().getStringArray(R.array.japanese_month_list);
					condition = months[Integer.valueOf(mSearchMonth) - 1] + getResources().getString(R.string.month)
							+ getResources().getString(R.string.hyphen) + mSearchKana;
				}
			}
		}else{
			// 検索
			if( mConditionSearch != null && mConditionSearch.length() > 0 ) {
				if( mSearchWord != null && mSearchWord.length() > 0 ) {

					// 検索語
					int searchConditionIdList[] =
							getResources().getIntArray(R.array.hototogisu_sinsaijiki_search_condition_id_list);

					// mConditionSearch is parsed as an int and looked up in the id array. The name
					// at the same index, minus the search-button label, is followed by " - " and
					// the word. If no id matches, the text stays empty.
					for(int i = 0; i < searchConditionIdList.length; i++) {
						if(Integer.valueOf(mConditionSearch) == searchConditionIdList[i]) {
							// 一致する検索条件が見つかったら取得（検索ボタンの表記は削除）
							String searchConditions[] =
									getResources().getStringArray(R.array.hototogisu_sinsaijiki_search_condition_name_list);
							condition = searchConditions[i].replaceAll(getResources().getString(R.string.search_kanji_search_button), "") +
									" - " + mSearchWord;
							break;
						}
					}
				}
			}
		}
		return condition;
	}

	private String getSubTitle() {
		// Any mode other than TukibetuKigo, None included, gets the word-list title.
		return mHototogisuMode == HototogisuMode.TukibetuKigo ? getResources().getString(R.string.monthly_kigo_list_title) :
				getResources().getString(R.string.hototogisu_word_list_title);
	}

	// 辞書トップに戻る
	private void backToDictionaryTop(boolean fromSearchResult) {
		// Reads dicId from the arguments rather than mDicId. It loads the dictionary's fragment
		// class by name from the package_search prefix and getClassName(), and a
		// ClassNotFoundException is logged.
		String dicId = getArguments().getString("dicId");

		DictionaryContext.WelvolioDictionary welvolioDict = DictionaryContext.getInstance().
				getDictionaryMap().get(dicId);

		// 辞書のFragment生成(辞書毎にFragmentを持つようにする)
		Class<?> clazz = null;
		try {
			clazz = Class.forName(getResources().getString(R.string.package_search) + "." + welvolioDict.getClassName());
		} catch(ClassNotFoundException e) {
			Log.e("HototogisuSearchResultA", e.getMessage());
		}

		// 引数
		Bundle bundle = new Bundle();
		bundle.putString("dicId", dicId);

		// With fromSearchResult set, the original search_word argument is passed on to the
		// dictionary fragment.
		if(fromSearchResult) {
			bundle.putString("search_word", getArguments().getString("search_word"));
		}

		// The dictionary fragment opens on the search tab.
		forwardContent(Util.getInstantiateFragment(getActivity(), clazz.getName(), bundle), TabType.searchTab);
	}

}
