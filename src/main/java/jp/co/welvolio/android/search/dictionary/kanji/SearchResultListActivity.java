/*
 * Shows kanji dictionary search results as a list with five kanji per row, loading further pages
 * from the server on request. onCreateView inflates the layout once and, for a new search id,
 * resets the state and calls requestSearchWord, which sends the search type, key, trial flag and
 * the stored remaining count and date through AsyncRequestTask. handleAPIResponse does one of
 * three things: it shows the no-result notice; it splits the items into MyList rows kept in
 * mDataList while the adapter holds one blank placeholder per row; or, for a single result, it
 * opens the detail screen. SearchResultAdapter draws each row as five WebViews and turns a tap on
 * a cell into callSearchResultDetailActivity with that cell's word id.
 */
package jp.co.welvolio.android.search.dictionary.kanji;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.BaseTabFragment;
import jp.co.welvolio.android.MainActivity;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.annotation.GaScreen;
import jp.co.welvolio.android.api.APIRequest;
import jp.co.welvolio.android.api.APIResponse;
import jp.co.welvolio.android.api.AsyncRequestTask;
import jp.co.welvolio.android.api.DictionarySearchDetialResultItem;
import jp.co.welvolio.android.api.DictionarySearchResultItem;
import jp.co.welvolio.android.api.ResponseItem;
import jp.co.welvolio.android.search.dictionary.KanjiJitenActivity;
import jp.co.welvolio.android.types.TabType;
import jp.co.welvolio.android.util.PreferenceAccesser;
import jp.co.welvolio.android.util.Util;

@GaScreen(name = "検索結果一覧:漢字辞典")
public class SearchResultListActivity extends BaseTabChildFragment {

    /**
     * Cells per row. It matches the five WebView ids in SearchResultAdapter.itemList, so changing
     * it means changing the row layout and that array too.
     */
    private final int COLUMN_NUM = 5;
    private int mType;
    private String mKey = null;
    private SearchResultAdapter mResultListAdapter;
    private View view;
    private String mSearchCond = null;
    /**
     * Last page number the server reported. The footer button asks for this plus one.
     */
    private int mPageNo = 0;
    /**
     * Total hit count from the latest response. It is compared against the rows loaded to decide
     * whether the footer stays visible.
     */
    private int mTotal = 0;
    private Button backToDictionaryTopButton; // 検索結果なし時にSP辞典トップ表示するボタン

    /**
     * Static, so one bundle is shared by every instance of this class;
     * callSearchResultDetailActivity replaces it on each call.
     */
    private static Bundle mSearchResultDetailFragmentBundle;

    private long mSearchId;
    /**
     * One MyList per list row, indexed by adapter position. Rows from later pages are appended, so
     * this must stay in step with the adapter's placeholder count.
     */
    private List<MyList> mDataList = null;
    /**
     * Created lazily by getFooter so the same footer view is added to the list and later shown or
     * hidden.
     */
    private View listFooter = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in the field, so a second onCreateView on the same instance
        // returns it unchanged and skips the search-id check below.
        if (view == null) {
            view = inflater.inflate(R.layout.search_kanji_result_list, container, false);
            mResultListAdapter = new SearchResultAdapter(getContext());

            ListView listView = (ListView) view.findViewById(R.id.search_kanji_listview);
            // Added before setAdapter so the footer is part of the ListView from the start; it is
            // hidden until a response shows more hits remain.
            listView.addFooterView(getFooter());
            getFooter().setVisibility(View.GONE);
            listView.setAdapter(mResultListAdapter);

            // 検索結果なし時にSP辞典トップに戻るボタンを押したとき
            backToDictionaryTopButton = (Button)view.findViewById(R.id.search_result_nothing_back_to_top_button);
            backToDictionaryTopButton.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backToDictionaryTop(true);
                }
            }));
            backToDictionaryTopButton.setVisibility(View.GONE);

            // getArguments must carry search_type, search_key and search_id; getInt and getLong
            // give 0 for a missing key.
            Bundle args = getArguments();
            int type = args.getInt("search_type");
            String key = args.getString("search_key");
            long searchId = args.getLong("search_id");

            // A new search_id, or a new instance such as one recreated with the same arguments,
            // clears the list and sends the request; the same instance keeps what it loaded.
            if (mSearchId != searchId) {
                // mSearchId starts at 0, so a fresh instance given a search_id of 0 skips this
                // reset and sends no request.
                mSearchId = searchId;
                mType = type;
                mKey = key;
                mPageNo = 0;
                mTotal = 0;
                mSearchCond = null;
                mDataList = new ArrayList<MyList>();
                getFooter().setVisibility(View.GONE);

                mResultListAdapter.clear();
                // Setting the adapter again after clear makes the list redraw from an empty state.
                listView.setAdapter(mResultListAdapter);

                ((TextView)view.findViewById(R.id.search_condition)).setText("");
                ((TextView)view.findViewById(R.id.search_result_word_num)).setText("");
                ((TextView)view.findViewById(R.id.search_result_word_unit)).setVisibility(View.GONE);
                ((TextView)view.findViewById(R.id.search_result_paging)).setText("");
                ((TextView)view.findViewById(R.id.search_result_word_unit2)).setText("");

                // Page 0 means the first page; requestSearchWord leaves pageno out for it.
                requestSearchWord(0);
            }
        }
        return view;
    }

    /**
     * 検索要求
     */
    private void requestSearchWord(int pageno) {
        APIRequest request = new APIRequest();
        request.setUrl(getString(R.string.smtapp_top_url) + "smtapp_search_kanji_list.action");

        Map<String, String> params = new Hashtable<String, String>();
        params.put("type", String.valueOf(mType));
        params.put("key", mKey);
        // フリーユーザ処理用
        PreferenceAccesser prefAccesser = new PreferenceAccesser(getContext().getApplicationContext());
        // The free-user flag is sent as the trial parameter, as the string true or false.
        boolean useUp = prefAccesser.getBoolean("key_free_user_flag", false);
        if (useUp) { //フリーユーザの場合
            params.put("trial", String.valueOf(true));
        } else { //一般ユーザの場合
            params.put("trial", String.valueOf(false));
        }
        String searchDate = prefAccesser.getString("search_time", null);
        String remainNum = prefAccesser.getString("remain_num", null);
        // Values saved from the previous response are sent back; a missing preference is sent as
        // an empty string, not omitted.
        searchDate = (searchDate==null)?"":searchDate;
        remainNum  = (remainNum==null)?"":remainNum;
        params.put("remainNum", remainNum);
        params.put("searchDate", searchDate);

        // The first page omits pageno, so the server chooses its starting page.
        if (pageno > 0) {
            params.put("pageno", String.valueOf(pageno));
        }

        request.setParams(params);
        new AsyncRequestTask(this).execute(request);
    }

    @Override
    public void handleAPIResponse(APIResponse response) {

        // A null response is ignored and the screen keeps whatever it showed before.
        if (response == null) {
            return;
        }

        mTotal = response.getTotal();
        mSearchCond = response.getSearchCond();

        final TextView wordView = (TextView) getView().findViewById(R.id.search_condition);

        ((TextView) getView().findViewById(R.id.search_result_word_num)).setText(String.valueOf(response.getTotal()));
        ((TextView) getView().findViewById(R.id.search_result_word_unit)).setVisibility(View.VISIBLE);

        // An empty item list is treated like no list at all, which selects the no-result branch
        // below.
        List<ResponseItem> itemList = null;
        if (response.getResponseItemList().size() > 0) {
            itemList = response.getResponseItemList();
        }

        if (itemList == null) {
            // The label is built locally only when the server sent no condition text. It joins a
            // type word, a hyphen and the key; type 3 or any other unlisted type leaves the label
            // as it was.
            if (mSearchCond == null) {
                switch (mType) {
                    case 1:
                        wordView.setText(getString(R.string.kanji) + getString(R.string.hyphen) + mKey);
                        break;
                    case 2:
                        wordView.setText(getString(R.string.yomi) + getString(R.string.hyphen) + mKey);
                        break;
                    case 4:
                        wordView.setText(getString(R.string.person) + getString(R.string.hyphen) + mKey);
                        break;
                    case 5:
                        wordView.setText(getString(R.string.kakusu) + getString(R.string.hyphen) + mKey);
                        break;
                    case 6:
                        wordView.setText(getString(R.string.busyu) + getString(R.string.hyphen) + mKey);
                        break;
                }
            }
            (getView().findViewById(R.id.search_kanji_listview)).setVisibility(View.GONE);
            (getView().findViewById(R.id.search_kanji_result_nothing_notice)).setVisibility(View.VISIBLE);
            // The list is hidden and the notice plus the back-to-top button are shown instead.
            backToDictionaryTopButton.setVisibility(View.VISIBLE);
        } else {

            // フリーユーザ処理
            Context context = getContext().getApplicationContext();
            PreferenceAccesser prefAccesser = new PreferenceAccesser(context);
            String remainNum = response.getRemainNum();
            boolean useUp = prefAccesser.getBoolean("key_free_user_flag", false);
            // The alert appears only for free users when the server sent a remaining count. With
            // remainNum "1" the message gets 3 - 1 = 2 as the number of searches made, and a
            // non-numeric value makes parseInt throw.
            if (useUp && remainNum != null) { //フリーユーザの場合
                // アラートを出す
                int searchedAmount = 3 - Integer.parseInt(remainNum);
                MainActivity activity = getMainActivity();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(getContext().getApplicationContext().getString(R.string.search_result_message, String.valueOf(searchedAmount)));
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }

            // Saved so that the next requestSearchWord sends them back as remainNum and
            // searchDate.
            prefAccesser.register("remain_num", remainNum);
            prefAccesser.register("search_time", response.getSearchTime());

            wordView.setText(mSearchCond);

            int pageno = response.getPageNo();
            mPageNo = pageno;

            int total;
            TextView pageView = (TextView) getView().findViewById(R.id.search_result_paging);

            // Page size is taken as 100. On page 2 with 37 items the label upper bound is (2 - 1)
            // * 100 + 37 = 137, so the label reads 1 to 137 items; more than 100 items gives
            // pageno * 100.
            if (100 < itemList.size()) {
                total = pageno * 100;
            } else {
                total = (pageno - 1)*100 + itemList.size();
            }
            pageView.setText("1" + getString(R.string.tilde) + total + getString(R.string.piece) + getString(R.string.slash));
            ((TextView) getView().findViewById(R.id.search_result_word_unit2)).setText(getString(R.string.in));

            int kanjiSearchType = response.getKanjiSearchType();
            // These types are drawn as the five-column grid; type 7 opens the detail directly, and
            // any other type leaves the list unchanged.
            if (kanjiSearchType == 2 || kanjiSearchType == 4 || kanjiSearchType == 5 || kanjiSearchType == 6) {
                DictionarySearchResultItem[] dataList = new DictionarySearchResultItem[COLUMN_NUM];
                int len = itemList.size();
                // Rows needed is the item count divided by five, rounded up. With 12 items, mod is
                // 2 and num becomes 3.
                int mod = len % COLUMN_NUM;
                int num = len / COLUMN_NUM;
                int p;

                if (mod != 0) {
                    num++;
                }

                for (int n = 0; n < num; n++) {
                    int m;
                    for (m = 0; m < COLUMN_NUM; m++) {
                        p = n * COLUMN_NUM;
                        // Stops at the end of the items. With 12 items on row 2, p is 10, and m =
                        // 2 breaks because 12 < 13, leaving m at 2.
                        if (len < p + m + 1) {
                            break;
                        }
                        if (m == 0) {
                            // Only a last partial row gets a shorter array. With 12 items row 2
                            // gets length 2; with 10 items mod is 0, but 15 > 10 never holds for
                            // row 1, so that row keeps length 5.
                            int cnt = ((n + 1) * COLUMN_NUM) > len ? mod : COLUMN_NUM;
                            dataList = new DictionarySearchResultItem[cnt];
                        }
                        DictionarySearchResultItem item = (DictionarySearchResultItem) itemList.get(p + m);
                        dataList[m] = new DictionarySearchResultItem(item);
                    }
                    // m is the number of cells filled, so MyList copies exactly that many.
                    MyList myList = new MyList(dataList, m);
                    mDataList.add(myList);
                    // The adapter's items are blank placeholders that only set its count; getView
                    // reads the real cells from mDataList by position.
                    DictionarySearchResultItem item = new DictionarySearchResultItem();
                    mResultListAdapter.add(item);
                }
                Log.d("mDataList", "size:" + String.valueOf(mDataList.size()));

                // Compares rows times five with the total. With 12 hits, 3 rows give 15, which is
                // not below 12, so the footer hides; with 300 hits and 20 rows (100 slots) it
                // shows.
                if ((mDataList.size() * COLUMN_NUM) < mTotal) {
                    getFooter().setVisibility(View.VISIBLE);
                } else {
                    getFooter().setVisibility(View.GONE);
                }

                mPageNo = response.getPageNo();

                ListView listView = (ListView) getView().findViewById(R.id.search_kanji_listview);

                // ListView.getCount includes footer views, so this count includes the footer added
                // in onCreateView.
                int elmcnt = listView.getCount(); // リストの項目数を取得
                Log.d("ListDebug", "elmcnt:" + Integer.toString(elmcnt));

                // For short lists the height is set to elmcnt + 1 rows of 72 via
                // Util.getListHeightPx; longer lists keep their layout height.
                if (elmcnt <= 9) { // 項目数が9以下の場合にはエレメント単位で高さを調節
                    ViewGroup.LayoutParams lp = listView.getLayoutParams();
                    lp.height = Util.getListHeightPx(elmcnt + 1, 72);
                    listView.setLayoutParams(lp);
                }
            } else if (kanjiSearchType == 7) {
                // 結果1件の場合は詳細を直接表示
                ((BaseTabFragment) getParentFragment()).removeLastHistory();
                // For this type the first response item is cast to the detail item type to get its
                // word id.
                DictionarySearchDetialResultItem item = (DictionarySearchDetialResultItem) response.getResponseItemList().get(0);
                callSearchResultDetailActivity(item.getWordId());
            }

        }
    }

    /**
     * Opens SearchResultDetailActivity for one word id. It is used both for a single-result
     * response and for a tapped cell.
     */
    private void callSearchResultDetailActivity(String wordId) {
        // A new bundle each time: a detail further back in the history keeps its own word.
        mSearchResultDetailFragmentBundle = new Bundle();

        mSearchResultDetailFragmentBundle.putString("search_word", wordId);
        // A fresh timestamp gives each opening its own id even for the same word.
        mSearchResultDetailFragmentBundle.putLong("search_id", new Date().getTime());
        // Passes the current condition text on to the detail screen.
        mSearchResultDetailFragmentBundle.putString("search_cond", mSearchCond);

        Fragment f = Util.getInstantiateFragment(getActivity(), SearchResultDetailActivity.class.getName(), mSearchResultDetailFragmentBundle);
        // An exception from forwardContent is logged and the list stays on screen.
        try {
            super.forwardContent(f);
        } catch(Exception e) {
            Log.e("SearchResultListActivity", "detail not shown", e);
        }
    }

    /**
     * Returns the one footer view, inflating it and wiring its button on the first call only.
     */
    private View getFooter() {
        if (listFooter == null) {
            listFooter = getActivity().getLayoutInflater().inflate(R.layout.search_result_list_footer, null);
            Button btn = (Button) listFooter.findViewById(R.id.result_list_footer_button);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The next page is asked for. handleAPIResponse sets mPageNo to the page the
                    // server reports only when that page arrives.
                    requestSearchWord(mPageNo + 1);
                }
            });
        }
        return listFooter;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Replaces this screen with KanjiJitenActivity in the search tab. It is used by the button
     * shown when nothing was found.
     */
    private void backToDictionaryTop(boolean isBackButton) {
        Fragment f = Util.getInstantiateFragment(getActivity(), KanjiJitenActivity.class.getName());
        super.forwardContent(f, TabType.searchTab);
    }

    /**
     * レイアウト1行分のデータを保持
     *
     */
    public class MyList {
        public DictionarySearchResultItem[] myItem;

        public MyList(DictionarySearchResultItem[] item, int len) {
            myItem = new DictionarySearchResultItem[len];
            for (int i = 0; i < len; i++) {
                myItem[i] = new DictionarySearchResultItem(item[i]);
            }
        }
    }

    /**
     * 検索結果一覧表示用のアダプタ
     *
     */
    private class SearchResultAdapter extends ArrayAdapter<DictionarySearchResultItem> {
        /**
         * Layout ids of the five cells, indexed by column number 0 to 4.
         */
        final int[] itemList = { R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5 };
        private final LayoutInflater mInflater;

        public SearchResultAdapter(Context context) {
            super(context, 0);

            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Reads the row from the outer fragment's mDataList, not from the adapter's own items.
         */
        public DictionarySearchResultItem[] getMyItem(int pos) {
            return mDataList.get(pos).myItem;
        }

        /**
         * Cached per row view so recycled rows reach their five WebViews without calling
         * findViewById again.
         */
        private class ViewHolder {
            public WebView[] midashiView;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            Log.d("position", String.valueOf(position));
            DictionarySearchResultItem[] myitems = getMyItem(position);
            int len = myitems.length;

            // Views are configured only when newly inflated: each WebView gets its touch listener
            // bound to its column, a fixed 100 text zoom and the font size from a string resource
            // parsed as an int.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.search_kanji_result_list_item, null);

                // ViewHolderを作成し、各列のWebViewへの参照を保持する
                holder = new ViewHolder();
                holder.midashiView = new WebView[COLUMN_NUM];
                for (int i = 0; i < COLUMN_NUM; i++) {
                    holder.midashiView[i] = new WebView(getContext());
                    holder.midashiView[i] = (WebView) view.findViewById(itemList[i]);
                    Util.clearView(holder.midashiView[i]);
                    registOnClickListener(holder.midashiView[i], i);
                    final WebSettings settings = holder.midashiView[i].getSettings();
                    settings.setTextZoom(100); // ズーム自動調整無効
                    String defaultFontsize = getResources().getString(R.string.webview_font_size_listview);
                    settings.setDefaultFontSize(Integer.parseInt(defaultFontsize));
                    // Mixed-content mode exists only from API 21, so older devices skip this call.
                    if (Build.VERSION.SDK_INT >= 21){
                        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                    }
                }
                view.setTag(holder);
            } else {
                // 再利用するViewからViewHolderを取得
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            for (int i = 0; i < COLUMN_NUM; i++) {
                DictionarySearchResultItem item = null;
                String str = "";
                // Columns past the row's length, as in a short last row, load an empty centered
                // div so recycled cells don't keep old text.
                if (i < len) {
                    item = myitems[i];
                }
                if (item != null) {
                    str = item.getMidashi();
                }
                // Loaded against the app's top URL as base, so relative references in the heading
                // HTML resolve against that server.
                holder.midashiView[i].loadDataWithBaseURL(getResources().getString(R.string.smtapp_top_url), "<div style='text-align:center;'>" + str
                        + "</div>",
                        "text/html", "utf-8", "");
                // The position is stored on each WebView because the touch listener is created
                // once per view while the row shown changes with recycling.
                holder.midashiView[i].setTag(position); // タップイベントでポジションを使うため
            }

            return view;
        }

        // タッチイベント
        private void registOnClickListener(final WebView button, final int column) {

            button.setOnTouchListener(new View.OnTouchListener() {
                private boolean actionUpChecker = false;
                private float actionDownX = 0;
                private float actionDownY = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction() & MotionEvent.ACTION_MASK;
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            actionUpChecker = true;
                            actionDownX = event.getX();
                            actionDownY = event.getY();
                            break;

                        case MotionEvent.ACTION_MOVE:
                            float moveX = event.getX();
                            float diffX = Math.abs(actionDownX - moveX);
                            float moveY = event.getY();
                            float diffY = Math.abs(actionDownY - moveY);
                            // A move of 51 pixels either way on one axis turns the gesture into a
                            // scroll, so the following ACTION_UP opens nothing.
                            if ((diffX > 50) || (diffY > 50)) {
                                actionUpChecker = false;
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            if (actionUpChecker) {
                                //リスト内コンテンツクリック時の動作
                                int pos = Integer.valueOf(v.getTag().toString());
                                actionUpChecker = false;
                                DictionarySearchResultItem[] mydata = getMyItem(pos);
                                Log.d("pos", String.valueOf(pos) + "," + String.valueOf(column));
                                // Tapping a blank cell in a short last row does nothing, because
                                // that row's array is shorter than the column index.
                                if (mydata.length > column) {
                                    String wordId = mydata[column].getWordId();
                                    callSearchResultDetailActivity(wordId);
                                }
                            }
                            break;

                        default:
                            actionUpChecker = false;
                            break;
                    }

                    // Returning false leaves the event unconsumed, so the WebView and the list
                    // still get it and scrolling keeps working.
                    return false;
                }
            });
        }

    }

}
