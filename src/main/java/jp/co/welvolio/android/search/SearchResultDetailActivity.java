/*
 * Shows the detail of one dictionary entry as HTML in a WebView, with a header, footer and
 * background chosen by the selected tab, plus buttons to register the word in the vocabulary list.
 * The detail either arrives ready in the argument bundle or is fetched by an async API request.
 * The request URL and parameters depend on "detail_type", and handleAPIResponse passes the reply
 * on to setDetailView. Links tapped inside the WebView are parsed into a new bundle that opens a
 * fresh instance of this same fragment. setupHeaderFooter must run before setDetailView, because
 * it picks the title view that setDetailView writes to. Registration goes from the shared click
 * listener, which checks the flag set by setDetailView, to addVocabularyList, and its OK reply
 * comes back through handleAPIResponse.
 */
package jp.co.welvolio.android.search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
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

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.DictionaryContext;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.XyAccountManager;
import jp.co.welvolio.android.XyApplication;
import jp.co.welvolio.android.annotation.GaEventMeta;
import jp.co.welvolio.android.annotation.GaScreen;
import jp.co.welvolio.android.api.APIRequest;
import jp.co.welvolio.android.api.APIResponse;
import jp.co.welvolio.android.api.AsyncRequestTask;
import jp.co.welvolio.android.api.DictionarySearchDetialResultItem;
import jp.co.welvolio.android.api.HTTPRequestParser;
import jp.co.welvolio.android.api.ResponseItem;
import jp.co.welvolio.android.types.APIParamType;
import jp.co.welvolio.android.types.APIResultType;
import jp.co.welvolio.android.types.DetailLinkType;
import jp.co.welvolio.android.types.DictionaryType;
import jp.co.welvolio.android.types.TabType;
import jp.co.welvolio.android.util.ReproWrapper;
import jp.co.welvolio.android.util.Util;

/**
 * Activity class of 検索結果詳細
 */
@GaScreen(name = "")
public class SearchResultDetailActivity extends BaseTabChildFragment {
    /**
     * Cached root view; onCreateView builds and loads everything only while this is null, so a
     * fragment shown again reuses the same view and sends no new request.
     */
    private View view;
    /**
     * Header TextView picked by setupHeaderFooter for the current tab; setDetailView writes the
     * dictionary name into it.
     */
    TextView searchDictionaryView;
    /**
     * Set by setDetailView from the item's registable value; it stays false until a detail has
     * loaded, so an early tap on a register button shows the error dialog.
     */
    private boolean isMywordRegistable;
    /**
     * The search and history register buttons share one listener; for free accounts both are
     * disabled in onCreateView.
     */
    private Button registVocabularyButtonSearch;
    private Button registVocabularyButtonHistory;
    private Button backToDictionaryTopButton;

    /**
     * Created in onCreate and used for the tracking calls in onCreateView and handleAPIResponse.
     */
    private ReproWrapper reproWrapper;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        reproWrapper = new ReproWrapper(XyApplication.getModuleFactory().needRepro());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle bundle) {
        // Inflation, listeners, loading and tracking happen only on the first call; later calls
        // return the cached view unchanged.
        if (view == null) {
            view = inflater.inflate(R.layout.search_result_detail, container, false);

            WebView webView = view.findViewById(R.id.search_result_detail);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            // On Lollipop and later, mixed content is allowed so that an https page can still load
            // http resources.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            // One listener instance serves both register buttons, since the decision depends only
            // on this fragment's state.
            View.OnClickListener addVocabularyListener = new SearchResultDetailActivity.AddVocabularyOnClickListener(this);
            registVocabularyButtonSearch = view.findViewById(R.id.search_result_detail_add_vocabulary_button);
            registVocabularyButtonSearch.setOnClickListener(addVocabularyListener);
            registVocabularyButtonHistory = view.findViewById(R.id.history_add_vocabulary_button);
            registVocabularyButtonHistory.setOnClickListener(addVocabularyListener);
            // Free accounts cannot register words: both buttons are disabled and a guide link is
            // shown instead. Its HTML text embeds a URL built from two string resources, and
            // LinkMovementMethod makes the anchor tappable.
            if (XyAccountManager.isFree()) {
                registVocabularyButtonSearch.setEnabled(false);
                registVocabularyButtonHistory.setEnabled(false);
                TextView linkView = view.findViewById(R.id.to_guide_from_dictionary_link);
                linkView.setVisibility(View.VISIBLE);
                linkView.setMovementMethod(LinkMovementMethod.getInstance());
                linkView.setText(Util.getFromHtml(
                        getActivity().getApplicationContext().getString(R.string.to_guide_from_dictionary
                                , new Object[] {getString(R.string.smtapp_secure_top_url) + getString(R.string.smtapp_upgrade)})));
            }
            // 辞書名押下
            TextView dictionaryView = view.findViewById(R.id.search_result_detail_title);
            // Tapping the dictionary name returns to the dictionary top without carrying the
            // search word.
            dictionaryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    backToDictionaryTop(false);
                }
            });
            // 辞書へ戻る
            backToDictionaryTopButton = view.findViewById(R.id.search_result_detail_back_to_top_button);
            // The back button passes true so that backToDictionaryTop carries the current search
            // word along.
            backToDictionaryTopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    backToDictionaryTop(true);
                }
            });

            // 引数がない場合はここで処理を止める。
            Bundle args = getArguments();
            // Without arguments, header and footer are not set up and nothing is loaded or
            // tracked; the bare layout is returned.
            if (args == null) {
                return view;
            }
            // Must come before setDetailView, which writes into the header view chosen here.
            setupHeaderFooter(view);

            // A serialized detail item in the arguments is rendered directly, with no network
            // call.
            if (Util.getSerializable(args, "dictionary_search_detail_result", DictionarySearchDetialResultItem.class) != null) {
                // 詳細結果を受け取っている場合はAPI通信不要。
                DictionarySearchDetialResultItem item = Util.getSerializable(args, "dictionary_search_detail_result", DictionarySearchDetialResultItem.class);
                setDetailView(item, view);

            } else {
                // 通信を使用し、結果を取得する。
                APIRequest detailRequest = new APIRequest();
                // Hashtable throws NullPointerException on a null value, which is why gid and ggm
                // are checked before put; each other value read from the arguments must be
                // present.
                Map<String, String> params = new Hashtable<>();

                // URL作成
                String url = getString(R.string.smtapp_top_url);
                // The daily phrase uses a fixed endpoint with no parameters; the word id comes
                // back in the reply and is stored in handleAPIResponse.
                if (args.getBoolean("daily_phrase_require", false)) {
                    url += getString(R.string.smtapp_search_daily_hitokoto);
                }
                else {

                    // detail_type is optional; when it is absent, detailType stays null and the
                    // final else branch is used.
                    DetailLinkType detailType = null;
                    if (Util.getSerializable(args, "detail_type", DetailLinkType.class) != null) {
                        detailType = Util.getSerializable(args, "detail_type", DetailLinkType.class);
                    }

                    // Each link type adds its own path to the base URL and sends its own parameter
                    // set. For example, katuyou sends the dictionary id and katuyouType, while
                    // katuyouDetail sends only katuyouId.
                    if (DetailLinkType.katuyou.equals(detailType)) {
                        url += DetailLinkType.katuyou.getLinkUrl();
                        params.put(APIParamType.dicId.getName(), getDicId());
                        params.put(APIParamType.katuyouType.getName(), args.getString(APIParamType.katuyouType.getName()));
                    }
                    else if (DetailLinkType.katuyouDetail.equals(detailType)) {
                        url += DetailLinkType.katuyouDetail.getLinkUrl();
                        params.put(APIParamType.katuyouId.getName(), args.getString(APIParamType.katuyouId.getName()));
                    }
                    else if(DetailLinkType.example.equals(detailType) || DetailLinkType.summary.equals(detailType)) {
                        url += detailType.getLinkUrl();
                        params.put(APIParamType.dicId.getName(), getDicId());
                        params.put(APIParamType.wordId.getName(), getWordId());
                        if (args.getString(APIParamType.gid.getName()) != null) {
                            params.put(APIParamType.gid.getName(), args.getString(APIParamType.gid.getName()));
                        }
                        if (args.getString(APIParamType.ggm.getName()) != null) {
                            params.put(APIParamType.ggm.getName(), args.getString(APIParamType.ggm.getName()));
                        }
                    }
                    else if(DetailLinkType.kanrenpage.equals(detailType)) {
                        url += detailType.getLinkUrl();
                        params.put(APIParamType.dicId.getName(), getDicId());
                        params.put(APIParamType.pageId.getName(), args.getString(APIParamType.pageId.getName()));
                    }
                    else if(DetailLinkType.henkapage.equals(detailType)) {
                        url += detailType.getLinkUrl();
                        params.put(APIParamType.dicId.getName(), getDicId());
                        params.put(APIParamType.pageId.getName(), args.getString(APIParamType.pageId.getName()));
                    }
                    else {
                        // Plain word detail: the endpoint comes from the DictionaryType found by
                        // the dictionary id, and the dictionary id and word id are sent.
                        url += DictionaryType.getByDicId(getDicId()).getDetailUrl();
                        params.put(APIParamType.dicId.getName(), getDicId());
                        params.put(APIParamType.wordId.getName(), getWordId());
                    }
                    // An optional "next" value is forwarded only when it is non-empty; this
                    // applies to every branch except the daily phrase.
                    String next = args.getString("next");
                    if (Util.isNotEmpty(next)) {
                        params.put(APIParamType.next.getName(), next);
                    }
                }
                detailRequest.setUrl(url);
                detailRequest.setParams(params);
                // The reply arrives later in handleAPIResponse, which renders it through
                // setDetailView.
                new AsyncRequestTask(this).execute(detailRequest);
            }
            Log.e("resultDetail", "setcontetBg");
            // Colors the content for the vocabulary and history tabs; the search tab keeps the
            // layout's default.
            setContetBgColor(view);

            reproWrapper.track(getString(R.string.repro_track_20));
            Log.d("Repro_tracking", getString(R.string.repro_track_20));

           // The dictionary-name profile value is sent only when the name is non-empty, while the
           // log line runs in either case.
           String  userDicName = getDictionaryName();
            if(userDicName!=null && userDicName.length()>0) {
                reproWrapper.setStringUserProfile(getString(R.string.repro_profile_4), getDictionaryName());
            }
            Log.d("Repro_tracking_profile",getString(R.string.repro_profile_4)+": "+userDicName);

        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        isParentCalled();
    }

    /**
     * Shows exactly one of the three header and footer pairs, according to the selected tab, and
     * keeps that header as the title view. If the position matches none of the three tab ids,
     * visibility is left as in the layout and searchDictionaryView is not set.
     */
    private void setupHeaderFooter (View view) {
        View searchHeader = view.findViewById(R.id.search_result_detail_title);
        View voabularyHeader = view.findViewById(R.id.vocabulary_detail_title);
        View historyHeader = view.findViewById(R.id.history_detail_title);

        View searchFooter = view.findViewById(R.id.search_footer);
        View voabularyFooter = view.findViewById(R.id.voabulary_footer);
        View historyFooter = view.findViewById(R.id.history_footer);
        // The tab layout's selected position is compared with each TabType's tab id.
        int selectedTabId = getMainActivity().getTabLayout().getSelectedTabPosition();

        if (selectedTabId == TabType.searchTab.getTabId()) {
            //　辞書名タイトル
            searchDictionaryView = (TextView) searchHeader;
            //　表示設定
            searchHeader.setVisibility(View.VISIBLE);
            searchFooter.setVisibility(View.VISIBLE);
            voabularyHeader.setVisibility(View.GONE);
            voabularyFooter.setVisibility(View.GONE);
            historyHeader.setVisibility(View.GONE);
            historyFooter.setVisibility(View.GONE);
            // backボタンの表示
            String searchWord = getArguments().getString("search_word");
            // In the search tab the register button is always shown, and the back-to-top button
            // only when a non-empty search word was passed in.
            if (searchWord != null && searchWord.length() > 0) {
                registVocabularyButtonSearch.setVisibility(View.VISIBLE);
                backToDictionaryTopButton.setVisibility(View.VISIBLE);
            } else {
                // 検索ワードがない場合は辞書top遷移ボタン非表示。
                registVocabularyButtonSearch.setVisibility(View.VISIBLE);
                backToDictionaryTopButton.setVisibility(View.GONE);
            }
        } else if (selectedTabId == TabType.vocabularyListTab.getTabId()) {
            //　辞書名タイトル
            searchDictionaryView = (TextView) voabularyHeader;
            //　表示設定
            searchHeader.setVisibility(View.GONE);
            searchFooter.setVisibility(View.GONE);
            voabularyHeader.setVisibility(View.VISIBLE);
            voabularyFooter.setVisibility(View.VISIBLE);
            historyHeader.setVisibility(View.GONE);
            historyFooter.setVisibility(View.GONE);
        } else if (selectedTabId == TabType.searchHistoryTab.getTabId()) {
            //　辞書名タイトル
            searchDictionaryView = (TextView) historyHeader;
            //　表示設定
            searchHeader.setVisibility(View.GONE);
            searchFooter.setVisibility(View.GONE);
            voabularyHeader.setVisibility(View.GONE);
            voabularyFooter.setVisibility(View.GONE);
            historyHeader.setVisibility(View.VISIBLE);
            historyFooter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles both the detail replies requested in onCreateView and the registration reply
     * requested by addVocabularyList.
     */
    @Override
    public void handleAPIResponse(final APIResponse response) {
        super.handleAPIResponse(response);
        // These four response types carry a detail item to render; any other type falls through to
        // the OK check.
        if (HTTPRequestParser.RESPONSE_TYPE_SEARCH_WORD_DETAIL == response.getResponseType() || HTTPRequestParser.RESPONSE_TYPE_KATUYOU == response.getResponseType()
                || HTTPRequestParser.RESPONSE_TYPE_KATUYOU_DETAIL == response.getResponseType() || HTTPRequestParser.RESPONSE_TYPE_KANREN == response.getResponseType()) {
            // responseIdが一致する場合は詳細画面の説明部分を出力
            List<ResponseItem> responseItemList = response.getResponseItemList();

            // An empty or null item list is ignored, leaving the WebView blank.
            if(responseItemList != null && responseItemList.size() > 0) {
                // Only the first item is used, and it is cast to the detail item type.
                DictionarySearchDetialResultItem item = (DictionarySearchDetialResultItem) responseItemList.get(0);
                // 検索辞書IDを設定
                getArguments().putString("dicId", item.getDictId());
                // A daily phrase request had no word id in its arguments, so the one from the
                // reply is stored so that later reads of "wordId" from the arguments find it.
                if (getArguments().getBoolean("daily_phrase_require", false)) {
                    getArguments().putString("wordId", item.getWordId());
                }
                // getView is used because the reply arrives after onCreateView has returned.
                setDetailView(item, getView());
            }
        } else if (APIResultType.OK.getCode() == response.getResultType()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
            builder.setTitle(getString(R.string.vocabulary_add_button_title));
            builder.setMessage(getString(R.string.registed));
            //OKボタンを追加
            builder.setPositiveButton(getString(R.string.vocabulary_view_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Passing null with the vocabulary tab switches to that tab instead of pushing
                    // a fragment.
                    forwardContent(null, TabType.vocabularyListTab);

                    reproWrapper.track(getString(R.string.repro_track_23));
                    Log.d("Repro_tracking", getString(R.string.repro_track_23));


                }
            });
            builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Fills the title, configures the WebView and its link handling, loads the HTML and sets
     * isMywordRegistable; if loading fails, the method returns early and the flag keeps its
     * previous value.
     */
    private void setDetailView(DictionarySearchDetialResultItem item, View view) {

        //　辞書名タイトル
        searchDictionaryView.setText(item.getDicName());

        WebView webView = view.findViewById(R.id.search_result_detail);
        // Every link tap is handled here, and the WebView never navigates by itself, because both
        // overrides return true.
        webView.setWebViewClient(new WebViewClient() {
          public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            // Each overload acts only on its own API level, so a tap is handled once even where
            // the platform could call both.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
              shouldOverrideUrlLoading(url);
            }
            return true;
          }

          // API 24以降はこちらが呼ばれる
          public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              shouldOverrideUrlLoading(request.getUrl().toString());
            }
            return true;
          }

          //Let's unify control now
          private void shouldOverrideUrlLoading(final String urlStr) {
            Bundle bundle = new Bundle();
            // 遷移元のURLにより、遷移後のFragmentとパラメータを判断する。
            String urlD = urlStr.trim();

              // The link type is found by its URL prefix; an unknown prefix shows an error dialog
              // and opens nothing.
              DetailLinkType detailType = DetailLinkType.getByPrefix(urlD);

              if (detailType == null) {
                  AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
                  builder.setTitle(getString(R.string.error));
                  builder.setMessage(getString(R.string.system_error_message));
                  builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          dialog.dismiss();
                      }
                  });
                  AlertDialog alert = builder.create();
                  alert.show();
                  return;
              }
              bundle.putSerializable("detail_type", detailType);
              // After the prefix, the link is read as comma-separated key=value pairs. For
              // example, "a=1,b=,c" stores only a as "1"; b has an empty value and c has no "=".
              // With "a=1=2", only "1" is kept.
              urlD = urlD.substring(detailType.getPrefixPattern().length());
              String[] pSsplit = urlD.split(",");
              for (String s : pSsplit) {
                  String[] pair = s.split("=");
                  if (pair.length > 1 && Util.isNotEmpty(pair[0]) && Util.isNotEmpty(pair[1])) {
                      bundle.putString(pair[0], pair[1]);
                  }
              }
              // 検索ワード（提示ワード）がある場合のみ、その値を保持する。
              String searchWord = getArguments().getString("search_word");
              if (searchWord != null && searchWord.length() > 0) {
                  bundle.putString("search_word", searchWord);
              }

              // Opens a new instance of this class; its onCreateView finds detail_type in the
              // bundle and requests that link's content.
              Fragment fragment = Util.getInstantiateFragment(getActivity(),
                      SearchResultDetailActivity.class.getName(),
                      bundle);
              forwardContent(fragment);
          }
        });

        WebSettings webSettings = webView.getSettings();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // On Android O and later, the WebView renders offscreen ahead of time.
            webSettings.setOffscreenPreRaster(true);
        }

        //　文字サイズ
        // textSizeZoomは %で指定
        webSettings.setTextZoom(75);
        // defaultFontSizeは ピクセルサイズ指定する。
        webSettings.setDefaultFontSize(Integer.parseInt(getResources().getString(R.string.webview_font_size_textarea)));

        // loolipop対応
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        try {
            //　httpをhttpsに、#を%23に置換して表示
            loadHTML(webView,
                    item.getDetail().replace("http://", "https://").replace("#", "%23"));
        } catch (Exception ex) {
            Log.e("loadData error",ex.getMessage());
            ex.printStackTrace();
            return;
        }

        try {
            // 登録可=1 の場合のみ登録可能
           isMywordRegistable = Integer.parseInt(item.getRegistable()) == 1 ? true : false;
        } catch (Exception ex) {
            isMywordRegistable = false;
            Log.e("checkRegistable error",ex.getMessage());
            ex.printStackTrace();
        }
    }

    // Myword登録
    private void addVocabularyList() {
         AsyncRequestTask req = new AsyncRequestTask(this);

        APIRequest postRequest = new APIRequest();
        // URL作成
        String url = getString(R.string.smtapp_top_url) + getString(R.string.smtapp_myword_reg);
        Map<String, String> params = new Hashtable<String, String>();

        params.put(APIParamType.dicId.getName(), getDicId() );
        params.put(APIParamType.wordId.getName(), getWordId() );
        postRequest.setUrl(url);
        postRequest.setParams(params);

        req.execute(postRequest);

        XyApplication.getInstance().sendEvent(GaEventMeta.CategotyType.単語帳.name(), GaEventMeta.ActionType.単語帳登録.name(), DictionaryType.getNameByDicId(getDicId()));
    }

    /**
     * Opens the top screen of the current dictionary. The dictionary is looked up by the "dicId"
     * argument, and its class name is resolved under the package prefix from a string resource.
     * When no dictionary is found, the NullPointerException is caught and an error dialog is
     * shown; a class that cannot be loaded is only logged.
     */
    private void backToDictionaryTop(boolean isWordSearch) {
        String dicId = getArguments().getString("dicId");

        DictionaryContext.WelvolioDictionary dic = DictionaryContext.getInstance().getDictionaryMap().get(dicId);
        Class<?> clazz = null;
        try {
            clazz = Class.forName(getResources().getString(R.string.package_search) + "." + dic.getClassName());
        } catch (ClassNotFoundException e) {
            //class読み込み不能の場合はログ出力
            Log.e("SearchResultDetailActiv",e.getMessage());
        } catch (NullPointerException e) {
            // Dictionary取得不能の場合はエラー
            AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
            builder.setTitle(getString(R.string.error));
            builder.setMessage(getString(R.string.system_error_message));
            builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            return;
        }

        Bundle args = new Bundle();
        args.putString("dicId", dicId);
        // The search word is passed only for the back button; a title tap opens the top with just
        // the dictionary id.
        if (isWordSearch) {
            args.putString("search_word", this.getArguments().getString("search_word"));
        }
        Fragment fragment = Util.getInstantiateFragment(getActivity(), clazz.getName(), args);
        forwardContent(fragment);
    }


    /**
     * A static nested class that holds the fragment explicitly. Being nested, it can read the
     * private isMywordRegistable and call the private addVocabularyList.
     */
    private static class AddVocabularyOnClickListener implements View.OnClickListener {

        SearchResultDetailActivity activity;
        ReproWrapper reproWrapper;

        public AddVocabularyOnClickListener(SearchResultDetailActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity.getMainActivity());

            // A new wrapper is created on every click, and the dialog callbacks below use it.
            reproWrapper = new ReproWrapper(XyApplication.getModuleFactory().needRepro());

            // The flag set by setDetailView picks either a yes/no confirmation or a close-only
            // error dialog.
            if (activity.isMywordRegistable) {
                // 登録可
                // 確認ダイアログを表示する。
                builder.setTitle(activity.getString(R.string.vocabulary_add_button_title));
                builder.setMessage(activity.getString(R.string.regist_confirm));
                builder.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Registration is sent only after the user confirms; the result dialog
                        // comes from handleAPIResponse.
                        activity.addVocabularyList();

                        reproWrapper.track(activity.getString(R.string.repro_track_22));
                        Log.d("Repro_tracking", activity.getString(R.string.repro_track_22));
                    }
                });
            } else {
                // 登録不可能
                // アラートダイアログを表示する
                builder.setTitle(activity.getString(R.string.error));
                builder.setMessage(activity.getString(R.string.cant_add_vocabulary));
                builder.setNegativeButton(activity.getString(R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
            }

            AlertDialog dialog = builder.create();
            dialog.show();

            // This event is tracked on every tap, whichever dialog is shown.
            reproWrapper.track(activity.getString(R.string.repro_track_21));
            Log.d("Repro_tracking", activity.getString(R.string.repro_track_21));
        }
    }

    /**
     * Colors both the WebView and its wrapper for the vocabulary and history tabs; any other tab
     * leaves their colors unchanged.
     */
    public void setContetBgColor(View view) {

        View content = view.findViewById(R.id.search_result_detail);
        View contetWrap = view.findViewById(R.id.search_result_detail_content_wrapper);

        int selectedTabId = getMainActivity().getTabLayout().getSelectedTabPosition();

        if (selectedTabId == TabType.vocabularyListTab.getTabId()) {
            content.setBackgroundColor(Util.getColor(getResources(), R.color.cm_vcbl_white, getContext()));
            contetWrap.setBackgroundColor(Util.getColor(getResources(), R.color.cm_vcbl_white, getContext()));
        }
        else if (selectedTabId == TabType.searchHistoryTab.getTabId()) {
            content.setBackgroundColor(Util.getColor(getResources(), R.color.cm_hist_white, getContext()));
            contetWrap.setBackgroundColor(Util.getColor(getResources(), R.color.cm_hist_white, getContext()));
        }
    }
}
