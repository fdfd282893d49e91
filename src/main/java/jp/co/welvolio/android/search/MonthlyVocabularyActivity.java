/*
 * Shows the word list for one month, taken from the server or from the MonthlyVocabulary cache,
 * with a footer that links to the other three of the last four months. onCreateView builds the
 * view once and calls initView. initView anchors the month calendars, labels the footer and sets
 * the title, then either sends requestSearchWord or fills the list from the cache through
 * setupListView. handleAPIResponse takes a server response, caches it only when the shown month is
 * the current one, and passes it to setupListView. A tapped word opens the detail screen, and a
 * tapped footer month reruns initView for that month.
 */
package jp.co.welvolio.android.search;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.DictionaryContext;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.XyApplication;
import jp.co.welvolio.android.annotation.GaEventMeta;
import jp.co.welvolio.android.annotation.GaScreen;
import jp.co.welvolio.android.api.APIRequest;
import jp.co.welvolio.android.api.APIResponse;
import jp.co.welvolio.android.api.AsyncRequestTask;
import jp.co.welvolio.android.api.DictionarySearchResultItem;
import jp.co.welvolio.android.api.ResponseItem;
import jp.co.welvolio.android.keywordcontents.MonthlyVocabulary;
import jp.co.welvolio.android.types.DictionaryType;
import jp.co.welvolio.android.util.Util;

@GaScreen(name="今月のことば")
public class MonthlyVocabularyActivity extends BaseTabChildFragment {

    /** 引数で受け取った検索ID */
    private long mSearchId = 0;

    /** カレンダー(今月) */
    private VocabularyCalendar mVocabularyCalendar = null;

    /** カレンダー(今月-過去3ヶ月)格納用 */
    private final VocabularyCalendar[] mVocabularyCalendars = new VocabularyCalendar[4];

    /** カレンダー(過去3ヶ月)格納用 */
    private final VocabularyCalendar[] mPastVocabularyCalendars = new VocabularyCalendar[3];
    /** 過去の月リストの末尾に表示するフッダー */

    private View mPastMonthlylistFooter = null;

    /** 過去の月のTextView */
    private TextView[] mPastMonthlyTextViews;

    /** リスト単語用 */
    private SearchResultAdapter mResultListAdapter;

    /**
     * Root view, inflated on the first onCreateView and returned again on later calls, so the
     * list, footer and loaded words are kept instead of rebuilt.
     */
    private View view;

    /**
     * Set by initView before each request and read by handleAPIResponse, so it decides whether the
     * words now arriving belong to the current month and may be cached.
     */
    private boolean isThisMonth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.monthly_vocabulary, container, false);

            createPastMonthlyList(view);

            ListView listView = (ListView) view.findViewById(R.id.monthly_vocabulary_list);
            // The footer is added before setAdapter, and ListView counts it in getCount, which
            // setupListView relies on when sizing the list.
            listView.addFooterView(mPastMonthlylistFooter);
            listView.setAdapter(mResultListAdapter = new SearchResultAdapter(getContext()));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows whose view is a LinearLayout are ignored; word rows are looked up by
                    // position directly, which holds because no header view shifts the positions.
                    if (view instanceof LinearLayout)
                        return;

                    DictionarySearchResultItem item = mResultListAdapter.getItem(position);
                    callSearchResultDetailActivity(item.getDictId(), item.getWordId());

                    XyApplication application = (XyApplication)getActivity().getApplication();
                    application.sendEvent(GaEventMeta.CategotyType.今月のことば.name(), GaEventMeta.ActionType.単語のクリック.name(), DictionaryType.getNameByDicId(item.getDictId()));
                }
            });
            // Null year and month anchor the calendars on the current month, and fromList false
            // lets initView skip the reload when the same search id is shown again.
            initView(null, null, getArguments().getLong("search_id"), false, view);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 画面を構成する。
     */
    private void initView(String year, String month, long id, boolean fromList, final View rootView) {
        TextView title = (TextView) rootView.findViewById(R.id.monthly_vocabulary_title);

        // Only a new search id, or a footer click (fromList true), gets past this; reopening with
        // the same id keeps what is already shown.
        if (mSearchId == id && !fromList) {
            return;
        }

        mSearchId = id;
        ListView listView = (ListView) rootView.findViewById(R.id.monthly_vocabulary_list);
        // The list stays hidden until the response comes; setupListView then shows it, empty when
        // no words came.
        listView.setVisibility(View.INVISIBLE);

        // Footer clicks keep the calendars anchored where onCreateView put them, so the four
        // months stay fixed and only the selection moves between them.
        if (!fromList) {
            CreateCalendar(year, month);
        }

        setTextOfPastMonthlyList(month);

        // Only the month number is compared; the four anchored months are consecutive, so their
        // numbers cannot repeat.
        isThisMonth = (month == null || mVocabularyCalendar.getMonthString().equals(month));

        if (isThisMonth) {
            title.setText(getResources().getString(R.string.monthly_vocabulary_title));
            Log.d("MonthlyVocabulary", "this month;");
        } else {
            title.setText(month + getResources().getString(R.string.monthly_vocabulary_title_postfix));
        }

        // Past months are always fetched; the current month uses the cache unless
        // MonthlyVocabulary reports it needs updating, and after a request the list stays hidden
        // until words reach setupListView.
        if (!isThisMonth || MonthlyVocabulary.getInstance().needUpdate(new Date())) {
            requestSearchWord(year, month);
            return;
        }

        setupListView(MonthlyVocabulary.getInstance().getWordlist(), rootView);
    }

    /**
     * 過去の月のリストを構成する
     */
    private void createPastMonthlyList(final View rootView) {
        // Built once and reused, so the listeners below keep the rootView passed on the first
        // call.
        if (mPastMonthlylistFooter == null) {
            View footerView = getActivity().getLayoutInflater().inflate(
                    R.layout.monthly_vocabulary_footer, null);

            ((LinearLayout) footerView.findViewById(R.id.old_vocablary_title_wrapper))
                    .setOnClickListener(new View.OnClickListener() {
                        // A listener makes the title views clickable, so taps on them are consumed
                        // here and do nothing.
                        public void onClick(View v) {
                        }
                    });

            ((TextView) footerView.findViewById(R.id.old_vocabulary_title))
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                        }
                    });

            TextView pastMonthlyTextView1 = (TextView) footerView
                    .findViewById(R.id.past_vocabulary_month_1);
            TextView pastMonthlyTextView2 = (TextView) footerView
                    .findViewById(R.id.past_vocabulary_month_2);
            TextView pastMonthlyTextView3 = (TextView) footerView
                    .findViewById(R.id.past_vocabulary_month_3);

            mPastMonthlyTextViews = new TextView[3];

            mPastMonthlyTextViews[0] = pastMonthlyTextView1;
            mPastMonthlyTextViews[1] = pastMonthlyTextView2;
            mPastMonthlyTextViews[2] = pastMonthlyTextView3;

            // One listener serves all three month views, mapping the tapped view's id to its slot
            // in mPastVocabularyCalendars.
            View.OnClickListener listener = new View.OnClickListener() {
                public void onClick(View v) {
                    int index;
                    if (v.getId() == R.id.past_vocabulary_month_1) {
                        index = 0;
                    } else if (v.getId() == R.id.past_vocabulary_month_2) {
                        index = 1;
                    } else if (v.getId() == R.id.past_vocabulary_month_3) {
                        index = 2;
                    } else
                        return;

                    VocabularyCalendar date = mPastVocabularyCalendars[index];
                    // fromList true gets past initView's same-id check with the unchanged
                    // mSearchId and leaves the calendars as they are.
                    initView(date.getYearString(), date.getMonthString(), mSearchId, true, rootView);
                }
            };
            for (TextView textView : mPastMonthlyTextViews) {
                textView.setOnClickListener(listener);
            }

            mPastMonthlylistFooter = footerView;
        }
    }

    /**
     * カレンダークラスを構成する
     */
    private void CreateCalendar(final String year, final String month) {
        Calendar current;
        // Without a year and month the calendar keeps the present date and time; with them it is
        // set to 00:00:00 on day 1 of that month, Calendar months being zero-based, so month "5"
        // becomes 4.
        if (year == null || month == null) {
            current = Calendar.getInstance();
        } else {
            current = Calendar.getInstance();
            current.set(Integer.parseInt(year), Integer.parseInt(month)-1, 1,0,0,0);
        }

        String str = getResources().getString(R.string.monthly_vocabulary_title_postfix);
        mVocabularyCalendar = new VocabularyCalendar(current, 0, str);
        mVocabularyCalendars[0] = mVocabularyCalendar;
        // Slots 1 to 3 hold the three preceding months; anchored on May, the array reads May,
        // April, March, February. Going back from a 31st still lands in the right month because
        // Calendar.add clamps the day.
        for (int i = 1; i <= 3; i++) {
            mVocabularyCalendars[i] = new VocabularyCalendar(current, i, str);
        }
    }

    /**
     * 過去の月のリストのテキストを設定する。
     */
    private void setTextOfPastMonthlyList(String month) {
        String comparisionMonth = null;

        if (month != null) {
            comparisionMonth = month;
        } else {
            comparisionMonth = mVocabularyCalendar.getMonthString();
        }

        // Fills the three footer slots with each anchored month except the shown one, in order:
        // with May to February anchored and March shown, the footer reads May, April, February.
        for (int i = 0, j = 0; i < mVocabularyCalendars.length; i++) {
            if (!mVocabularyCalendars[i].getMonthString().equals(comparisionMonth)) {
                mPastVocabularyCalendars[j] = mVocabularyCalendars[i];
                mPastMonthlyTextViews[j].setText(mPastVocabularyCalendars[j].toString());
                j++;
            }
        }
    }

    /**
     * サーバに単語リストを要求する。
     */
    private void requestSearchWord(String year, String month) {
        // サーバへの問い合わせ
        APIRequest request = new APIRequest();
        request.setUrl(getString(R.string.smtapp_top_url) + getString(R.string.smtapp_monthly_word_list));
        if (year != null && month != null) {
            // Double-brace initialization makes an anonymous Hashtable subclass, and Hashtable is
            // Serializable, hence the serialVersionUID.
            request.setParams(new Hashtable<String, String>() {
                private static final long serialVersionUID = 1L;
                {
                    put("year", year);
                    put("month", month);
                }
            });
        } else {
            request.setParams(new Hashtable<String, String>() {
                private static final long serialVersionUID = 1L;
                {
                    put("year", mVocabularyCalendar.getYearString());
                    put("month", mVocabularyCalendar.getMonthString());
                }
            });
        }

        AsyncRequestTask task = new AsyncRequestTask(this);

        task.execute(request);
    }

    /**
     * APIResponseをハンドリングする。
     */
    public void handleAPIResponse(APIResponse apiResponse) {

        List<ResponseItem> list = null;
        if (apiResponse != null && apiResponse.getResponseItemList().size() > 0) {
            list = apiResponse.getResponseItemList();
        }

        // A null response or an empty item list shows the list empty, with its footer of other
        // months, and leaves the cache untouched.
        if (list == null) {
            // getView() returns this fragment's root, the same cached view that initView worked
            // on.
            setupListView(new ArrayList<ResponseItem>(), getView());
            return;
        }

        // Only the current month is cached, stamped with the anchor calendar's date.
        if (isThisMonth) {
            MonthlyVocabulary.getInstance().saveValues(mVocabularyCalendar.getDate(), list);
        }

        setupListView(list, getView());
    }

    /**
     * リストビューを構成する。
     */
    public void setupListView(List<ResponseItem> list, final View rootView) {
        // Clearing first makes a month switch replace the old words rather than append to them.
        mResultListAdapter.clear();

        for (ResponseItem item : list) {
            // Each response item must be a DictionarySearchResultItem; any other type throws
            // ClassCastException here.
            DictionarySearchResultItem monthlyVocabularyItem = (DictionarySearchResultItem) item;

            mResultListAdapter.add(monthlyVocabularyItem);
        }

        ListView listView = (ListView) rootView.findViewById(R.id.monthly_vocabulary_list);
        listView.setVisibility(View.VISIBLE);
        // Scrolls back to the first word after a month switch.
        listView.setSelection(0);

        // 過去3ヶ月リストを表示する分を+4項目とする
        int countOfListItem = listView.getCount() + 4;
        // getCount already includes the footer row, so with 10 words the height is asked for 10 +
        // 1 + 4 = 15 rows of 56 each.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = Util.getListHeightPx(countOfListItem, 56);
        listView.setLayoutParams(params);
    }

    /**
     * 単語詳細検索結果画面を呼び出す
     */
    private void callSearchResultDetailActivity(String dictId, String wordId) {
        // The dictionary id must be a key in DictionaryContext's map; otherwise dic is null and
        // getName throws.
        DictionaryContext.WelvolioDictionary dic = DictionaryContext
                .getInstance().getDictionaryMap().get(dictId);
        Bundle bundle = new Bundle();
        bundle.putString("dictionary_name", dic.getName());
        bundle.putString("dicId", dictId);
        bundle.putString("wordId", wordId);
        // The current time in milliseconds gives the detail screen a new search id on every open.
        bundle.putLong("search_id", new Date().getTime());
        bundle.putBoolean("monthly_vocabulary_require", true);
        forwardContent(Util.getInstantiateFragment(getActivity(), SearchResultDetailActivity.class.getName(), bundle));
    }

    /**
     * 基準月から指定月数さかのぼった月を表すカレンダー
     */
    private class VocabularyCalendar {
        private final Calendar mCalendar;
        private final String mPostString;

        /**
         * With minusMonth 0 the caller's Calendar is kept and shared; any positive offset works on
         * a clone so the base date is not shifted.
         */
        public VocabularyCalendar(Calendar date, int minusMonth, String postString) {
            Calendar c = date;
            if (minusMonth > 0) {
                c = (Calendar)c.clone();
            }
            c.add(Calendar.MONTH, -minusMonth);
            mCalendar = c;
            mPostString = postString;
        }

        public String toString() {
            return getMonthString() + mPostString;
        }

        public String getYearString() {
            return String.valueOf(mCalendar.get(Calendar.YEAR));
        }

        /**
         * Calendar months count from 0, so 1 is added: May yields "5", without zero padding.
         */
        public String getMonthString() {
            return String.valueOf(mCalendar.get(Calendar.MONTH)+1);
        }

        public Date getDate() {
            return mCalendar.getTime();
        }
    }

    private class SearchResultAdapter extends ArrayAdapter<DictionarySearchResultItem> {
        private final LayoutInflater mInflater;

        public SearchResultAdapter(Context context) {
            super(context, 0);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // The parent must be a WebViewListView for the WebViews' touch listener; if the
                // cast fails the parent becomes null and each new WebView gets a null touch
                // listener.
                parent = (WebViewListView) parent;
            } catch (Exception e) {
                e.printStackTrace();
                parent = null;
            }

            ViewHolder holder;
            // Only a new row gets its WebView configured; recycled rows reuse the holder's WebView
            // with the settings made here.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.search_result_list_item, null);
                holder = new ViewHolder();

                holder.midashiView = (WebView) convertView
                        .findViewById(R.id.search_result_list_item_text);
                holder.midashiView.setOnTouchListener((WebViewListView)parent);

                final WebSettings settings = holder.midashiView.getSettings();
                settings.setTextZoom(75);
                // The default font size comes from a string resource and must parse as an integer.
                settings.setDefaultFontSize(Integer.parseInt(getResources().getString(R.string.webview_font_size_listview)));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DictionarySearchResultItem item = getItem(position);

            // For a null item the recycled WebView keeps whatever content it showed before.
            if (item != null) {
                String text = item.getMidashi();
                String content = Util.parseMidashi(text);
                // The top URL is the base, so relative links and resources in the parsed text
                // resolve against it.
                holder.midashiView.loadDataWithBaseURL(getResources().getString(R.string.smtapp_top_url), content, "text/html", "utf-8", "");
            }

            holder.midashiView.setTag(position);
            return convertView;
        }

        private class ViewHolder {
            public WebView midashiView;
        }
    }
}
