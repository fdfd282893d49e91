/*
 * Drives the search tab under Robolectric against the local dictionary server. Each test switches
 * to a free user (some later to paid), starts the app, then acts by typing, clicking and pressing
 * back, and asserts on the fragment returned by current(), on view texts, on the HTML last loaded
 * into WebViews and on the latest alert. The helpers look views up only in the current fragment's
 * view, build list rows through the adapter and call settle() after each action, so the next
 * assertion reads the screen that action leads to. A @Before hook clears the static instance of
 * both keyword-content classes, and an @After hook pauses the controller.
 */
package jp.co.welvolio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jp.co.welvolio.android.api.APIRequest;
import jp.co.welvolio.android.api.AsyncRequestTask;
import jp.co.welvolio.android.keywordcontents.DailyPhrase;
import jp.co.welvolio.android.keywordcontents.MonthlyVocabulary;
import jp.co.welvolio.android.search.MonthlyVocabularyActivity;
import jp.co.welvolio.android.search.SearchFilterInformationActivity;
import jp.co.welvolio.android.search.SearchResultActivity;
import jp.co.welvolio.android.search.SearchResultDetailActivity;
import jp.co.welvolio.android.search.dictionary.DailyConciseKokugoActivity;
import jp.co.welvolio.android.search.dictionary.ExceedEtoJActivity;
import jp.co.welvolio.android.search.dictionary.ExceedJtoEActivity;
import jp.co.welvolio.android.util.Util;
import server.DictionaryServer;

public class SearchTabTest extends AppTestBase {

    /** the first monthly word of each month in the server's data */
    private static final String[] MONTH_WORDS = "正月 節分 雛祭り 花見 新緑 梅雨 七夕 花火 月見 紅葉 七五三 師走".split(" ");
    /** the server's daily phrases: the koji-kotowaza entries */
    private static final String PHRASES = ".*(石の上にも三年|急がば回れ|馬の耳に念仏|猿も木から落ちる|猫に小判).*";

    /**
     * Runs before every test. Through reflection it sets the static field named instance to null
     * on both classes; the first argument of f.set is the target object, which a static field
     * ignores. Without this step, the month word or phrase loaded by an earlier test in the same
     * JVM could be what the next test reads.
     */
    @Before
    public void noCachedWords() throws Exception {
        for (Class<?> c : new Class<?>[] {MonthlyVocabulary.class, DailyPhrase.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * Pauses the activity controller after each test, but only if one was set; a test that never
     * started the app leaves it null.
     */
    @After
    public void pause() {
        if (controller != null) {
            controller.pause();
        }
    }

    /**
     * Looks the id up only inside the current fragment's view, so an id that belongs to another
     * screen is not found here. The generic return lets callers assign to any View subtype without
     * a cast; a wrong type fails with ClassCastException at that assignment.
     */
    private <T extends View> T find(int id) {
        return current().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    /**
     * Gives the data of the last loadDataWithBaseURL call, as the WebView's Robolectric shadow
     * recorded it.
     */
    private static String html(View webView) {
        return shadowOf((WebView) webView).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Builds a fresh row from the adapter instead of reading a laid-out child, so rows off screen,
     * such as position 23 of 24, can be inspected too. A null convertView makes the adapter create
     * a new row view.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Sends only the ACTION_DOWN of the back key, then settles so the previous screen is current
     * before the next step.
     */
    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /**
     * Clicks the entry whose toString equals the name, passing the position as the row id too. A
     * name that is not in the list fails the test with an AssertionError carrying that name,
     * instead of silently clicking nothing.
     */
    private void openDictionary(String name) {
        ListView list = find(R.id.search_dictionary_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i).toString())) {
                list.performItemClick(row(list, i), i, i);
                settle();
                return;
            }
        }
        throw new AssertionError(name);
    }

    /** types the word, taps the match (0: none) and the search button */
    private void search(String word, int match) {
        ((EditText) find(R.id.search_filter_search_word)).setText(word);
        // Match 0 leaves the match choice as the screen has it. The first search test uses this to
        // show that searching with no mode chosen stays on the filter screen.
        if (match != 0) {
            click(find(match));
        }
        click(find(R.id.search_filter_start_button));
    }

    private String rowHtml(int listId, int position) {
        return html(row(find(listId), position).findViewById(R.id.search_result_list_item_text));
    }

    /**
     * Clicks the row as a tap would, using the position as the id, then settles so the screen the
     * tap opens is current.
     */
    private void tapRow(int listId, int position) {
        ListView list = find(listId);
        list.performItemClick(row(list, position), position, position);
        settle();
    }

    private String str(int id) {
        return activity.getString(id);
    }

    /** the result range text: "1～" + last + "件／" */
    private String range(int last) {
        // For last = 20 this gives "1", the tilde resource, "20", the piece resource and the slash
        // resource. That is the header range before paging, built from the app's own strings.
        return "1" + str(R.string.tilde) + last + str(R.string.piece) + str(R.string.slash);
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** the WebView's client as a tap on a link of the page calls it */
    private static void followLink(WebView view, String url) {
        // The boolean that shouldOverrideUrlLoading returns is ignored; only what the app does for
        // the link is checked, a new entry or an error alert. settle() lets that screen or dialog
        // appear.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request(url));
        settle();
    }

    /**
     * MONTH_WORDS is indexed by the 0-based Calendar.MONTH, so January gives index 0. The date
     * must equal Util.getDateStr for now, and the list must have one row per name in the free name
     * array, in the same order.
     */
    @Test
    public void searchTopShowsDateWordsOfTheMonthDailyPhraseAndTheFreeList() {
        free();
        start();
        assertTrue(current() instanceof SearchActivity);
        assertEquals(Util.getDateStr(new Date()), text(R.id.today_date));
        String word = MONTH_WORDS[Calendar.getInstance().get(Calendar.MONTH)];
        // The monthly word is not checked right after start; the test waits until the WebView's
        // HTML contains it.
        waitFor(() -> html(find(R.id.search_monthly_vocabulary_text)).contains(word));
        assertTrue(html(find(R.id.search_daily_phrase_text)).matches(PHRASES));

        ListView list = find(R.id.search_dictionary_list);
        String[] names = activity.getResources().getStringArray(R.array.dictionary_name_list_free);
        assertEquals(names.length, list.getCount());
        for (int i = 0; i < names.length; i++) {
            View row = row(list, i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.search_top_dictname)).getText().toString());
            // Only these two names expect the free mark VISIBLE, and every other row expects GONE.
            // The name is the assertion message, so a failure names the row.
            boolean free = names[i].equals("デイリーコンサイス国語辞典") || names[i].equals("コンサイスEX英和辞典");
            assertEquals(names[i], free ? View.VISIBLE : View.GONE, row.findViewById(R.id.search_top_free_mark).getVisibility());
        }
    }

    /**
     * On the English-Japanese dictionary: a search with no match mode stays on the filter screen.
     * Left match lists 20 of 24 hits and pages to 24 after one failed try. Right match on "e"
     * finds 5, exact match opens the detail directly, and a word with no hits shows the empty
     * notice.
     */
    @Test
    public void dictionarySearchByLeftExactAndRightMatchPagesAndShowsZeroHits() throws Exception {
        free();
        start();
        openDictionary("コンサイスEX英和辞典");
        Fragment filter = current();
        assertTrue(filter instanceof ExceedEtoJActivity);
        assertEquals("コンサイスEX英和辞典", text(R.id.search_filter_title));
        search("over", 0);
        assertSame(filter, current());

        search("over", R.id.search_filter_left_match);
        assertTrue(current() instanceof SearchResultActivity);
        assertNull(latestAlert());
        assertEquals("コンサイスEX英和辞典 over " + range(20) + " 24 " + str(R.string.in), text(R.id.search_result_dictionary_name) + " "
                + text(R.id.search_result_word) + " " + text(R.id.search_result_paging) + " " + text(R.id.search_result_word_num)
                + " " + text(R.id.search_result_word_unit2));
        ListView list = find(R.id.search_result_list);
        // 20 rows of the first page plus the footer, which the ListView's count includes.
        assertEquals(20 + 1, list.getCount());
        assertTrue(rowHtml(R.id.search_result_list, 0).contains("<b>over</b>"));
        // the next page fails once; the footer asks for the same page again
        clickWhileFailing("smtapp_search_word_list.action", find(R.id.result_list_footer_button));
        // The failed request must leave the 20 loaded rows as they were, so the next click can
        // fetch the same page.
        assertEquals(20 + 1, list.getCount());
        click(find(R.id.result_list_footer_button));
        // The remaining four rows are appended, giving 24 + 1 with the footer still counted even
        // though it is GONE afterwards.
        assertEquals(24 + 1, list.getCount());
        assertTrue(rowHtml(R.id.search_result_list, 23).contains("<b>overwork</b>"));
        assertEquals(range(24), text(R.id.search_result_paging));
        assertEquals(View.GONE, find(R.id.result_list_footer_button).getVisibility());

        back();
        search("e", R.id.search_filter_right_match);
        assertEquals("5", text(R.id.search_result_word_num));
        assertTrue(rowHtml(R.id.search_result_list, 0).contains("<b>overcome</b>"));

        back();
        search("over", R.id.search_filter_exact_match);
        // An exact match goes straight to the detail, so back lands on the filter screen and not
        // on a result list.
        assertTrue(current() instanceof SearchResultDetailActivity);
        assertTrue(html(find(R.id.search_result_detail)).contains("…の上に；…を越えて；終わって。"));
        back();
        assertTrue(current() instanceof ExceedEtoJActivity);

        search("zzz", R.id.search_filter_left_match);
        assertEquals("0", text(R.id.search_result_word_num));
        // With zero hits the list is hidden and the notice is shown. Its button returns to the
        // filter screen with the typed word still in the box.
        assertEquals(View.GONE, find(R.id.search_result_list).getVisibility());
        assertTrue(find(R.id.search_result_nothing_notice).isShown());
        click(find(R.id.search_result_nothing_back_to_top_button));
        assertTrue(current() instanceof ExceedEtoJActivity);
        assertEquals("zzz", text(R.id.search_filter_search_word));
    }

    /**
     * For a free user, the first hit's detail disables adding to the word list and shows the
     * upgrade link. Following the entry's link opens another entry, a mailto link ends in the
     * system error alert, and back-to-top returns to the filter screen with the word kept.
     */
    @Test
    public void resultRowOpensTheDetailItsLinkTheTargetAndFreeUsersCannotAddWords() {
        free();
        start();
        openDictionary("デイリーコンサイス国語辞典");
        search("はな", R.id.search_filter_left_match);
        assertEquals("2", text(R.id.search_result_word_num));
        tapRow(R.id.search_result_list, 0);
        assertTrue(current() instanceof SearchResultDetailActivity);
        assertEquals("デイリーコンサイス国語辞典", text(R.id.search_result_detail_title));
        WebView detail = find(R.id.search_result_detail);
        assertTrue(html(detail).contains("桜の花を見て楽しむこと。"));
        assertFalse(find(R.id.search_result_detail_add_vocabulary_button).isEnabled());
        TextView upgrade = find(R.id.to_guide_from_dictionary_link);
        assertTrue(upgrade.isShown());
        assertEquals("http://localhost:18081/upgrade.html", upgrade.getUrls()[0].getURL());

        // (?s) lets . cross line breaks in the HTML. The greedy leading .* makes the captured href
        // the last one in the page, and the suffix is appended before the link is followed.
        followLink(detail, html(detail).replaceAll("(?s).*href=\"([^\"]*)\".*", "$1") + ",from=,to");
        assertTrue(html(find(R.id.search_result_detail)).contains("春に淡紅色の花を咲かせる木。"));
        followLink(find(R.id.search_result_detail), "mailto:someone");
        assertEquals("システムエラーが発生しました。", message(latestAlert()));

        click(find(R.id.search_result_detail_back_to_top_button));
        assertTrue(current() instanceof DailyConciseKokugoActivity);
        assertEquals("はな", text(R.id.search_filter_search_word));
    }

    /**
     * paid() runs after start, so the detail hides the upgrade link. After the add is confirmed,
     * the test reads member1's word list straight from the server, decoding its Shift_JIS bytes.
     */
    @Test
    public void paidMemberAddsTheWordToTheWordList() throws Exception {
        free();
        start();
        paid();
        openDictionary("スーパー大辞林3.0");
        search("あいさつ", R.id.search_filter_exact_match);
        assertTrue(current() instanceof SearchResultDetailActivity);
        assertFalse(find(R.id.to_guide_from_dictionary_link).isShown());
        click(find(R.id.search_result_detail_add_vocabulary_button));
        AlertDialog confirm = latestAlert();
        assertEquals("この単語を単語帳に登録しますか？", message(confirm));
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        AlertDialog done = latestAlert();
        assertEquals("単語帳に登録しました。", message(done));
        assertEquals("単語帳を見る", done.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        String words = new String(new URL("http://localhost:18080/smtapp_myword_top.action?smtapp=11&openId=member1")
                .openStream().readAllBytes(), "Shift_JIS");
        // The server's list holds the headword HTML-escaped, so the bold tags appear as entities.
        assertTrue(words.contains("&lt;b&gt;あいさつ&lt;/b&gt;"));
    }

    /**
     * The other-dictionary dialog lists 15 entries. Choosing index 14, the last one, opens that
     * dictionary's filter screen with the typed word carried over. Its title then opens the
     * how-to-search page.
     */
    @Test
    public void otherDictionaryCarriesTheWordAndHowToSearchOpensItsPage() {
        free();
        start();
        openDictionary("スーパー大辞林3.0");
        ((EditText) find(R.id.search_filter_search_word)).setText("ねこ");
        click(find(R.id.search_filter_other_dictionary_button));
        AlertDialog dialog = latestAlert();
        assertEquals(str(R.string.other_dictionaly_title), shadowOf(dialog).getTitle().toString());
        ListView others = dialog.getListView();
        assertEquals(15, others.getCount());
        assertEquals("グランドコンサイス英和辞典", others.getItemAtPosition(0).toString());
        assertEquals("コンサイスEX和英辞典", others.getItemAtPosition(14).toString());
        shadowOf(dialog).clickOnItem(14);
        settle();
        assertTrue(current() instanceof ExceedJtoEActivity);
        assertEquals("コンサイスEX和英辞典", text(R.id.search_filter_title));
        assertEquals("ねこ", text(R.id.search_filter_search_word));

        click(find(R.id.search_filter_information_title));
        assertTrue(current() instanceof SearchFilterInformationActivity);
        assertTrue(texts(current().getView()).startsWith("検索のしかた\n"));
    }

    /**
     * Each of three left-match searches shows 4 hits and an alert with the remaining count put
     * into search_result_message. The fourth search gets the remain_limit alert, whose negative
     * button returns to the search top.
     */
    @Test
    public void freeUsersTrialSearchesCountDownToTheNoRemainDialog() {
        free();
        start();
        openDictionary("スーパー大辞林3.0");
        // left runs 2, 1, 0, so there are exactly three trial searches before the limit.
        for (int left = 2; left >= 0; left--) {
            search("あ", R.id.search_filter_left_match);
            assertEquals("4", text(R.id.search_result_word_num));
            assertEquals(activity.getString(R.string.search_result_message, String.valueOf(left)), message(latestAlert()));
            back();
        }
        search("あ", R.id.search_filter_left_match);
        AlertDialog none = latestAlert();
        assertEquals(str(R.string.remain_limit), message(none));
        assertEquals("会員登録", none.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("無料版トップへ", none.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(none.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(current() instanceof SearchActivity);
    }

    /**
     * The proverb dictionary has its own search box and button. One kana finds 3 entries, and row
     * 1 is the one opened.
     */
    @Test
    public void kojiKotowazaFindsByPartialMatchAndOpensTheDetail() {
        free();
        start();
        openDictionary("故事ことわざ辞典");
        assertEquals("故事ことわざ辞典", text(R.id.koji_kotowaza_title));
        ((EditText) find(R.id.koji_kotowaza_search_word)).setText("に");
        click(find(R.id.koji_kotowaza_search_button));
        assertEquals("3", text(R.id.search_result_word_num));
        assertTrue(rowHtml(R.id.search_result_list, 1).contains("馬の耳に念仏"));
        tapRow(R.id.search_result_list, 1);
        assertTrue(html(find(R.id.search_result_detail)).contains("いくら言い聞かせても効き目がない。"));
    }

    @Test
    public void monthlyWordsListTheMonthAndPastMonthsAndOpenAWord() throws Exception {
        free();
        start();
        click(find(R.id.search_monthly_vocabulary_button));
        assertTrue(current() instanceof MonthlyVocabularyActivity);
        assertEquals("今月のことば", text(R.id.monthly_vocabulary_title));
        // Both are 0-based months. (month + 11) % 12 is the month before, wrapping January (0) to
        // December (11); the label shows past + 1, so it reads 12 in January.
        int month = Calendar.getInstance().get(Calendar.MONTH), past = (month + 11) % 12;
        // Two words of the month plus the footer.
        assertEquals(2 + 1, ((ListView) find(R.id.monthly_vocabulary_list)).getCount());
        assertTrue(rowHtml(R.id.monthly_vocabulary_list, 0).contains(MONTH_WORDS[month]));

        assertEquals((past + 1) + "月のことば", text(R.id.past_vocabulary_month_1));
        click(find(R.id.past_vocabulary_month_1));
        assertEquals((past + 1) + "月のことば", text(R.id.monthly_vocabulary_title));
        assertTrue(rowHtml(R.id.monthly_vocabulary_list, 0).contains(MONTH_WORDS[past]));
        tapRow(R.id.monthly_vocabulary_list, 0);
        assertTrue(current() instanceof SearchResultDetailActivity);
        assertEquals("デイリーコンサイス国語辞典", text(R.id.search_result_detail_title));
        assertTrue(html(find(R.id.search_result_detail)).contains(MONTH_WORDS[past]));

        // a month whose words fail to come still shows the list's footer of other months
        back();
        clickWhileFailing("smtapp_monthly_word_list.action", find(R.id.past_vocabulary_month_2));
        assertEquals(View.VISIBLE, find(R.id.monthly_vocabulary_list).getVisibility());
    }

    /**
     * Keeps the bracketed part of the page, brackets included. The detail opened by the title
     * button must contain exactly that text.
     */
    @Test
    public void dailyPhraseButtonOpensThePhrasesDetail() {
        free();
        start();
        String phrase = html(find(R.id.search_daily_phrase_text)).replaceAll("(?s).*(【.*】).*", "$1");
        assertTrue(phrase.matches(PHRASES));
        click(find(R.id.search_daily_phrase_title_button));
        assertTrue(current() instanceof SearchResultDetailActivity);
        assertEquals("故事ことわざ辞典", text(R.id.search_result_detail_title));
        assertTrue(html(find(R.id.search_result_detail)).contains(phrase));
    }

    /**
     * A free user choosing the phrasebook starts an intent for the upgrade page, and the screen
     * stays on the search top.
     */
    @Test
    public void freeUserChoosingThePhrasebookGetsTheUpgradePage() {
        free();
        start();
        openDictionary("会話集");
        assertEquals("http://localhost:18081/upgrade.html", nextStartedActivity().getDataString());
        assertTrue(current() instanceof SearchActivity);
    }

    /** issue 3: a token the server does not accept (it holds another key) and a path it does not know */
    @Test
    public void rejectedTokenOpensTheEntryPageAndAnUnknownPathShowsTheSystemError() throws Exception {
        free();
        start();
        openDictionary("コンサイスEX英和辞典");
        // Reads the Properties of the server object that DictionaryServer.start(18080) returns and
        // swaps the token key for the one search. finally restores it even if the search throws,
        // so later tests keep the accepted key.
        Field field = DictionaryServer.class.getDeclaredField("conf");
        field.setAccessible(true);
        Properties conf = (Properties) field.get(DictionaryServer.start(18080));
        String key = conf.getProperty("free_user_token_key");
        conf.setProperty("free_user_token_key", "another-key");
        try {
            search("over", R.id.search_filter_left_match);
        } finally {
            conf.setProperty("free_user_token_key", key);
        }
        // A rejected token starts an intent for the entry page and leaves the result screen on its
        // nothing notice.
        assertEquals("http://localhost:18081/entry.html", nextStartedActivity().getDataString());
        assertTrue(find(R.id.search_result_nothing_notice).isShown());

        // A request built by hand to a path the server does not know, run with the current
        // fragment as its handler, must end in the system error alert.
        APIRequest unknown = new APIRequest();
        unknown.setUrl(activity.getString(R.string.smtapp_top_url) + "smtapp_unknown.action");
        unknown.setParams(new Hashtable<>());
        new AsyncRequestTask((APIHandler) current()).execute(unknown);
        settle();
        assertEquals("システムエラーが発生しました。", message(latestAlert()));

        // a request whose screen is left before it runs still closes the spinner, with no crash
        AsyncRequestTask late = new AsyncRequestTask((APIHandler) current());
        back();
        late.execute(unknown);
        settle();
        assertFalse(activity.getDialog().isShowing());
    }
}
