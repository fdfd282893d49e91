/*
 * Contract shared by the tab fragments: navigation that shows a fragment in a frame, in the
 * current frame or on another tab, loading HTML into a WebView, accessors for the dictionary id,
 * page number and word id taken from fragment arguments, lookup of the hosting MainActivity, and
 * background tinting of views by the selected tab. The constants are Bundle argument keys, and the
 * color map is state shared by every implementer.
 */
package jp.co.welvolio.android;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import java.util.Hashtable;
import java.util.Map;

import jp.co.welvolio.android.types.TabType;

public interface BaseActivity {

    /**
     * In the fragments shown, every overload ends in the outermost BaseTabFragment, which replaces
     * the frame's content and pushes one back stack entry plus one history entry.
     */
    public void forwardContent(Fragment fragment, int frameId);

    public void forwardContent(Fragment fragment);

    public void forwardContent(Fragment fragment, TabType type);

    public void loadHTML(WebView view, String contents);

    public void loadLocalHTML(WebView view, String contents);

    public void loadHTMLDirectly(WebView view, String contents);

    public String getDicId();

    public String getPageNo();

    public String getWordId();

    public MainActivity getMainActivity();

    /**
     * Fields declared in an interface are implicitly public static final; getDicId, getPageNo and
     * getWordId read EXTRA_KEY_DICTIONARY_ID, EXTRA_KEY_PAGE_NO and EXTRA_KEY_WORD_ID from the
     * fragment's arguments Bundle.
     */
    public static String EXTRA_KEY_TITLE = "title";

    public static String EXTRA_KEY_DICTIONARY_NAME = "dictionary_name";

    public static String EXTRA_KEY_DICTIONARY_NUMBER = "dictionary_number";

    public static String EXTRA_KEY_DICTIONARY_ID = "dicId";

    public static String EXTRA_KEY_PAGE_NO = "page_no";

    public static String EXTRA_KEY_HOTO_ID = "hoto_id";

    public static String EXTRA_KEY_KIGO_ID = "kigo_id";

    public static String EXTRA_KEY_SEARCH_COND = "search_cond";

    public static String EXTRA_KEY_KAIWASYU_LANGUAGE = "kaiwasyuLanguage";

    public static String EXTRA_KEY_KAIWASYU_CORNER_ID = "kaiwasyuCornerId";

    public static String EXTRA_KEY_KAIWASYU_BRANCH_ID = "kaiwasyuBranchId";

    public static String EXTRA_KEY_KAIWASYU_BREAD_CRUMB = "kaiwasyuBreadCrumb";

    public static String EXTRA_KEY_NEXT_ID = "next";

    public static String EXTRA_KEY_SENTENCE_TYPE = "sentence_type";

    public static String EXTRA_KEY_YEAR = "year";

    public static String EXTRA_KEY_MONTH = "month";

    public static String EXTRA_KEY_USAGE_ID = "usage_id";

    public static String EXTRA_KEY_FAQ_SECTION_ID = "section_id";

    public static String EXTRA_KEY_FAQ_ID = "faq_id";

    public static String EXTRA_KEY_DETAIL_TYPE = "detail_type";

    public static String EXTRA_KEY_DETAIL_VIEW = "detail_view_key";

    public static String EXTRA_KEY_TRIAL_ID = "trial_id";

    public static String EXTRA_KEY_MATCHING_PATTERN = "matching_pattern";

    public static String EXTRA_KEY_SEARCH_ID = "search_id";

    public static String EXTRA_KEY_SEARCH_KANA = "search_kana";

    public static String EXTRA_KEY_SEARCH_KEY = "search_key";

    public static String EXTRA_KEY_SEARCH_TYPE = "search_type";

    public static String EXTRA_KEY_SEARCH_WORD = "search_word";

    public static String EXTRA_KEY_SEARCH_BUSYU = "search_busyu";

    public static String EXTRA_KEY_SEARCH_TIME = "search_time";

    public static String EXTRA_KEY_SEARCH_MONTH = "search_month";

    public static String EXTRA_KEY_REMAIN_NUM = "remain_num";

    public static String EXTRA_KEY_HEADER_TITLE = "header_title";

    public static String EXTRA_KEY_WORD_ID = "wordId";

    public static String EXTRA_KEY_DAILY_PHRASE_REQUIRE_FLAG = "daily_phrase_require";

    public static String EXTRA_KEY_MONTHLY_VOCABULARY_REQUIRE_FLAG = "monthly_vocabulary_require";

    public static String EXTRA_KEY_SEARCH_HISTORY_REQUIRE_FLAG = "search_history_require";

    public static String EXTRA_KEY_VOCABULARY_REQUIRE_FLAG = "vocabulary_require";

    public static String EXTRA_KEY_DICTIONARY_SEARCH_DETAIL_RESULT = "dictionary_search_detail_result";

    public static String KEY_SHOW_TAKE_OVER_DIALOG_FLAG = "key_show_take_over_dialog_flag";

    public static String ColorDrawable_COLOR_FIELD_NAME = "mBaseColor";

    /**
     * A single Hashtable shared by all implementers, mapping a view id to the background color it
     * had before its first tint. Entries are only added, never removed, so the first recorded
     * color for an id is kept for the life of the process.
     */
    public static Map<Integer, Integer> initialColorMap = new Hashtable<>();

    /**
     * Takes any number of view ids. Each is tinted when the vocabulary list tab is selected and
     * restored from initialColorMap otherwise.
     */
    public void switchTabBGColor(int... viewIds);
}
