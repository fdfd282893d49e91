/*
 * Drives the haiku dictionary screens under Robolectric through AppTestBase's helpers. Each test
 * starts as a free user, opens the dictionary from the search top, fills the search field and taps
 * one of the five condition buttons. It then checks the shown texts, the HTML loaded into each
 * result row's web view, and which screen is current. The helpers re-read the current fragment's
 * view on every call, so they are used only after settle() has let a screen change finish.
 * nextDay() clears the stored trial count so one test can run more searches than a free user's
 * limit allows.
 */
package jp.co.welvolio.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

import jp.co.welvolio.android.AppTestBase;
import jp.co.welvolio.android.DictionaryContext;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.search.dictionary.HototogisuSinsaijikiActivity;
import jp.co.welvolio.android.util.PreferenceAccesser;

public class HototogisuTest extends AppTestBase {

    /**
     * The tests index these buttons by position: the first test pairs BUTTONS[i] with words[i] and
     * heads[i], and other tests use BUTTONS[0], BUTTONS[1] and BUTTONS[3] directly.
     */
    static final int[] BUTTONS = {R.id.hototogisu_search_kigo_button, R.id.hototogisu_search_ku_button,
            R.id.hototogisu_search_kamiku_button, R.id.hototogisu_search_nakaku_button, R.id.hototogisu_search_shimoku_button};

    /** A free user starts the app and taps the haiku dictionary in the search top's list. */
    private void openHaiku() {
        free();
        start();
        ListView list = view().findViewById(R.id.search_dictionary_list);
        List<DictionaryContext.WelvolioDictionary> dics = DictionaryContext.getInstance().getDictionaries();
        // Matches the dictionary by id "18" rather than by a fixed row, so the test does not
        // depend on the list's order; the row is passed as both position and id.
        for (int i = 0; i < dics.size(); i++) {
            if ("18".equals(dics.get(i).getId())) list.performItemClick(null, i, i);
        }
        // settle() lets the fragment switch complete before current() is checked.
        settle();
        assertTrue(current() instanceof HototogisuSinsaijikiActivity);
    }

    private View view() {
        // Resolved on each call, so a view fetched before a screen change still belongs to the old
        // screen.
        return current().getView();
    }

    private void search(int button, String word) {
        ((EditText) view().findViewById(R.id.hototogisu_sinsaijiki_search_word)).setText(word);
        click(view().findViewById(button));
    }

    private void back() {
        // Only ACTION_DOWN is sent; settle() then lets the back navigation replace the current
        // fragment.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** The trial count starts again, as on the next day. */
    private void nextDay() {
        // Clearing search_time lets the free searches start over; the first test calls this before
        // each of its five searches, so the limit checked in
        // freeUserSeesRemainingSearchesThenTheLimit never interrupts them.
        new PreferenceAccesser(activity).register("search_time", null);
    }

    static String html(View web) {
        // Reads what was last passed to loadDataWithBaseURL through the Robolectric shadow; the
        // view must be a WebView, or the cast throws.
        return shadowOf((WebView) web).getLastLoadDataWithBaseURL().data;
    }

    /** The HTML of each row of the list, without its header and footer. */
    static List<String> rows(ListView list) {
        // The list has header or footer views added, so its adapter is a HeaderViewListAdapter;
        // unwrapping it keeps positions 0 to count-1 on data rows only.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with a null convertView, so rows scrolled off screen are
            // included too.
            rows.add(html(adapter.getView(i, null, list).findViewById(R.id.search_result_list_item_text)));
        }
        return rows;
    }

    /** Words the search area shares with this one. */
    private String s(int id, Object... args) {
        // Formats the resource with args, e.g. s(R.string.search_result_message, "2") fills in the
        // remaining count.
        return activity.getString(id, args);
    }

    private String message() {
        // Reads the message of the most recent alert through the platform's android.R.id.message
        // view.
        return ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void wordUnderEachConditionListsHitsPagesAndZeroHits() throws Exception {
        openHaiku();
        String[] words = {"春", "の", "五月雨", "鐘", "秋の暮"};
        // Each head holds the condition, the shown range and the total; for i == 1 the total 25
        // exceeds the first page of 20, so the screen also shows the more-results title.
        String[] heads = {"季語 - 春」\n1～3件／\n3\n", "句 - の」\n1～20件／\n25\n", "上句 - 五月雨」\n1～2件／\n2\n",
                "中句 - 鐘」\n1～2件／\n2\n", "下句 - 秋の暮」\n1～2件／\n2\n"};
        String in = s(R.string.in) + "\n";
        for (int i = 0; i < 5; i++) {
            // Reset before each search so five searches in a row stay within the free limit.
            nextDay();
            search(BUTTONS[i], words[i]);
            assertEquals("ホトトギス新歳時記\n検索結果「" + heads[i] + in + (i == 1 ? s(R.string.more_result_title) + "\n" : ""), texts(view()));
            if (i == 0) assertEquals("[<div style='white-space:pre'><b>春の海</b>（はるのうみ）</div>, "
                    + "<div style='white-space:pre'><b>春雨</b>（はるさめ）</div>, "
                    + "<div style='white-space:pre'><b>行く春</b>（ゆくはる）</div>]", rows(view().findViewById(R.id.search_result_list)).toString());
            if (i == 1) {
                // Looked up once, because the footer button stays the same view across page loads.
                View more = view().findViewById(R.id.result_list_footer_button);
                // the next page fails once; the footer asks for the same page again
                clickWhileFailing("smtapp_search_hototogisu_list.action", more);
                // After the failed request still 20 rows show; the second click adds the other 5,
                // and the head's range becomes 1～25 with the more-results title gone.
                assertEquals(20, rows(view().findViewById(R.id.search_result_list)).size());
                click(more);
                assertEquals(25, rows(view().findViewById(R.id.search_result_list)).size());
                assertEquals("ホトトギス新歳時記\n検索結果「句 - の」\n1～25件／\n25\n" + in, texts(view()));
            }
            // Returns to the search screen so the next iteration's field and buttons exist.
            back();
        }
        search(BUTTONS[0], "薔薇");
        // A word with no hits shows the count 0, the empty message and a button back to the top
        // instead of a list.
        assertEquals("ホトトギス新歳時記\n検索結果「季語 - 薔薇」\n0\n" + s(R.string.search_result_empty) + "\n"
                + s(R.string.search_result_detail_back_to_top_button_title) + "\n", texts(view()));
        click(view().findViewById(R.id.search_result_nothing_back_to_top_button));
        // The button returns to the haiku dictionary's search screen.
        assertTrue(current() instanceof HototogisuSinsaijikiActivity);
    }

    @Test
    public void hitOpensItsVerseAndCommentary() {
        openHaiku();
        search(BUTTONS[1], "蛙");
        ListView list = view().findViewById(R.id.search_result_list);
        list.performItemClick(null, 0, 0);
        settle();
        // Tapping the first hit of a ku search opens the detail with the verse and its commentary.
        assertTrue(current() instanceof HototogisuSearchResultDetailActivity);
        assertEquals("検索結果「句 - 蛙」\n", texts(view()));
        assertEquals("古池や蛙飛びこむ水の音　芭蕉", html(view().findViewById(R.id.search_result_hototogisu_ku_text)));
        assertEquals("<p><b>蛙</b>（かわず）　4月</p><p>春、田や池で鳴くかえる。</p>",
                html(view().findViewById(R.id.search_result_explanation_text)));
        // This detail hides its example block, while the month-list detail in the next test fills
        // its examples list.
        assertEquals(View.GONE, view().findViewById(R.id.search_result_example_wrapper).getVisibility());
    }

    @Test
    public void monthAndKanaListTheirWordsAndOneOpensWithItsExamples() {
        openHaiku();
        click(view().findViewById(R.id.hototogisu_sinsaijiki_monthly_kigo_list_text));
        assertTrue(current() instanceof MonthlyKigoKanaActivity);
        TextView month = view().findViewById(R.id.monthly_kigo_monthly_button);
        String[] months = activity.getResources().getStringArray(R.array.japanese_month_list);
        // Calendar.MONTH is zero-based, so it indexes the month name array directly: MONTH 2 gives
        // months[2] followed by 月.
        assertEquals(months[Calendar.getInstance().get(Calendar.MONTH)] + "月", month.getText().toString());
        click(month);
        // Item 2 of the month chooser is the third month, shown as 三月.
        shadowOf(latestAlert()).clickOnItem(2);
        assertEquals("三月", month.getText().toString());
        GridView kana = view().findViewById(R.id.kana_table);
        // Cell 36 of the kana grid keeps the same screen, while cell 25 opens the result list for
        // 三月 and は.
        kana.performItemClick(null, 36, 36);
        settle();
        assertTrue(current() instanceof MonthlyKigoKanaActivity);
        kana.performItemClick(null, 25, 25);
        settle();
        assertTrue(current() instanceof HototogisuSearchResultActivity);
        assertEquals("ホトトギス新歳時記\n月別季語「三月" + s(R.string.hyphen) + "は」\n1～2件／\n2\n" + s(R.string.in) + "\n", texts(view()));
        assertEquals("[<div style='white-space:pre'><b>春の海</b>（はるのうみ）</div>, <div style='white-space:pre'><b>春雨</b>（はるさめ）</div>]",
                rows(view().findViewById(R.id.search_result_list)).toString());

        ((ListView) view().findViewById(R.id.search_result_list)).performItemClick(null, 1, 1);
        settle();
        assertEquals("月別季語「三月" + s(R.string.hyphen) + "は」\n例：\n", texts(view()));
        assertEquals("<b>春雨</b>（はるさめ）", html(view().findViewById(R.id.search_result_sub_title)));
        assertEquals("春に静かに降る細かい雨。", html(view().findViewById(R.id.search_result_explanation_text)));
        ListView examples = view().findViewById(R.id.search_result_detail_list);
        // Unwrapped as in rows(), since the examples list also has added header or footer views.
        ListAdapter adapter = ((HeaderViewListAdapter) examples.getAdapter()).getWrappedAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals("春雨や蜂の巣つたふ屋根の漏り　芭蕉", html(adapter.getView(0, null, examples).findViewById(R.id.search_result_list_item_text)));
    }

    @Test
    public void freeUserSeesRemainingSearchesThenTheLimit() {
        openHaiku();
        // Starting from the state free() leaves, each search's alert shows 2, 1 and then 0
        // searches left, and the fourth search shows the limit message instead.
        for (String left : new String[] {"2", "1", "0"}) {
            search(BUTTONS[0], "春");
            assertEquals(s(R.string.search_result_message, left), message());
            back();
        }
        search(BUTTONS[0], "春");
        assertEquals(activity.getString(R.string.remain_limit), message());
    }

    @Test
    public void singleHitOpensItsDetailAndBackSkipsTheList() {
        openHaiku();
        search(BUTTONS[3], "雲");
        // A single hit skips the list and opens the detail directly; back then returns to the
        // search screen, so no list was put in between.
        assertTrue(current() instanceof HototogisuSearchResultDetailActivity);
        assertEquals("検索結果「中句 - 雲」\n", texts(view()));
        assertEquals("蟻の道雲の峰よりつづきけん　一茶", html(view().findViewById(R.id.search_result_hototogisu_ku_text)));
        back();
        assertTrue(current() instanceof HototogisuSinsaijikiActivity);
    }
}
