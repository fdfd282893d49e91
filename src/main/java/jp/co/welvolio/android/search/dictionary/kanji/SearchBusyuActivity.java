/*
 * Shows a list of kanji radicals that can be ordered by reading or by stroke count, and opens a
 * result screen for the radical the user taps. Each list is read once from a Shift_JIS CSV asset
 * by getData, given group header rows by addHeader, and kept in its own field. The two tab buttons
 * swap which list fills the one shared adapter, and they trade scroll positions between the tabs.
 * The reading list is loaded in onResume, and the stroke list is loaded on the first tap of the
 * stroke tab. The headline button opens a dialog that scrolls the list to a chosen group header.
 */
package jp.co.welvolio.android.search.dictionary.kanji;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.annotation.GaScreen;
import jp.co.welvolio.android.search.WebViewListView;
import jp.co.welvolio.android.util.Util;

/**
 * 部首選択画面
 *
 */
@GaScreen(name="漢字辞典(部首選択)")
public class SearchBusyuActivity extends BaseTabChildFragment {
	/**
	 * Inflated once and then reused, so later onCreateView calls return the same tree with its
	 * adapter, listeners and list contents intact.
	 */
	private View view;
	public static final int SELECT_YOMI = 0;
	public static final int SELECT_KAKUSU = 1;
	/**
	 * Active tab: each tab listener returns early when its own tab is already active, and the
	 * headline dialog picks its choices from this value.
	 */
	int currentSelected = SELECT_YOMI;
	ImageButton mButtonYomi;
	ImageButton mButtonKakusu;
	TextView mTvYomi;
	TextView mTvKakusu;
	Button mButtonHeadline;

	private BusyuAdapter mResultListAdapter;
	/**
	 * Built only on first use; mCurrentList is compared by reference with these two lists to tell
	 * which one the adapter currently holds.
	 */
	ArrayList<BusyuItem> mYomiList = null;
	ArrayList<BusyuItem> mKakusuList = null;
	ArrayList<BusyuItem> mCurrentList = null;

	/**
	 * Scroll position of the tab that was last left. Since there are two tabs, each switch first
	 * restores this pair and then stores the position being left. Both start at 0.
	 */
	private int mBeforeTopPosition = 0;
	private int mBeforeTopPositionY = 0;

	private String[] mYomiShortcutList = null;
	private ArrayList<String> mKakusuShortcutList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Guard makes the setup below run only once per fragment instance, even when onCreateView
		// is called again.
		if (view == null) {
			view = inflater.inflate(R.layout.search_busyu, container, false);

			mButtonYomi = (ImageButton) view.findViewById(R.id.button_yomi);
			mButtonKakusu = (ImageButton) view.findViewById(R.id.button_kakusu);
			mTvYomi = (TextView) view.findViewById(R.id.label_yomi);
			mTvKakusu = (TextView) view.findViewById(R.id.label_kakusu);
			mButtonHeadline = (Button) view.findViewById(R.id.button_headline);

			mResultListAdapter = new BusyuAdapter(getContext());

			ListView list = (ListView) view.findViewById(R.id.search_result_list);
			list.setAdapter(mResultListAdapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					BusyuItem item = mResultListAdapter.getItem(position);

					// 見出しは処理しない
					if (item.isHeader()) {
						return;
					}

					// The result screen gets the radical's key and word. search_id is the current
					// time in milliseconds.
					Bundle bundle = new Bundle();
					bundle.putInt("search_type", 6);
					bundle.putString("search_key", item.getKey());
					bundle.putString("search_busyu", item.getWord());
					bundle.putLong("search_id", new Date().getTime());
					Fragment f = Util.getInstantiateFragment(getActivity(), SearchResultListActivity.class.getName(), bundle);
					forwardContent(f);
				}
			});

			// 初期表示はよみ検索
			mTvYomi.setBackgroundColor(Util.getColor(getResources(), R.color.kanji_bushu_tab_selected_bg, getContext()));
			mTvYomi.setTextColor(Util.getColor(getResources(), R.color.kanji_bushu_tab_selected_text, getContext()));
			// Only the reading label is coloured here. The stroke label keeps its layout colours
			// until a tab switch recolours both labels.
			registOnClickListenerYomi();
			registOnClickListenerKakusu();

			// ショートカットボタン設定
			setShortcutButton();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// フォーカスセット(フォーカス外れるとシャドー表示されるため)
		TextView titleTv = (TextView) getView().findViewById(R.id.textViewTitle);
		if(!titleTv.requestFocus()) {
			titleTv.requestFocusFromTouch();
		}
		// Runs only on the first resume, because the list and the adapter rows are kept
		// afterwards. The empty suffix makes each reading header just the group character.
		if (mYomiList == null) {
			mYomiList = new ArrayList<BusyuItem>();
			getData(mYomiList, getText(R.string.search_busyu_csv_yomi).toString(), false);
			addHeader(mYomiList, "", false);
			for (BusyuItem item : mYomiList) {
				mResultListAdapter.add(item);
			}
			mCurrentList = mYomiList;
		}
	}

	/**
	 * よみボタン押下時イベント登録
	 */
	private void registOnClickListenerYomi(){
		mButtonYomi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (currentSelected == SELECT_YOMI) {
					return;
				}

				// Reads the first visible row, so at least one row must be on screen when a tab is
				// tapped. y is that row's pixel offset, kept so the exact scroll position can be
				// restored later.
				ListView lv = (ListView) getView().findViewById(R.id.search_result_list);

				// 表示位置を保持
				int position = lv.getFirstVisiblePosition();

				// リストの1行目の表示幅
				int y = lv.getChildAt(0).getTop();

				// After the early return above, this normally holds, so the adapter contents are
				// replaced and both labels are recoloured.
				if(mYomiList != mCurrentList) {
					currentSelected = SELECT_YOMI;
					mResultListAdapter.clear();
		        	// Populate list with our static array of titles.
		        	for (BusyuItem item : mYomiList) {
		        		mResultListAdapter.add(item);
		        	}
		        	mCurrentList = mYomiList;
		        	mTvYomi.setBackgroundColor(Util.getColor(getResources(), R.color.kanji_bushu_tab_selected_bg, getContext()));
		    		mTvYomi.setTextColor(Util.getColor(getResources(), R.color.kanji_bushu_tab_selected_text, getContext()));
		    		mTvKakusu.setBackgroundColor(Util.getColor(getResources(), R.color.kanji_bushu_tab_unselect_bg, getContext()));
		    		mTvKakusu.setTextColor(Util.getColor(getResources(), R.color.kanji_bushu_tab_unselect_text, getContext()));
				}

				// 表示位置を戻す
				lv.setSelectionFromTop(mBeforeTopPosition, mBeforeTopPositionY);

				// 位置を保持
				mBeforeTopPosition = position;
				mBeforeTopPositionY = y;
			}
		});
	}

	/**
	 * 画数ボタン押下時イベント登録
	 */
	private void registOnClickListenerKakusu(){
		mButtonKakusu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (currentSelected == SELECT_KAKUSU) {
					return;
				}

				ListView lv = (ListView) getView().findViewById(R.id.search_result_list);

				// 表示位置を保持
				int position = lv.getFirstVisiblePosition();

				// リストの1行目の表示幅
				int y = lv.getChildAt(0).getTop();

				if(mKakusuList != mCurrentList) {
					currentSelected = SELECT_KAKUSU;

					// The stroke headers get the header suffix string appended, so a header reads
					// as the count followed by that suffix.
					if (mKakusuList == null) {
						mKakusuList = new ArrayList<BusyuItem>();
						getData(mKakusuList, getText(R.string.search_busyu_csv_kakusu).toString(), true);
						addHeader(mKakusuList, getText(R.string.search_busyu_header_kakusu).toString(), true);
					}

					mResultListAdapter.clear();
		        	// Populate list with our static array of titles.
		        	for (BusyuItem item : mKakusuList) {
		        		mResultListAdapter.add(item);
		        	}
		        	mCurrentList = mKakusuList;
		        	mTvKakusu.setBackgroundColor(Util.getColor(getResources(), R.color.kanji_bushu_tab_selected_bg, getContext()));
		    		mTvKakusu.setTextColor(Util.getColor(getResources(), R.color.kanji_bushu_tab_selected_text, getContext()));
		    		mTvYomi.setBackgroundColor(Util.getColor(getResources(), R.color.kanji_bushu_tab_unselect_bg, getContext()));
		    		mTvYomi.setTextColor(Util.getColor(getResources(), R.color.kanji_bushu_tab_unselect_text, getContext()));
				}

				// 表示位置を戻す
				lv.setSelectionFromTop(mBeforeTopPosition, mBeforeTopPositionY);

				// 位置を保持
				mBeforeTopPosition = position;
				mBeforeTopPositionY = y;
			}
		});
	}

	/**
	 * CSVファイルを読み込む
	 * @param list
	 * @param csvFileName
	 */
	private void getData(ArrayList<BusyuItem> list, String csvFileName, boolean isKakusu) {
		try (InputStream is = getActivity()
					.getAssets()
					.open(csvFileName);
	        BufferedReader br = new BufferedReader(new InputStreamReader(is , "Shift_JIS"))) {
	        String str;
	        // 1行目はヘッダなので2行目から取得
	        br.readLine();
	        int count = 0;
	        while((str =  br.readLine()) != null) {
	        	// StringTokenizer drops empty fields, so an empty column shifts later values into
	        	// earlier cases. count restarts at 0 for each line.
	        	StringTokenizer st = new StringTokenizer(str, ",");
	        	BusyuItem item = new BusyuItem();
	        	while (st.hasMoreTokens()) {
	        		// Reading CSV columns are word, key and display; stroke CSV columns are word,
	        		// count, key and display. An item is added only when its last used column is
	        		// reached, so shorter lines are dropped, and extra columns are read and
	        		// ignored.
	        		switch (count++) {
					case 0:
						// 剣
						item.setWord(st.nextToken());
						break;
					case 1:
						// 画数、または xxx<yomi>よみ</yomi> の<yomi>タグ内を取り出す
						if (isKakusu) {
							// A non-numeric count makes Integer.valueOf throw
							// NumberFormatException, which the handlers below do not catch.
							item.setKakusu(Integer.valueOf(st.nextToken()));
						} else {
							// Keeps the text between "<yomi>" and the next "</yomi>", so
							// "ab<yomi>cd</yomi>" gives "cd". A field without "<yomi>" makes the
							// [1] index throw.
							item.setKey(st.nextToken().split("<yomi>")[1].split("</yomi>")[0]);
						}
						break;
					case 2:
						// xxx<yomi>よみ</yomi> の<yomi>タグ内を取り出す
						String key_string = st.nextToken();
						if (isKakusu) {
							item.setKey(key_string.split("<yomi>")[1].split("</yomi>")[0]);
						} else {
							item.setDisp(key_string);
							// Tokens are never empty, so substring(0, 1) always has a character to
							// map through parseHeader.
							item.setHeader(parseHeader(key_string.substring(0, 1)));
							list.add(item);
						}
						break;
					case 3:
						String disp = st.nextToken();
						if (isKakusu) {
							item.setDisp(disp);
							list.add(item);
						}
						break;
					default:
						st.nextToken();
						break;
					}
	        	}
	        	count = 0;
	        }
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * リスト一覧に、出力すべき見出しを追加
	 * @param list
	 * @param headerName
	 * @param isKakusu
	 */
	private void addHeader(ArrayList<BusyuItem> list, String headerName, boolean isKakusu) {
    	// Inserts a header row before the first item and before each item whose group differs from
    	// the previous item. Trace for items A and B in different groups: i=0 inserts Ha, giving
    	// Ha,A,B. i=1 skips A because Ha precedes it. i=2 inserts Hb, giving Ha,A,Hb,B. The loop
    	// then ends at 3<3.
    	int listSize = list.size();
    	String currentHeader = null;
    	for (int i = 0; i < listSize; i++) {
    		// The size is refreshed before this round's insert, so the bound lags one insert
    		// behind. The index just after a new header is always skipped, so that index is the
    		// only one the lag can cut off.
    		listSize = list.size();
    		BusyuItem item = list.get(i);

    		if (i != 0) {
    			BusyuItem prevItem = list.get(i-1);

    			// 前の行が見出し行の場合は処理しない
    			if (prevItem.isHeader()) {
    				continue;
    			} else {
        			// 見出し行見出しが変わらない場合は処理しない
    				if (isKakusu) {
    					if (prevItem.getKakusu() == item.getKakusu()){
    						continue;
    					}
    				} else {
    					if (prevItem.getHeader().equals(item.getHeader())) {
    						continue;
    					}
    				}
    			}
    		}

    		// A stroke header is the count plus headerName. A reading header is the first
    		// character of the item's mapped header plus headerName.
    		if (isKakusu) {
    			currentHeader = String.valueOf(item.getKakusu());
    		} else {
    			currentHeader = item.getHeader().substring(0, 1);
    		}
    		if (headerName != null) {
    			currentHeader += headerName;
    		}

    		// 出力済みの見出しと違う文字コードだった場合
			BusyuItem addItem = new BusyuItem();
    		addItem.setHeader(currentHeader);
    		addItem.setHeaderFlag(true);
    		// Inserting at i pushes the current item to i+1, where the previous-is-header check
    		// skips it.
    		list.add(i, addItem);
    	}
	}

	/**
	 * 変換リストの文字列を変換する。
	 * @param str 変換前文字列
	 * @return 変換後文字列
	 */
	private String parseHeader(String str) {

		// 変換先リスト
		String[] second_list	= getResources().getStringArray(R.array.busyu_conv_list1);
		// Three lookups in order, where the first match wins. A match at index i in list3 returns
		// list1[i], and a match in list4 or list5 returns list2[i]. With no match, str is returned
		// unchanged. The arrays pair up by index and are re-read on every call, once per CSV line.
		String[] third_list		= getResources().getStringArray(R.array.busyu_conv_list2);

		// 非ヘッダ文字リスト
		String[] conv_title		= getResources().getStringArray(R.array.busyu_conv_list3);

		// 1つ目の変換
		String[] title1			= getResources().getStringArray(R.array.busyu_conv_list4);

		// 2つ目の変換
		String[] title2			= getResources().getStringArray(R.array.busyu_conv_list5);

		/**
		 * 非ヘッダ文字に一致しているか判定。一致した場合は変換リストから一致する行に対応した文字を返す。
		 */
		for (int i = 0; i < conv_title.length; i++) {
			if (conv_title[i].equals(str)) {
				return second_list[i];
			}
		}

		/**
		 * タイトル1に一致しているか判定。一致した場合は変換リストから一致する行に対応した文字を返す。
		 */
		for (int i = 0; i < title1.length; i++) {
			if (title1[i].equals(str)) {
				return third_list[i];
			}
		}

		/**
		 * タイトル2に一致しているか判定。一致した場合は変換リストから一致する行に対応した文字を返す。
		 */
		for (int i = 0; i < title2.length; i++) {
			if (title2[i].equals(str)) {
				return third_list[i];
			}
		}

		return str;
	}

	/**
	 * ショートカットボタン設定
	 */
	private void setShortcutButton() {
		mYomiShortcutList = getResources().getStringArray(R.array.hiragana_line_list);
		// Stroke choices are the first busyu_kakusu_maximum_index entries of kakusu_list. An index
		// larger than that array throws while the list is built.
		String[] kakusuShortcutList = getResources().getStringArray(R.array.kakusu_list);
		mKakusuShortcutList = new ArrayList<String>();
		// ショートカット要素追加
		int kakusuMaxIndex = Integer.parseInt(getResources().getString(R.string.busyu_kakusu_maximum_index));
		for (int i = 0; i < kakusuMaxIndex; i++) {
			mKakusuShortcutList.add(kakusuShortcutList[i]);
		}

		mButtonHeadline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// よみのショートカット
				if (currentSelected == SELECT_YOMI) {
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item, mYomiShortcutList);
					new AlertDialog.Builder(getMainActivity())
				    .setTitle(R.string.yomi)
				    .setAdapter(adapter, new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				            String str = mYomiShortcutList[which];
				            // replaceAll treats the header resource string as a regular
				            // expression. What remains of the chosen label is compared with header
				            // row text.
				            scrollByShortcut(str.replaceAll(getResources().getString(R.string.search_busyu_header_yomi), ""));
				        }
				    })
				    .show();

				// かくすのショートカット
				} else if (currentSelected == SELECT_KAKUSU) {
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item, mKakusuShortcutList);
					new AlertDialog.Builder(getMainActivity())
				    .setTitle(R.string.kakusu_shortcut_title)
				    .setAdapter(adapter, new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				            // The label is compared as is, so the list scrolls only if the label
				            // exactly equals a stroke header, which is the count plus the suffix.
				            String str = mKakusuShortcutList.get(which);
				            scrollByShortcut(str);
				        }
				    })
				    .show();
				}
			}
		});
	}

	/**
	 * ショートカットによるスクロール処理
	 * @param shortCutStr 移動先の見出し文字列
	 */
	private void scrollByShortcut(String shortCutStr) {
        // Scans the adapter rows in order and selects the first row whose header equals the
        // target. With no match, the list stays where it is.
        ListView view = (ListView)getView().findViewById(R.id.search_result_list);
        int listSize = mResultListAdapter.getCount();
        for (int i = 0; i < listSize; i++) {
        	String header = mResultListAdapter.getItem(i).getHeader();
        	if (header != null && header.length() > 0) {
	        	if (header.equals(shortCutStr)) {
	            	view.setSelection(i);
	            	break;
	        	}
        	}
        }
	}

	/**
	 * Each row is a WebView showing HTML. Header rows get the heading colour, and radical rows get
	 * a white background. The rows come from whichever list the tab listeners last copied in.
	 */
	public class BusyuAdapter extends ArrayAdapter<BusyuItem> {

		private final LayoutInflater mInflater;

		public BusyuAdapter(Context context) {
			// Resource id 0 is passed because getView inflates its own row layout.
			super(context, 0);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WebViewListView listView;
			// If the parent is not a WebViewListView, the cast fails and the WebView gets a null
			// touch listener.
			try {
				listView = (WebViewListView) parent;
			} catch (Exception e) {
				e.printStackTrace();
				listView = null;
			}
			// 再利用できる行ビューがあれば使う
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.search_result_list_item, null);
				holder = new ViewHolder();
				holder.midashiView = (WebView) convertView.findViewById(R.id.search_result_list_item_text);
				holder.midashiView.setOnTouchListener(listView);
				//Webviewのデフォルトのテキストズーム値を変更
				WebSettings settings = holder.midashiView.getSettings();
				// These settings are applied only when a row is first inflated. Recycled rows keep
				// them.
				settings.setTextZoom(75);

				String fontSize = getResources().getString(R.string.webview_font_size_listview);
				settings.setDefaultFontSize(Integer.parseInt(fontSize));
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
				}

				convertView.setTag(holder);
			} else {
				// 既存の行ビューからViewHolderを取得
				holder = (ViewHolder) convertView.getTag();
			}

			BusyuItem item = getItem(position);
			if (item != null) {
				// 見出し行と通常行で表示内容を切り替える
				if (item.isHeader()) {
					String word = item.getHeader();
					holder.midashiView.setBackgroundColor(Util.getColor(getResources(), R.color.kanji_bushu_list_midashi, getContext()));
					loadHTMLDirectly(holder.midashiView, word);
				} else {
					// A radical row shows the word, the spacer string, and then the display text.
					String word = item.getWord() + getText(R.string.search_busyu_list_space).toString() + item.getDisp();
					holder.midashiView.setBackgroundColor(Util.getColor(getResources(), R.color.white, getContext()));
					loadHTMLDirectly(holder.midashiView, word);
				}
			}

			// The position tag is set on every bind, because recycled views move between
			// positions.
			holder.midashiView.setTag(position);

			return convertView;
		}

		/**
		 * Wrapper for row data.
		 */
		private class ViewHolder {
			public WebView midashiView;

			public ViewHolder(){
			}
		}
	}
}
