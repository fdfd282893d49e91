/*
 * Tests the word-list tab (index 1) and the history tab (index 2) for paid members. viewed() first
 * seeds the server over HTTP as the given member: it searches each key and, when asked, registers
 * the first word id in the reply. tab() then starts the app, makes the user paid, ties the payment
 * to that member id and selects the tab. Each test uses its own member id because the server keeps
 * lists per member. Rows are read from the ListView's laid-out children, and dialogs are answered
 * through their shadows.
 */
package jp.co.welvolio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import jp.co.welvolio.android.history.SearchHistoryInformationActivity;
import jp.co.welvolio.android.search.SearchResultDetailActivity;
import jp.co.welvolio.android.vocabulary.VocabularyListInformationActivity;

public class VocabularyAndHistoryTest extends AppTestBase {

    /** A paid member of its own (the server keeps lists per member), on tab 1 or 2. */
    private View tab(String uid, int tab) {
        free();
        start();
        paid();
        // Ties the payment to uid, the id that viewed() sent to the server, so the tabs show the
        // words seeded for that member.
        XyAccountManager.setPayment("11", uid);
        return select(tab);
    }

    /**
     * Selects the tab by its TabLayout index and returns the current fragment's view, read after
     * settle() so it belongs to the selected tab.
     */
    private View select(int tab) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        settle();
        return current().getView();
    }

    /** What an earlier session left on the server: the member viewed these words (and registered them). */
    private static void viewed(String uid, boolean register, String... keys) throws Exception {
        for (String key : keys) {
            // Searches dicId 26 for the key as this member, with the key encoded in Shift_JIS. The
            // pattern takes the digits after the first <WORDID> tag in the reply.
            Matcher id = Pattern.compile("<WORDID>(\\d+)").matcher(get(uid, "smtapp_search_word_list.action?search=2&dicId=26&key="
                    + URLEncoder.encode(key, "Shift_JIS")));
            // A key whose reply has no word id is skipped without failing.
            if (register && id.find()) {
                get(uid, "smtapp_myword_reg.action?dicId=26&wordId=" + id.group(1));
            }
        }
    }

    private static String get(String uid, String query) throws Exception {
        // Member parameters are appended with &, so the query must already hold a ? or end in a
        // parameter. The reply is decoded as Shift_JIS.
        return new String(new URL("http://localhost:18080/" + query + "&smtapp=11&openId=" + uid).openStream().readAllBytes(), "Shift_JIS");
    }

    /** The headwords of the shown rows, one a line. */
    private static String rows(View screen, int listId) {
        StringBuilder out = new StringBuilder();
        ListView list = screen.findViewById(listId);
        // Counts only children the ListView has laid out, and takes the second child of each row
        // as its headword WebView.
        for (int i = 0; i < list.getChildCount(); i++) {
            WebView midashi = (WebView) ((ViewGroup) list.getChildAt(i)).getChildAt(1);
            out.append(shadowOf(midashi).getLastLoadDataWithBaseURL().data).append('\n');
        }
        return out.toString();
    }

    /** The page the detail screen shows. */
    private String detail() {
        return shadowOf((WebView) current().getView().findViewById(R.id.search_result_detail)).getLastLoadDataWithBaseURL().data;
    }

    private static View row(View screen, int listId, int i, int childId) {
        // i is the laid-out child index, not the adapter position.
        return ((ListView) screen.findViewById(listId)).getChildAt(i).findViewById(childId);
    }

    private static String label(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void tap(View view) {
        // Dispatches a down and then an up at (0,0) to the view itself, then settles.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        settle();
    }

    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
    }

    private static void choose(int item) {
        shadowOf(latestAlert()).clickOnItem(item);
        settle();
    }

    /**
     * The word list is newest first, so あい is above あお, and row 1 opens あお. Two positive clicks
     * answer the confirm dialog and then the done dialog; after them the word list shows 3 entries
     * with the new word on top.
     */
    @Test
    public void wordListShowsTheMembersWordsAndOpensOne() throws Exception {
        viewed("vocab1", true, "あお", "あい");
        viewed("vocab1", false, "あいさつ");
        View screen = tab("vocab1", 1);
        assertEquals("2", label(screen, R.id.vocabulary_num_title));
        assertEquals("<b>あい</b>【愛】\n<b>あお</b>【青】\n", rows(screen, R.id.vocabulary_list));
        tap(row(screen, R.id.vocabulary_list, 1, R.id.vocabulary_row_midashi));
        assertTrue(current() instanceof SearchResultDetailActivity);
        assertTrue(detail().contains("晴れた空のような色。"));
        back();

        tap(row(select(2), R.id.search_history_list, 1, R.id.search_history_row_midashi)); // あお viewed just now, then あいさつ
        click(current().getView().findViewById(R.id.history_add_vocabulary_button));
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        screen = current().getView();
        assertEquals("3", label(screen, R.id.vocabulary_num_title));
        assertEquals("<b>あいさつ</b>【挨拶】\n<b>あい</b>【愛】\n<b>あお</b>【青】\n", rows(screen, R.id.vocabulary_list));
    }

    /**
     * Newest first, the rows are あい, あいさつ and あお. After choice 0 ticks all, clicking row 1 unticks
     * あいさつ, so delete leaves only that word, on screen and on the server. Choice 0 then choice 1
     * unticks all and hides delete; clicking it anyway only alerts, and the server keeps the word.
     */
    @Test
    public void tickAllThenDeleteTheTickedWords() throws Exception {
        viewed("vocab2", true, "あお", "あいさつ", "あい");
        View screen = tab("vocab2", 1);
        View delete = screen.findViewById(R.id.vocabulary_delete_button);
        assertEquals(View.INVISIBLE, delete.getVisibility());

        click(screen.findViewById(R.id.vocabulary_list_check_all_button));
        assertEquals("単語帳の選択", shadowOf(latestAlert()).getTitle().toString());
        choose(0);
        assertEquals(View.VISIBLE, delete.getVisibility());
        click(row(screen, R.id.vocabulary_list, 1, R.id.vocabulary_row_checkbox));
        click(delete);
        assertEquals("1", label(screen, R.id.vocabulary_num_title));
        assertEquals("<b>あいさつ</b>【挨拶】\n", rows(screen, R.id.vocabulary_list));
        assertTrue(get("vocab2", "smtapp_myword_top.action?").contains("挨拶") && !get("vocab2", "smtapp_myword_top.action?").contains("【青】"));

        click(screen.findViewById(R.id.vocabulary_list_check_all_button));
        choose(0);
        click(screen.findViewById(R.id.vocabulary_list_check_all_button));
        choose(1);
        assertEquals(View.INVISIBLE, delete.getVisibility());
        click(delete);
        assertEquals("削除する単語を選択してください。", shadowOf(latestAlert()).getMessage().toString());
        assertTrue(get("vocab2", "smtapp_myword_top.action?").contains("挨拶"));
    }

    @Test
    public void historyTabShowsViewedWordsOpensTicksAndDeletes() throws Exception {
        viewed("hist1", false, "あお", "あい");
        View screen = tab("hist1", 2);
        assertEquals("2", label(screen, R.id.search_history_num_title));
        assertEquals("<b>あい</b>【愛】\n<b>あお</b>【青】\n", rows(screen, R.id.search_history_list));
        tap(row(screen, R.id.search_history_list, 1, R.id.search_history_row_midashi));
        assertTrue(detail().contains("晴れた空のような色。"));
        back();

        // Delete with nothing ticked only alerts. After ticking row 0, deleting leaves one row.
        click(screen.findViewById(R.id.search_history_delete_button));
        assertEquals("削除する履歴を選択してください。", shadowOf(latestAlert()).getMessage().toString());
        latestAlert().dismiss();
        click(row(screen, R.id.search_history_list, 0, R.id.search_history_row_checkbox));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search_history_delete_button).getVisibility());
        click(screen.findViewById(R.id.search_history_delete_button));
        assertEquals("1", label(screen, R.id.search_history_num_title));
        assertEquals("<b>あお</b>【青】\n", rows(screen, R.id.search_history_list));
    }

    /**
     * Ticks follow the word, not the row. あお is ticked at row 1; once あいさつ is added it sits at row
     * 2 and stays ticked. In history あい is ticked at row 1; once うみ is viewed it moves to row 2
     * and stays ticked.
     */
    @Test
    public void ticksSurviveTheReloadWhenTheTabComesBack() throws Exception {
        viewed("keep1", true, "あお", "あい");
        click(row(tab("keep1", 1), R.id.vocabulary_list, 1, R.id.vocabulary_row_checkbox));
        viewed("keep1", true, "あいさつ");
        click(row(select(2), R.id.search_history_list, 1, R.id.search_history_row_checkbox));
        viewed("keep1", false, "うみ");
        View screen = select(1);
        assertEquals("3", label(screen, R.id.vocabulary_num_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.vocabulary_delete_button).getVisibility());
        assertTrue(((CheckBox) row(screen, R.id.vocabulary_list, 2, R.id.vocabulary_row_checkbox)).isChecked());
        assertFalse(((CheckBox) row(screen, R.id.vocabulary_list, 1, R.id.vocabulary_row_checkbox)).isChecked());
        screen = select(2);
        assertEquals("4", label(screen, R.id.search_history_num_title));
        assertTrue(((CheckBox) row(screen, R.id.search_history_list, 2, R.id.search_history_row_checkbox)).isChecked());
        assertFalse(((CheckBox) row(screen, R.id.search_history_list, 1, R.id.search_history_row_checkbox)).isChecked());
    }

    @Test
    public void eachTabsAboutOpensItsPage() {
        View screen = tab("about1", 1);
        click(screen.findViewById(R.id.vocabulary_list_information_title));
        assertTrue(current() instanceof VocabularyListInformationActivity);
        assertTrue(texts(current().getView()).startsWith("単語帳について\n辞書の詳細画面"));

        // tab() starts the app again as the same member, then opens tab 2.
        screen = tab("about1", 2);
        click(screen.findViewById(R.id.search_history_information_title));
        assertTrue(current() instanceof SearchHistoryInformationActivity);
        assertTrue(texts(current().getView()).startsWith("検索履歴について\n辞書の詳細画面"));
    }
}
