/*
 * Builds the search top tab, which holds today's date, a tappable list of dictionaries, a
 * monthly-word panel, a daily-phrase panel and an auto-flipping slider. The two panels read cached
 * singletons and call the API only when the cache reports that it needs an update. The async reply
 * comes back through handleAPIResponse, which saves the result into the singleton and then renders
 * it. onResume and onPause start and stop the slider and the monthly-word changer, so they run
 * only while the fragment is resumed. A shared static Calendar, set in init, feeds the date label,
 * the month title, the cache checks and the request parameters.
 */
package jp.co.welvolio.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import jp.co.welvolio.android.annotation.GaEventMeta;
import jp.co.welvolio.android.annotation.GaScreen;
import jp.co.welvolio.android.api.APIRequest;
import jp.co.welvolio.android.api.APIResponse;
import jp.co.welvolio.android.api.AsyncRequestTask;
import jp.co.welvolio.android.api.DictionarySearchDetialResultItem;
import jp.co.welvolio.android.api.DictionarySearchResultItem;
import jp.co.welvolio.android.api.HTTPRequestParser;
import jp.co.welvolio.android.api.ResponseItem;
import jp.co.welvolio.android.keywordcontents.DailyPhrase;
import jp.co.welvolio.android.keywordcontents.MonthlyVocabulary;
import jp.co.welvolio.android.keywordcontents.MonthlyVocabularyChanger;
import jp.co.welvolio.android.search.MonthlyVocabularyActivity;
import jp.co.welvolio.android.search.SearchResultDetailActivity;
import jp.co.welvolio.android.types.APIResultType;
import jp.co.welvolio.android.ui.SearchTopDictionaryListAdapter;
import jp.co.welvolio.android.util.ReproWrapper;
import jp.co.welvolio.android.util.Util;

@GaScreen(name = "検索トップ")
public class SearchActivity extends BaseTabFragment {
    /**
     * Static, so it is shared by every instance. init resets it to the current time, and the cache
     * checks, request year and month, and saved timestamps all read that moment rather than the
     * clock at the time the response arrives.
     */
    private static final Calendar nowCal = Calendar.getInstance();

    private ListView dictionaryListView = null;

    /**
     * Set after the list has been rebuilt in onResume for a free-to-register account, so that
     * rebuild happens at most once per instance.
     */
    private boolean isInitedDictionaryList = false;
    // スライダー
    private ViewFlipper flipper;

    // 今月のことば表示変化
    private MonthlyVocabularyChanger mvChanger;

    /**
     * The constructor overwrites this, so it always points to the most recently constructed
     * instance.
     */
    public static BaseTabFragment mSearchActivity = null;

    /**
     * Created in onCreate from the module factory's needRepro flag. Every tap handler below sends
     * its Repro event through it.
     */
    private ReproWrapper reproWrapper;

    public SearchActivity(){
        mSearchActivity = this;
    }

    @Override
    public int getFrameId() {
        return R.id.search;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.reproWrapper = new ReproWrapper(XyApplication.getModuleFactory().needRepro());
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search, container, false);
        Date nowDate = new Date();
        // Refreshes the shared calendar each time the view is created. This has to happen before
        // the init calls below, because they all read nowCal.
        nowCal.setTime(nowDate);

        TextView todayDate = (TextView) view.findViewById(R.id.today_date);
        todayDate.setText(Util.getDateStr(nowCal.getTime()));

        this.initDictionaryList(view);
        this.initMonthlyVocaburaly(view);
        this.initDailyPhrase(view);

        flipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
        flipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_right));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_from_right));

        // The slider advances every 5000 ms. Auto-start is off, so it only flips once onResume
        // calls startFlipping.
        flipper.setFlipInterval(5000);
        flipper.setAutoStart(false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume where isFreeToRegist holds, the adapter is built again from
        // DictionaryContext's current dictionaries, and the flag then blocks any further rebuilds.
        if (XyAccountManager.isFreeToRegist() && !isInitedDictionaryList) {
            this.initDictionaryList(getView());
            isInitedDictionaryList = true;
        }

        // The null checks cover the case where a view or a rendered monthly word does not exist
        // yet. mvChanger stays null until setMonthlyVocabulary2View has run.
        if (null != flipper && !flipper.isFlipping()) {
            flipper.startFlipping();
        }
        if (null != mvChanger && !mvChanger.isActive()) {
            mvChanger.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping both here keeps the slider and the word changer from running while the fragment
        // is paused.
        if (null != flipper) {
            flipper.stopFlipping();
        }
        if (null != mvChanger) {
            mvChanger.stop();
        }
    }

    /**
     * Each call creates a new adapter and click listener over DictionaryContext's dictionary list,
     * with mediumblue passed as the colour.
     */
    private void initDictionaryList(View view) {
        // 辞書一覧
        ListView dictionaryListView = (ListView) view.findViewById(R.id.search_dictionary_list);
        dictionaryListView.setClickable(false);

        //色の変更
        SearchTopDictionaryListAdapter dicAdaptor = new SearchTopDictionaryListAdapter(getContext(),
                DictionaryContext.getInstance().getDictionaries(),
                0, Util.getColor(getResources(), R.color.mediumblue, getContext()));

        dictionaryListView.setAdapter(dicAdaptor);

        dictionaryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // clickable is inherited state. While it is false, every tap handler in this class
                // returns without doing anything.
                if (!clickable) {
                    return;
                }

                // The tap position is used directly as an index into getDictionaries(), so that
                // list must have the same order and size as the one the adapter was built from.
                DictionaryContext.WelvolioDictionary dic = DictionaryContext.getInstance().getDictionaries().get(position);
                // Entries with a null or empty class name ignore the tap. Only a class name that
                // loads leads to the branch below.
                if (dic.getClassName() != null && dic.getClassName().length() > 0) {
                    Class<?> cl = null;
                    try {
                        // The stored class name is relative to the package_search string. An
                        // unknown name is logged and the tap does nothing.
                        cl = Class.forName(getString(R.string.package_search) + "." + dic.getClassName());
                    } catch (ClassNotFoundException e) {
                        Log.e("SearchActivity", e.getMessage());
                        return;
                    }
                    // For a free account, the entry whose class name is KaiwasyuActivity opens the
                    // upgrade URL in a viewing intent instead of the dictionary screen. Its class
                    // must still load first.
                    if (XyAccountManager.isFree() && "KaiwasyuActivity".equals(dic.getClassName())) {
                        Uri uri = Uri.parse(getString(R.string.smtapp_secure_top_url)
                                + getString(R.string.smtapp_upgrade));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } else {
                        // The dictionary id is passed as "dicId" to a fragment created from the
                        // loaded class. That fragment is forwarded into the search frame.
                        Bundle args = new Bundle();
                        args.putString("dicId", dic.getId());

                        Fragment frg = Util.getInstantiateFragment(getActivity(),
                                cl.getName(), args);
                        forwardContent(frg, R.id.search);
                        XyApplication.getInstance().sendEvent(GaEventMeta.CategotyType.辞書選択.name(),
                                GaEventMeta.ActionType.ボタンクリック.name(),
                                dic.getName());
                        // The event key depends on whether Util treats the class name as a trial
                        // dictionary: repro_track_9 for a trial dictionary and repro_track_8
                        // otherwise. The log line makes the same choice.
                        reproWrapper.track(Util.isTrialDictionary(dic.getClassName(), SearchActivity.super.getContext()) ?
                               getString(R.string.repro_track_9) : getString(R.string.repro_track_8));
                        Log.d("Repro_tracking", Util.isTrialDictionary(dic.getClassName(), SearchActivity.super.getContext()) ?
                                getString(R.string.repro_track_9) : getString(R.string.repro_track_8));
                    }
                }
            }
        });

    }

    /**
     * Wires the monthly-word button and sets up the panel WebView. It then either requests fresh
     * monthly words or renders the cached ones.
     */
    private void initMonthlyVocaburaly(View view) {
        ImageButton monthlyVocabularyTitleButton = (ImageButton) view
                .findViewById(R.id.search_monthly_vocabulary_button);
        monthlyVocabularyTitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickable) {
                    return;
                }
                Bundle args = new Bundle();
                // search_id carries the current time in milliseconds.
                args.putLong("search_id", (new Date()).getTime());

                Fragment frg = Util.getInstantiateFragment(getActivity(),
                        MonthlyVocabularyActivity.class.getName(), args);
                forwardContent(frg);
                XyApplication.getInstance().sendEvent(GaEventMeta.CategotyType.今月のことば.name(),
                        GaEventMeta.ActionType.ボタンクリック.name(),
                        "");
                reproWrapper.track(getString(R.string.repro_track_6));
                Log.d("Repro_tracking", getString(R.string.repro_track_6));
            }
        });

        WebView monthly = (WebView) view
                .findViewById(R.id.search_monthly_vocabulary_text);
        WebSettings settings = monthly.getSettings();
        // Text is zoomed to 50 percent over a default font size parsed from a string resource.
        // parseInt throws if that resource is not an integer.
        settings.setTextZoom(50);
        settings.setDefaultFontSize(Integer.parseInt(getResources().getString(R.string.webview_font_size_textview)));

        // setMixedContentMode exists only from Lollipop onward, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){ //ミックスコンテンツを許可する
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Calendar.MONTH counts from zero, so one is added: in March the value is 2 and the title
        // becomes "3月のことば". This title is loaded into the WebView before the cache check below.
        String title =  Integer.toString(nowCal.get(Calendar.MONTH) + 1) + "月のことば";
        loadHTMLDirectly(monthly, title);
        // Returning true consumes every touch event, so the WebView never receives scrolls or
        // taps.
        monthly.setOnTouchListener(new View.OnTouchListener() {
           @Override
           public boolean onTouch(View v, MotionEvent event) {
              return true;
              }
        });

        MonthlyVocabulary vocabulary = MonthlyVocabulary.getInstance();
        // The cache is checked against nowCal's time.
        if (vocabulary.needUpdate(nowCal.getTime())) {
            requestMonthlyVocabulary(view);
            // api 結果ハンドラーでsetMonthlyVocabulary2Viewが呼ばれる。
        } else {
            setMonthlyVocabulary2View(view);
        }
    }

    /**
     * Sets up the daily-phrase WebView with the same zoom, font and mixed-content settings as the
     * monthly panel. It then wires its button and renders or requests the phrase.
     */
    private void initDailyPhrase(View view) {
        WebView daily = (WebView) view.findViewById(R.id.search_daily_phrase_text);
        WebSettings settings = daily.getSettings();
        settings.setTextZoom(50);
        settings.setDefaultFontSize(Integer.parseInt(getResources().getString(R.string.webview_font_size_textview)));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){ //ミックスコンテンツを許可する
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        daily.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ImageButton dailyvocabularyTitleButton = (ImageButton) view
                .findViewById(R.id.search_daily_phrase_title_button);
        dailyvocabularyTitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickable) {
                    return;
                }
                Bundle args = new Bundle();
                // SearchResultDetailActivity receives the flag daily_phrase_require set to true
                // instead of a search id.
                args.putBoolean("daily_phrase_require", true);
                Fragment frg = Util.getInstantiateFragment(getActivity(),
                        SearchResultDetailActivity.class.getName(), args);
                forwardContent(frg);
                XyApplication.getInstance().sendEvent(GaEventMeta.CategotyType.毎日名句.name(),
                        GaEventMeta.ActionType.ボタンクリック.name(),
                        "");
                reproWrapper.track(getString(R.string.repro_track_7));
                // The log adds a "(ボタン)" suffix that the tracked event does not carry.
                Log.d("Repro_tracking", getString(R.string.repro_track_7) + "(ボタン)");
            }
        });

        DailyPhrase phrase = DailyPhrase.getInstance();
        // If the cached phrase needs an update for nowCal's time, the phrase is only requested
        // here. handleAPIResponseDaily renders it once the reply arrives.
        if (phrase.needUpdate(nowCal.getTime())) {
            requestDailyPhrase();
        } else {
            setDailyPhrase2View(view);
        }
    }

    /**
     * 毎日名句取得要求
     */
    private void requestDailyPhrase() {
        APIRequest apiRequest = new APIRequest();
        String url = getString(R.string.smtapp_top_url)
                + getString(R.string.smtapp_search_daily_hitokoto);
        apiRequest.setUrl(url);
        Hashtable<String, String> params = new Hashtable<String, String>();
        apiRequest.setParams(params);

        // ロード画面なしで要求する
        AsyncRequestTask requestTask = new AsyncRequestTask(this);
        // This task is built with only this handler. The monthly request below also passes the
        // main activity.
        requestTask.execute(apiRequest);
    }

    /**
     * 今月のことば取得要求
     */
    private void requestMonthlyVocabulary(View view) {
        APIRequest apiRequest = new APIRequest();

        String url = getString(R.string.smtapp_top_url)
                + getString(R.string.smtapp_monthly_word_list);
        apiRequest.setUrl(url);
        Map<String, String> params = new Hashtable<String, String>();
        // Year and month come from nowCal, with the month made one-based. For March 2024 the
        // parameters are year "2024" and month "3".
        params.put("year", Integer.toString(nowCal.get(Calendar.YEAR)));
        params.put("month", Integer.toString(nowCal.get(Calendar.MONTH) + 1));
        apiRequest.setParams(params);
        AsyncRequestTask requestTask = new AsyncRequestTask(this, getMainActivity());
        requestTask.execute(apiRequest);
    }

    /**
     * Both panel requests may be in flight at once, and synchronized keeps their handling serial.
     * The response type picks the handler, and any other type is only logged.
     */
    @Override
    public synchronized void handleAPIResponse(APIResponse response) {
        int responseType = response.getResponseType();
        // 5: 今月のことば, 2: 毎日名句
        if (HTTPRequestParser.RESPONSE_TYPE_MONTHLY_WORD_LIST == responseType) {
            handleAPIResponseMonthly(response);
        } else if (HTTPRequestParser.RESPONSE_TYPE_SEARCH_WORD_DETAIL == responseType) {
            handleAPIResponseDaily(response);
        } else {
            Log.w("handleAPIResponse", "invalid response-type. responseType="
                    + responseType);
        }
    }

    /**
     * 今月のことば取得結果処理
     */
    private void handleAPIResponseMonthly(APIResponse response) {
        // A null or empty response returns without saving, which leaves the cache and the view
        // unchanged.
        List<ResponseItem> respItem = null;
        if (response != null
                && response.getResponseItemList().size() > 0) {
            respItem = response.getResponseItemList();
        }
        if (respItem == null) {
            return;
        }
        MonthlyVocabulary vocabulary = MonthlyVocabulary.getInstance();
        // The words are saved under nowCal's time, which is the moment the view was created.
        vocabulary.saveValues(nowCal.getTime(), respItem);
        setMonthlyVocabulary2View(getView());
    }

    /**
     * 毎日名句取得結果処理
     */
    private void handleAPIResponseDaily(APIResponse response) {
        DictionarySearchDetialResultItem dailyPhrase = null;
        String midashi = null;
        // The result type must be OK and the list must be non-empty. The first item is cast to
        // DictionarySearchDetialResultItem, so it must be of that type.
        if (response != null
                && response.getResultType() == APIResultType.OK.getCode()
                && response.getResponseItemList().size() > 0) {
            dailyPhrase = (DictionarySearchDetialResultItem) response
                    .getResponseItemList().get(0);
            midashi = dailyPhrase.getMidashi();
        }
        // A missing or empty midashi skips both the save and the render.
        if (midashi == null || midashi.length() <= 0) {
            return;
        }

        DailyPhrase phrase = DailyPhrase.getInstance();
        phrase.saveValue(nowCal.getTime(), dailyPhrase);
        setDailyPhrase2View(getView());

    }

    private void setDailyPhrase2View(View view) {
        DailyPhrase phrase = DailyPhrase.getInstance();
        // The stored word is cast to DictionarySearchResultItem. When no word is stored, a single
        // space is loaded instead.
        DictionarySearchResultItem item = (DictionarySearchResultItem) phrase.getWord();
        String midashi = item != null ? item.getMidashi() : " ";
        // Only the <b> and </b> tags are stripped. Any other markup reaches the WebView as is.
        midashi = midashi.replace("<b>", "");
        midashi = midashi.replace("</b>", "");
        WebView daily = (WebView) view.findViewById(R.id.search_daily_phrase_text);
        loadHTMLDirectly(daily, midashi);
    }

    /**
     * Each call replaces mvChanger with a new changer bound to the WebView and starts it. onResume
     * and onPause then control that newest instance.
     */
    private void setMonthlyVocabulary2View(View view) {
        // 今月のことば
        WebView monthlyVocabulary = (WebView) view
                .findViewById(R.id.search_monthly_vocabulary_text);
        mvChanger = new MonthlyVocabularyChanger(this, monthlyVocabulary);
        mvChanger.start();
    }
}
