/*
 * Displays the detail of one seasonal-word search as a fragment: a title, optional HTML header
 * sections and a list of HTML entries, each rendered in a WebView. onCreateView reads the
 * arguments, picks a HototogisuMode from which ids are present, resets the screen in initView and
 * sends the request in requestSearchWord. handleAPIResponse then shows header sections and list
 * rows depending on that mode. The root view, the header and the adapter are each built once and
 * kept in fields, so later calls reuse the same objects and whatever content they already hold.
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
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.XyAccountManager;
import jp.co.welvolio.android.annotation.GaScreen;
import jp.co.welvolio.android.api.APIRequest;
import jp.co.welvolio.android.api.APIResponse;
import jp.co.welvolio.android.api.AsyncRequestTask;
import jp.co.welvolio.android.api.DictionarySearchDetialResultItem;
import jp.co.welvolio.android.api.ResponseItem;
import jp.co.welvolio.android.util.PreferenceAccesser;
import jp.co.welvolio.android.util.Util;

/**
 * ほととぎす　新歳時記活動
 * 　季語名／月別季語／用例要件
 */
@GaScreen(name = "ホトトギス新歳時記語句詳細")
public class HototogisuSearchResultDetailActivity extends BaseTabChildFragment {
    /**
     * Created once in onCreateView and emptied by initView; only TukibetuKigo responses add rows
     * to it, so in Hototogisu mode the list holds just the header.
     */
    private SearchResultAdapter mResultListAdapter;

    /**
     * 検索結果<br/>
     * BaseTabChildFragment Viewキャッシュ対応追加
     */
    private View view;


    // 前画面（季語パス／季語名／月別季語）から引き継ぐ引数
    /**季語パス */
    private String  mHotoId = null;

    /**季語ID */
    private String mKigoId = null;

    /** 季語名／月別季語コード */
    private String mTitle = null;

    /**検索キーワード */
    private String mSearchCond = null;

    /** 引数：詳細画面を開いた時点で検索した検索ID */
    private long mSearchId = 0;

    /** 処理区分（季語名／月別季語） */
    private HototogisuMode  mHototogisuMode = HototogisuMode.None;


    /**
     * リストのヘッダ（初回アクセス時に生成）
     */
    private View listHeader = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (view == null) {
            // Reached only on the first call, while no cached view exists.
            View rootView = inflater.inflate(R.layout.hototogisu_search_result_detail, container, false);

            // The list must really be a WebViewListView, because the adapter passes its parent to
            // each row WebView as a touch listener.
            ListView resultList = (WebViewListView) rootView.findViewById(R.id.search_result_detail_list);
            // The header is added before setAdapter, which platform versions that reject headers
            // added after the adapter also accept.
            resultList.addHeaderView(getHeader());
            getHeader().setVisibility(View.VISIBLE);
            mResultListAdapter = new SearchResultAdapter(getContext());
            resultList.setAdapter(mResultListAdapter);

            // ----------------------------------
            // 前画面（季語名／月別季語リスト）から引数取得
            // ----------------------------------
            Bundle    args         = getArguments();
            // getArguments must not be null here, or the first getString throws a
            // NullPointerException.
            String    title        = args.getString("title");                    // タイトル（季語名／月別季語）
            String    search_cond  = args.getString("search_cond");              // 前画面の検索キーワード…タイトルに使用
            String    hoto_id      = args.getString("hoto_id");                  // 新季語分類hotoIdの場合のみ指定
            String    kigo_id      = args.getString("kigo_id");                  // パターン：「月別季語」「新季語分類」の場合のみ指定
            long      search_id    = args.getLong("search_id");                  // 詳細画面を開いた時点で検索した検索ID

            // 処理区分
            if (hoto_id != null && kigo_id != null) {            // パターン：新季語分類
                mHototogisuMode = HototogisuMode.Hototogisu;
            } else if (kigo_id != null) {                                // パターン：月別季語
                mHototogisuMode = HototogisuMode.TukibetuKigo;
            } else {
                // 例外パターン
                throw new RuntimeException("illegal mode.");
            }

            // Fields are copied only for a new search id, because initView and requestSearchWord
            // read them rather than the local arguments.
            if(mSearchId != search_id) {
                mSearchId = search_id;
                mTitle = title;                                 // タイトル（季語名／月別季語）
                mSearchCond = search_cond;                      // 前画面の検索キーワード…タイトルに使用
                mHotoId = hoto_id;                              // 新季語分類hotoIdの場合のみ指定
                mKigoId = kigo_id;                              // パターン：「月別季語」「新季語分類」の場合のみ指定
                // initView must run before the request, since it clears the adapter and hides the
                // header sections that the response then fills and shows.
                initView(rootView);
                requestSearchWord();
            }
            view = rootView;
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Puts every optional part of the screen into an empty, hidden state and sets the title text
     * from mTitle and mSearchCond.
     */
    private void initView(final View view) {
        // ------------------------------
        // 初期化—検索画面固有の部分
        // ------------------------------
        // 検索キーワード
        TextView title_textview = (TextView) view.findViewById(R.id.search_result_title);                  // キーワード

        // 季語名／月別季語コード
        WebView sub_title_textview = (WebView) view.findViewById(R.id.search_result_sub_title);            // サブタイトル
        sub_title_textview.setVisibility(View.GONE);
        WebSettings koshomoji_sub_settings = sub_title_textview.getSettings();
        // The text is shown at 75% of the default font size of 24.
        koshomoji_sub_settings.setTextZoom(75);
        koshomoji_sub_settings.setDefaultFontSize(24);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            koshomoji_sub_settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Loading empty content clears any earlier HTML. The base URL from smtapp_top_url is what
        // relative references in later content resolve against.
        sub_title_textview.loadDataWithBaseURL(getResources().getString(R.string.smtapp_top_url), "", "text/html", "utf-8", "");
        // ホトトギスの句
        WebView hototogisu_ku_txt = (WebView)getHeader().findViewById(R.id.search_result_hototogisu_ku_text);
        hototogisu_ku_txt.loadDataWithBaseURL(getResources().getString(R.string.smtapp_top_url), "", "text/html", "utf-8", "");
        hototogisu_ku_txt.setVisibility(View.GONE);

        // 検索結果内の先頭の説明（季語説明）
        WebView search_result_explanation_txt = (WebView)getHeader().findViewById(R.id.search_result_explanation_text);
        search_result_explanation_txt.loadDataWithBaseURL(getResources().getString(R.string.smtapp_top_url), "", "text/html", "utf-8", "");
        LinearLayout wrapper_layout_search_result_explanation = (LinearLayout)getHeader().findViewById(R.id.search_result_explanation_wrapper);
        // The whole explanation block is hidden, not just its WebView, so its label disappears
        // too.
        wrapper_layout_search_result_explanation.setVisibility(View.GONE);

        // 検索結果内の先頭の「例：」文字列
        LinearLayout wrapper_search_result_example = (LinearLayout)getHeader().findViewById(R.id.search_result_example_wrapper);
        wrapper_search_result_example.setVisibility(View.GONE);

        // タイトル
        switch (mHototogisuMode) {
            case TukibetuKigo:               // 月別季語画面から遷移
                title_textview.setText(mTitle + getString(R.string.hototogisu_kagikakko_s) + mSearchCond + getString(R.string.hototogisu_kagikakko_e));
                break;
            case Hototogisu:                   // パターン：新季語分類
                title_textview.setText(mTitle + getString(R.string.hototogisu_kagikakko_s) + mSearchCond + getString(R.string.hototogisu_kagikakko_e));
                break;
        }

        // 検索結果
        mResultListAdapter.clear();

    }


    // -----------------------------------------
    // 詳細検索リクエスト
    // -----------------------------------------
    private void requestSearchWord() {
        // The values go into a Hashtable, which rejects null with a NullPointerException. mKigoId
        // is non-null in both modes, and mHotoId is non-null in Hototogisu mode.
        APIRequest request = new APIRequest();
        Map<String, String> params = new Hashtable<String, String>();
        request.setParams(params);

        params.put("kigoId", mKigoId);
        // TukibetuKigo sends only kigoId, while Hototogisu also sends hotoId and uses a different
        // endpoint path appended to the top URL.
        switch (mHototogisuMode) {
            case TukibetuKigo:               // 月別季語画面から遷移
                request.setUrl(getString(R.string.smtapp_top_url) + getString(R.string.smtapp_search_hototogisu_detail));
                break;
            case Hototogisu:                   // パターン：新季語分類
                params.put("hotoId", mHotoId);
                request.setUrl(getString(R.string.smtapp_top_url) + getString(R.string.smtapp_search_hototogisu_detail2));
                break;
        }

        // The request runs on an AsyncRequestTask that is given this fragment.
        new AsyncRequestTask(this).execute(request);
    }


    @Override
    public void handleAPIResponse(final APIResponse response) {
        // The list is used only when the response is non-null and has at least one item. An empty
        // result leaves the screen as initView left it, with no dialog and nothing saved to
        // preferences.
        List<ResponseItem> response_item_list = null;
        if(response != null && response.getResponseItemList().size() > 0) {
            response_item_list = response.getResponseItemList();
        }

        if (response_item_list != null && response_item_list.size() > 0) {
            // ---------------------------
            // 検索上残回数表示
            // 　　無料会員のとき、残回数を取得して表示する。
            // 　　無料会員以外は表示しない。
            // ---------------------------
            String remain_num = response.getRemainNum();
            // For free accounts the dialog shows 3 minus the returned remaining number. For
            // example, "1" gives 2. A non-numeric value makes parseInt throw
            // NumberFormatException.
            if(XyAccountManager.isFree() && remain_num != null) {
                int count = 3 - Integer.parseInt(remain_num);
                AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
                builder.setMessage(getContext().getApplicationContext().getString(R.string.search_result_message, String.valueOf(count)));
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }

            // The remaining number and search time are stored for every account type, but only
            // when the remaining number is present.
            PreferenceAccesser accesser = new PreferenceAccesser(getContext().getApplicationContext());
            if(remain_num != null){
                accesser.register("remain_num", remain_num);
                accesser.register("search_time", response.getSearchTime());
            }

            switch (mHototogisuMode) {
                case TukibetuKigo:               // 月別季語画面から遷移
                    // サブタイトル（WebView）
                    WebView koshomoji_sub_excerpt = (WebView)getView().findViewById(R.id.search_result_sub_title);
                    if (response.getSearchCond() != null && response.getSearchCond().length() > 0) {
                        koshomoji_sub_excerpt.loadDataWithBaseURL(getResources().getString(R.string.smtapp_top_url), response.getSearchCond(), "text/html", "utf-8", "");
                        koshomoji_sub_excerpt.setVisibility(View.VISIBLE);
                    }

                    // 季語説明
                    if (response.getKigoKaisetu() != null && response.getKigoKaisetu().length() > 0) {
                        LinearLayout wrapper_search_result_explanation = (LinearLayout)getHeader().findViewById(R.id.search_result_explanation_wrapper);
                        wrapper_search_result_explanation.setVisibility(View.VISIBLE);

                        WebView search_result_text = (WebView)getHeader().findViewById(R.id.search_result_explanation_text);
                        WebSettings  settings = search_result_text.getSettings();
                        settings.setTextZoom(75);
                        settings.setDefaultFontSize(Integer.parseInt(getResources().getString(R.string.webview_font_size_textarea)));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                        }
                        search_result_text.loadDataWithBaseURL(getResources().getString(R.string.smtapp_top_url), response.getKigoKaisetu(), "text/html", "utf-8", "");
                    }
                    // 例：文字列表示
                    if(response_item_list != null && response_item_list.size() > 0) {
                        LinearLayout wrapper_search_result_example = (LinearLayout)getHeader().findViewById(R.id.search_result_example_wrapper);
                        wrapper_search_result_example.setVisibility(View.VISIBLE);
                    }

                    for (ResponseItem responseItem : response_item_list) {
                        // Every item must be a DictionarySearchDetialResultItem, or the cast
                        // throws ClassCastException.
                        DictionarySearchDetialResultItem item = (DictionarySearchDetialResultItem) responseItem;

                        mResultListAdapter.add(item);
                    }
                    break;


                case Hototogisu:                   // パターン：新季語分類
                    // Only the first item is used: its detail goes into the header, and no rows
                    // are added to the list.
                    DictionarySearchDetialResultItem detail_item = (DictionarySearchDetialResultItem)response_item_list.get(0);

                    // ホトトギスの句 （WebView）
                    if (detail_item.getDetail() != null && detail_item.getDetail().length() > 0) {
                        WebView search_result_text = (WebView) getHeader().findViewById(R.id.search_result_hototogisu_ku_text);
                        WebSettings settings = search_result_text.getSettings();
                        settings.setTextZoom(75);
                        settings.setDefaultFontSize(Integer.parseInt(getResources().getString(R.string.webview_font_size_textarea)));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                        }
                        search_result_text.loadDataWithBaseURL(getResources().getString(R.string.smtapp_top_url), detail_item.getDetail(), "text/html", "utf-8", "");
                        search_result_text.setVisibility(View.VISIBLE);
                    }

                    // 季語説明 （WebView）
                    if (response.getKigoKaisetu() != null && response.getKigoKaisetu().length() > 0) {
                        LinearLayout wrapper_search_result_explanation = (LinearLayout)getHeader().findViewById(R.id.search_result_explanation_wrapper);
                        wrapper_search_result_explanation.setVisibility(View.VISIBLE);

                        WebView search_result_text = (WebView) getHeader().findViewById(R.id.search_result_explanation_text);
                        WebSettings settings = search_result_text.getSettings();
                        settings.setTextZoom(75);
                        settings.setDefaultFontSize(Integer.parseInt(getResources().getString(R.string.webview_font_size_textarea)));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                        }
                        search_result_text.loadDataWithBaseURL(getResources().getString(R.string.smtapp_top_url), response.getKigoKaisetu(), "text/html", "utf-8", "");
                    }

                    break;
            }

            // リスト行数が4以下になる場合にリストの高さを調整
            ListView resultList = (ListView) getView().findViewById(R.id.search_result_detail_list);
            int elmcnt = resultList.getCount();

            Log.d("ListDebug", "elmcnt:" + Integer.toString(elmcnt));
            // With more than 4 entries the height set by the layout is kept.
            if(4 >= elmcnt){
                ViewGroup.LayoutParams layoutparams = resultList.getLayoutParams();
                layoutparams.height = Util.getListHeightPx(elmcnt + 1,256);
                resultList.setLayoutParams(layoutparams);
            }
        }
    }

    /**
     * Inflates the header on first use with the fragment's inflater and no parent, then returns
     * the same view on every later call.
     */
    private View getHeader() {
        if(listHeader == null) {
            listHeader = getLayoutInflater().inflate(R.layout.hototogisu_search_result_detail_list_header, null);
        }

        return listHeader;
    }

    /**
     * WebView表示対応
     */
    private class SearchResultAdapter extends ArrayAdapter<DictionarySearchDetialResultItem> {

        private final LayoutInflater mInflater;

        public SearchResultAdapter(final Context context) {
            super(context, 0);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        /*
         * 検索結果リストを表示
         * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        public View getView(final int position, final View view, final ViewGroup parent) {
            // If the parent is not a WebViewListView, the stack trace is printed and the row
            // WebView gets a null touch listener.
            WebViewListView listview_parent = null;
            try {
                listview_parent = (WebViewListView)parent;
            } catch (Exception e) {
                e.printStackTrace();
            }

            View convertView = view;
            ViewHolder holder;

            // WebView settings and the touch listener are applied only when a row is first
            // inflated. Recycled rows keep them through the ViewHolder stored as the row's tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.search_result_list_item, null);

                holder = new ViewHolder();
                holder.detailView = (WebView)convertView.findViewById(R.id.search_result_list_item_text);

                // Touch events on each row WebView are passed to the list, since the WebView would
                // otherwise receive them first.
                holder.detailView.setOnTouchListener(listview_parent);
                WebSettings  settings = holder.detailView.getSettings();
                settings.setTextZoom(75);
                settings.setDefaultFontSize(Integer.parseInt(getResources().getString(R.string.webview_font_size_listview)));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }


            // A null item leaves a recycled row showing the HTML of the item it last displayed.
            DictionarySearchDetialResultItem item = this.getItem(position);
            if (item != null) {
                String detail = item.getDetail();
                holder.detailView.loadDataWithBaseURL(getResources().getString(R.string.smtapp_top_url), detail, "text/html", "utf-8", "");
            }

            // The WebView's own tag holds the position, separate from the row view's tag, which
            // holds the ViewHolder.
            holder.detailView.setTag(Integer.valueOf(position));

            return convertView;
        }

        /**
         * Caches the row's WebView so recycled rows skip the findViewById lookup.
         */
        private class ViewHolder {
            /** 解説 */
            public WebView detailView;
        }

    }
}
