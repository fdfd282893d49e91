/*
 * Shows a paged list of kanji dictionary results for a syllabary key that arrives in the fragment
 * arguments, fetching pages from the server and appending them as they come back. onCreateView
 * builds the view once and, when the argument search id differs from the stored one, resets the
 * paging state and requests the first page. The footer button requests the next page.
 * handleAPIResponse fills in the count, the paging text and the adapter, shows the empty notice,
 * or, for kanji search type 7, opens the single hit's detail at once. The remaining-search count
 * and search time from each response are saved in preferences and sent back with the next request.
 */
package jp.co.welvolio.android.search.dictionary.kanji;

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
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.BaseTabFragment;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.annotation.GaScreen;
import jp.co.welvolio.android.api.APIRequest;
import jp.co.welvolio.android.api.APIResponse;
import jp.co.welvolio.android.api.AsyncRequestTask;
import jp.co.welvolio.android.api.DictionarySearchDetialResultItem;
import jp.co.welvolio.android.api.DictionarySearchResultItem;
import jp.co.welvolio.android.api.ResponseItem;
import jp.co.welvolio.android.search.WebViewListView;
import jp.co.welvolio.android.search.dictionary.KanjiJitenActivity;
import jp.co.welvolio.android.types.TabType;
import jp.co.welvolio.android.util.PreferenceAccesser;
import jp.co.welvolio.android.util.Util;

@GaScreen(name = "検索結果一覧:漢字辞典")
public class SearchSyllabaryResultListActivity extends BaseTabChildFragment {

    /**
     * Holds the results of every page loaded so far; it is cleared only when a different search id
     * arrives.
     */
    private SearchResultAdapter mResultListAdapter;

    private String mKey = null;
    private int mType;
    /**
     * Starts at 0 and is compared with the argument search_id, so the retained view is not
     * reloaded when it is shown again for the same search.
     */
    private long mSearchId = 0;
    private String mSearchCond = null;

    private Button backToDictionaryTopButton;
    /**
     * Page number of the last response; the footer asks for this plus one.
     */
    private int mPageNo = 0;
    private View listFooter = null;
    /**
     * Inflated once and returned on later onCreateView calls, so the loaded list survives the view
     * being recreated.
     */
    private View view = null;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * onCreateView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.search_kanji_syllabary_result_list, container, false);

            mResultListAdapter = new SearchResultAdapter(getContext());

            ListView listview = (ListView) view.findViewById(R.id.search_result_list);
            // The footer is added before setAdapter, which older platform versions require, and
            // stays hidden until a response shows that more results remain.
            listview.addFooterView(getFooter());
            getFooter().setVisibility(View.GONE);
            listview.setAdapter(mResultListAdapter);

            backToDictionaryTopButton = (Button) view.findViewById(R.id.search_result_nothing_back_to_top_button);
            backToDictionaryTopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    backToDictionaryTop(true);
                }
            });
            backToDictionaryTopButton.setVisibility(View.GONE);

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {

                    DictionarySearchResultItem item = mResultListAdapter.getItem(pos);
                    callSearchResultDetailActivity(item.getWordId());
                }
            });

            Bundle data = getArguments();
            int type = data.getInt("search_type");
            String key = data.getString("search_key");
            long search_id = data.getLong("search_id");

            TextView searchKey = (TextView) view.findViewById(R.id.key);

            // Types 3 and 8 get a prefixed label; any other type leaves the key text as laid out
            // until a response replaces it.
            switch (type) {
                case 3:
                    searchKey.setText(getString(R.string.yomi50) + getString(R.string.hyphen) + key);
                    break;

                case 8:
                    searchKey.setText(getString(R.string.person50) + getString(R.string.hyphen) +
                                      key);
                    break;
            }

            // A new search id discards all results and paging text from the previous search before
            // the first request.
            if (mSearchId != search_id) {

                mSearchId = search_id;
                mType = type;
                mKey = key;
                mPageNo = 0;
                mSearchCond = null;
                mResultListAdapter.clear();
                getFooter().setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.search_result_word_num)).setText("");
                ((TextView) view.findViewById(R.id.search_result_word_unit)).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.search_result_paging)).setText("");
                ((TextView) view.findViewById(R.id.search_result_word_unit2)).setText("");

                // Page 0 sends no pageno parameter, so the server's default page is returned.
                requestSearchWord(mPageNo);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * requestSearchWord
     */
    private void requestSearchWord(int pageNo) {


        APIRequest request = new APIRequest();
        String url = getString(R.string.smtapp_top_url) + "smtapp_search_kanji_list.action";
        request.setUrl(url);

        Map<String, String> params = new Hashtable<String,String>();
        params.put("type", String.valueOf(this.mType));
        params.put("key", this.mKey);

        PreferenceAccesser pAccesser = new PreferenceAccesser(getContext ().getApplicationContext());
        // Free users are sent trial=true and everyone else trial=false, so the parameter is always
        // present.
        boolean accountFreeFlg = pAccesser.getBoolean("key_free_user_flag", false);
        if (accountFreeFlg) {
            params.put("trial", String.valueOf(true));
        }
        else {
            params.put("trial", String.valueOf(false));
        }

        String searchTime = pAccesser.getString("search_time", null);
        String remainNum = pAccesser.getString("remain_num", null);

        // Missing preference values become empty strings because Hashtable rejects null values.
        if (searchTime == null) {
            searchTime = "";
        }
        if (remainNum == null) {
            remainNum = "";
        }
        params.put("remainNum", remainNum);
        params.put("searchDate", searchTime);


        // Only pages above 0 add an explicit page number.
        if (pageNo > 0) {
            params.put("pageno", String.valueOf(pageNo));
        }
        request.setParams(params);

        // The task is given this fragment, and its handleAPIResponse override below takes the
        // response.
        AsyncRequestTask task = new AsyncRequestTask(this);
        task.execute(request);



    }

    /* (非 Javadoc)
     * handleAPIResponse
     */
    @Override
    public void handleAPIResponse(APIResponse response) {

        // A null response leaves the screen exactly as it was.
        if(response == null)
            return;

        // Saved so that a later detail request can pass the same condition on.
        this.mSearchCond = response.getSearchCond();
        ((TextView) (getView().findViewById(R.id.search_result_word_num))).setText(Integer
                .toString(response.getTotal()));
        TextView searchKey = (TextView) getView().findViewById(R.id.key);
        ((TextView) getView().findViewById(R.id.search_result_word_unit)).setVisibility(View.VISIBLE);
        List<ResponseItem> list = null;
        // An empty list is handled like a missing one: the total is still shown, but the list is
        // hidden and the notice and back button appear.
        int listSize = response.getResponseItemList().size();
        if (listSize > 0) {
            list = response.getResponseItemList();
        }
        if (list == null) {
            ((ListView) getView().findViewById(R.id.search_result_list)).setVisibility(View.GONE);
            ((TextView) getView().findViewById(R.id.search_word_result_nothing_notice))
                    .setVisibility(View.VISIBLE);
            backToDictionaryTopButton.setVisibility(View.VISIBLE);
            return;
        }
        // Once results exist, the key label shows the server's search condition instead of the
        // local text.
        searchKey.setText(mSearchCond);




        PreferenceAccesser pAccesser = new PreferenceAccesser(getContext ().getApplicationContext());
        String remain_num = response.getRemainNum();
        boolean accountFreeFlg = pAccesser.getBoolean("key_free_user_flag", false);

        // Free users get a dialog built from 3 minus the remaining count; for example, remain_num
        // "1" puts 2 into the message.
        if (accountFreeFlg && remain_num != null)
        {

            int res = 3 - Integer.parseInt(remain_num);;

            AlertDialog.Builder mBuilder = new AlertDialog.Builder(getMainActivity());

            String strMessage;
            strMessage = getContext ().getApplicationContext().getString(R.string.search_result_message, String.valueOf(res));

            mBuilder.setMessage(strMessage);

            mBuilder.setPositiveButton(
                    getString(R.string.ok),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });

            mBuilder.create().show();
        }


        // These values are read back in requestSearchWord and sent as remainNum and searchDate.
        pAccesser.register("remain_num", remain_num);
        pAccesser.register("search_time", response.getSearchTime());

        this.mPageNo = response.getPageNo();

        TextView searchWordPaging = (TextView) getView().findViewById(R.id.search_result_paging);
        String paging;
        // With more than 100 items, the upper bound is pageNo times 100; otherwise it is the
        // previous pages' 100s plus this page's size. For example, page 2 with 40 items gives 1 to
        // 140.
        if (100 < list.size()) {
            paging = "1" + getString(R.string.tilde) + ((this.mPageNo) * 100);
        } else {
            paging = "1" + getString(R.string.tilde) + (((this.mPageNo - 1) * 100) + list.size());
        }
        searchWordPaging.setText(paging + getString(R.string.piece) + getString(R.string.slash));
        ((TextView) getView().findViewById(R.id.search_result_word_unit2)).setText(getString(R.string.in));

        String wordId = null;
        int kanjiSearchType = response.getKanjiSearchType();
        // The list is filled only for types 3 and 8; type 7 jumps to the detail, and any other
        // type stops after the counters are set.
        switch (kanjiSearchType) {

            case 3:
            case 8:
                Iterator iter = list.iterator();

                while (iter.hasNext()) {
                    DictionarySearchResultItem item = (DictionarySearchResultItem) iter.next();
                    mResultListAdapter.add(item);
                }

                // The footer stays visible while fewer rows are loaded than the total; for
                // example, 100 of 250 shows it, and 250 of 250 hides it.
                if (mResultListAdapter.getCount() < response.getTotal()) {
                    getFooter().setVisibility(View.VISIBLE);
                } else {
                    getFooter().setVisibility(View.GONE);
                }

                mPageNo = response.getPageNo();

                ListView tmpListView =
                        (ListView) getView().findViewById(R.id.search_result_list);
                int elmcnt = tmpListView.getCount();
                Log.d("ListDebug", "elmcnt:" + Integer.toString(elmcnt));
                // The count includes the footer row. With 21 or fewer rows, the height is set from
                // Util.getListHeightPx with the row count plus one and 56.
                if (elmcnt <= 21) {
                    ViewGroup.LayoutParams params =
                            tmpListView.getLayoutParams();
                    params.height =
                            Util.getListHeightPx(
                                    tmpListView.getCount() + 1, 56);
                    tmpListView.setLayoutParams(params);
                }
                return;

            case 7:
                // A single hit goes straight to its detail page
                DictionarySearchDetialResultItem result =
                        (DictionarySearchDetialResultItem) response.getResponseItemList().get(0);
                wordId = result.getWordId();

                ((BaseTabFragment)getParentFragment()).removeLastHistory();
                callSearchResultDetailActivity(wordId);
                return;

            default:
                return;
        }

    }

    /**
     * Each detail request carries a fresh millisecond timestamp as search_id, along with the
     * current search condition.
     */
    private void callSearchResultDetailActivity(String search_word) {

        Bundle data = new Bundle();
        data.putString("search_word", search_word);
        long timeStamp = new Date().getTime();
        data.putLong("search_id", timeStamp);
        data.putString("search_cond", mSearchCond);

        Fragment fragment = Util.getInstantiateFragment(getActivity(), SearchResultDetailActivity.class.getName(),
                data);

        // A failure to forward is logged and not rethrown, so the list stays on screen.
        try {
            forwardContent(fragment);
        } catch (Exception e) {
            Log.e("SearchSyllabaryResultListActivity", "detail not shown", e);
        }
    }

    /**
     * Created lazily and reused, so the same view is added to the list and toggled by every
     * response; its click handler is attached only once.
     */
    private View getFooter() {

        if (listFooter == null) {

            listFooter = getActivity().getLayoutInflater().inflate(R.layout.search_result_list_footer, null);

            Button footerButton =
                (Button) listFooter.findViewById(R.id.result_list_footer_button);
            footerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The next page is asked for; mPageNo takes the response's page number only
                    // when that page arrives.
                    requestSearchWord(mPageNo + 1);
                }
            });
        }
        return listFooter;
    }

    /**
     * Replaces this screen with the kanji dictionary top screen in the search tab.
     */
    private void backToDictionaryTop(boolean isTappedTopButton) {

        Fragment fragment = Util.getInstantiateFragment(getActivity(), KanjiJitenActivity.class.getName());
        forwardContent(fragment, TabType.searchTab);

    }

    /**
     * Renders each result's midashi HTML in a WebView row.
     */
    private class SearchResultAdapter extends
            ArrayAdapter<DictionarySearchResultItem> {

        private final LayoutInflater mInflater;

        public SearchResultAdapter(Context context) {
            super(context, 0);
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            WebViewListView parentList = null;
            ViewHolder holder;
            // If the parent is not a WebViewListView, the cast fails, and parentList stays null
            // and is set as the touch listener.
            try {
                parentList = (WebViewListView) parent;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // New rows get their WebView settings once; recycled rows reuse the holder stored in
            // the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.search_result_list_item, null);

                holder = new ViewHolder();
                holder.midashiView = (WebView) convertView
                        .findViewById(R.id.search_result_list_item_text);

                holder.midashiView.setOnTouchListener(parentList);

                WebSettings webSettings = holder.midashiView.getSettings();

                webSettings.setTextZoom(75);
                // The font size comes from a string resource parsed as an int.
                webSettings.setDefaultFontSize(
                        Integer.parseInt(
                                getResources().getString(R.string.webview_font_size_listview)));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final DictionarySearchResultItem item = getItem(position);

            // A null item leaves whatever HTML the recycled row last showed.
            if (item != null) {
                loadHTMLDirectly(holder.midashiView, item.getMidashi());
            }
            // The row position is stored on the WebView itself as an Integer tag.
            holder.midashiView.setTag(Integer.valueOf(position));

            return convertView;
        }

        private class ViewHolder {

            public WebView midashiView;
        }
    }
}
