/*
 * Walks the kanji dictionary screens from the search tab: the top's five search methods, the
 * kanji, reading, stroke, name and radical searches, their result lists and details, paging, the
 * no-hit notice, and a screen rebuilt from saved state. Result cells and rows are web views, so
 * tests find them by the text in their loaded HTML and tap them with raw touch events rather than
 * item clicks. Each helper resolves views through current(), so it must follow settle() whenever a
 * tap changes the screen. Alerts and dialog lists are read with latestAlert(), so a choice always
 * applies to the most recently shown dialog.
 */
package jp.co.welvolio.android.search.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import jp.co.welvolio.android.AppTestBase;
import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.DictionaryContext;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.search.dictionary.kanji.SearchBusyuActivity;
import jp.co.welvolio.android.search.dictionary.kanji.SearchKakusuActivity;
import jp.co.welvolio.android.search.dictionary.kanji.SearchKanjiActivity;
import jp.co.welvolio.android.search.dictionary.kanji.SearchPersonActivity;
import jp.co.welvolio.android.search.dictionary.kanji.SearchResultDetailActivity;
import jp.co.welvolio.android.search.dictionary.kanji.SearchResultListActivity;
import jp.co.welvolio.android.search.dictionary.kanji.SearchSyllabaryResultListActivity;
import jp.co.welvolio.android.search.dictionary.kanji.SearchYomiActivity;

/** The kanji dictionary, reached from the search tab's dictionary list, against the server replacement. */
public class KanjiJitenTest extends AppTestBase {

    /** Starts as a free user and taps the kanji dictionary (id 16) in the search top's list. */
    private void openKanji() {
        free();
        start();
        List<DictionaryContext.WelvolioDictionary> dics = DictionaryContext.getInstance().getDictionaries();
        for (int i = 0; i < dics.size(); i++) {
            if ("16".equals(dics.get(i).getId())) {
                // The list is looked up on the activity rather than on the current fragment's
                // view.
                tap(activity.findViewById(R.id.search_dictionary_list), i);
            }
        }
        assertTrue(current() instanceof KanjiJitenActivity);
    }

    /** Opens search method row (0 kanji, 1 reading, 2 strokes, 3 name, 4 radical) of the kanji top. */
    private void method(int row) {
        openKanji();
        tap(view(R.id.search_type_list), row);
    }

    private View view(int id) {
        // Re-resolves current() on each call, so a view read before a screen change belongs to the
        // old screen.
        return current().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static void tap(View list, int position) {
        ((AdapterView<?>) list).performItemClick(null, position, position);
        settle();
    }

    private void search(String word) {
        ((EditText) view(R.id.editTextInputWord)).setText(word);
        click(view(R.id.buttonSearch));
    }

    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
    }

    private static void choose(int which) {
        // Picks an item from the most recent alert's list, e.g. choose(11) on the stroke chooser
        // gives 12画 because its items start at one stroke.
        AlertDialog dialog = latestAlert();
        tap(dialog.getListView(), which);
    }

    /** Shows the screen again as the fresh instance, with its arguments and saved state, as after a rotation. */
    private void recreate(Fragment fresh) {
        // Both arguments and saved state are set before forwardContent adds the fragment, since
        // setInitialSavedState is accepted only before a fragment is added; the assertions after
        // each call check that the new screen restores its content.
        fresh.setArguments(current().getArguments());
        fresh.setInitialSavedState(current().getParentFragmentManager().saveFragmentInstanceState(current()));
        ((BaseTabChildFragment) current()).forwardContent(fresh);
        settle();
    }

    /** A finger down and up on a web view (a grid cell or a list row). */
    private static void touch(View web) {
        long t = SystemClock.uptimeMillis();
        // Both events share one timestamp and the point (5, 5) inside the view, so the web view
        // receives a single tap near its top-left corner.
        web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        settle();
    }

    /** The shown web view under the view whose text contains the given text. */
    private static WebView web(View view, String text) {
        // Depth-first search returning the first match; html() gives "" for hidden views, so only
        // shown web views can match, and null comes back when none does.
        if (view instanceof WebView && html((WebView) view).contains(text)) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = web(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String html(WebView web) {
        // Hidden web views and ones with nothing loaded both give "", so callers treat them alike.
        return web.isShown() && shadowOf(web).getLastLoadDataWithBaseURL() != null
                ? shadowOf(web).getLastLoadDataWithBaseURL().data : "";
    }

    /** The texts of the shown web views under the view, tags removed, one a line. */
    private static String webTexts(View view) {
        if (view instanceof WebView) {
            // Tags are removed with a simple pattern, so "<b>森</b>" gives "森"; an empty result
            // adds no line.
            String text = html((WebView) view).replaceAll("<[^>]*>", "");
            return text.isEmpty() ? "" : text + "\n";
        }
        StringBuilder out = new StringBuilder();
        // Children are visited in order, so the lines follow the layout's depth-first order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(webTexts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void topListsTheSearchMethodsOpensEachAndSwitchesDictionary() {
        openKanji();
        // The method rows appear in the order method() indexes them, after the title and the
        // other-dictionaries button.
        assertEquals("漢字辞典\n他の辞書\n漢字から探す\n読みから探す\n総画数から探す\n人名から探す\n部首から探す\n",
                texts(current().getView()));
        recreate(new KanjiJitenActivity()); // the rest runs on the new one
        assertTrue(texts(current().getView()).startsWith("漢字辞典\n他の辞書\n漢字から探す\n"));
        Class<?>[] screens = {SearchKanjiActivity.class, SearchYomiActivity.class, SearchKakusuActivity.class,
                SearchPersonActivity.class, SearchBusyuActivity.class};
        for (int row = 0; row < screens.length; row++) {
            // Each row opens its own screen, and back returns to the top so the next row's list
            // exists again.
            tap(view(R.id.search_type_list), row);
            assertEquals(screens[row], current().getClass());
            back();
            assertTrue(current() instanceof KanjiJitenActivity);
        }

        click(view(R.id.search_filter_other_dictionary_button));
        String names = texts(latestAlert().getListView());
        assertTrue(names, names.startsWith("スーパー大辞林3.0\nグランドコンサイス英和辞典\n"));
        List<DictionaryContext.WelvolioDictionary> others = DictionaryContext.getInstance().getSubDictionaries("16");
        // The dialog's items are matched by position against the sub-dictionary list for "16", and
        // id "6" is chosen; the dictionary it opens receives that id under dicId.
        for (int i = 0; i < others.size(); i++) {
            if ("6".equals(others.get(i).getId())) {
                choose(i);
            }
        }
        assertTrue(current() instanceof KojiKotowazaActivity);
        assertEquals("6", current().getArguments().getString("dicId"));
    }

    @Test
    public void kanjiSearchOpensTheDetailOfTheOnlyHitAndRefusesAnEmptyField() {
        method(0);
        search("");
        // An empty field starts no search, so the input screen stays current.
        assertTrue(current() instanceof SearchKanjiActivity);

        search("海辺");
        // The condition shows only 海 for the input 海辺; its single hit opens the detail directly,
        // and back leaves 海 in the field.
        assertTrue(current() instanceof SearchResultDetailActivity);
        assertEquals("漢字：海", text(R.id.search_condition));
        assertTrue(html((WebView) view(R.id.kanji_detail)).contains("よみ：カイ・うみ"));
        back();
        assertTrue(current() instanceof SearchKanjiActivity);
        assertEquals("海", text(R.id.editTextInputWord));

        search("辻");
        assertEquals("漢字：辻", text(R.id.search_condition));
        // 辻 gives two hits, so a list appears instead; recreating that screen must rebuild the
        // same two cells.
        assertEquals("辻\n辻\n", webTexts(view(R.id.search_kanji_listview)));
        recreate(new SearchResultListActivity());
        assertEquals("辻\n辻\n", webTexts(view(R.id.search_kanji_listview)));
    }

    @Test
    public void readingAndNameReadingSearchesShowTheirHitsAndPage() {
        method(1);
        paid();
        search("こう");
        assertTrue(current() instanceof SearchResultListActivity);
        // The first page shows 100 of 110 hits; the footer button loads the remaining 10.
        assertTrue(texts(current().getView()).startsWith("よみ：こう\n1～100件／\n110\n件中\n"));
        AdapterView<?> grid = (AdapterView<?>) view(R.id.search_kanji_listview);
        assertEquals("口\n工\n江\n向\n后\n", webTexts(grid.getChildAt(0)));
        // Scrolls to the last row first, where the footer button is.
        grid.setSelection(grid.getCount() - 1);
        settle();
        click(view(R.id.result_list_footer_button));
        assertTrue(texts(current().getView()).startsWith("よみ：こう\n1～110件／\n110\n"));
        // The grid holds rows of five cells, as the first row shows, so 110 hits fill 110 / 5 = 22
        // rows, plus one more row.
        assertEquals(22 + 1, grid.getCount());

        back();
        // Syllabary cell 36 keeps the reading screen, while cell 31 opens the syllabary result
        // list.
        tap(view(R.id.japanese_syllabary_table), 36);
        assertTrue(current() instanceof SearchYomiActivity);
        tap(view(R.id.japanese_syllabary_table), 31);
        assertTrue(current() instanceof SearchSyllabaryResultListActivity);
        assertTrue(webTexts(view(R.id.search_result_list)).startsWith("水　スイ・みず\n明　"));

        back();
        back();
        // Two backs return to the top; row 3 is the name search.
        tap(view(R.id.search_type_list), 3);
        search("あき");
        assertEquals("人名：あき", text(R.id.search_condition));
        assertEquals("日\n光\n明\n晃\n", webTexts(view(R.id.search_kanji_listview)));
        back();
        // Cell 26 of the name table lists the kanji whose name readings begin with ひ.
        tap(view(R.id.japanese_person_table), 26);
        assertEquals("人名：ひ", text(R.id.key));
        assertEquals("光　あき・あきら・てる・ひかる・みつ\n晃　あき・あきら・てる・ひかる\n", webTexts(view(R.id.search_result_list)));
    }

    @Test
    public void strokeCountSearchShowsTheHitsOfTheChosenCount() {
        method(2);
        // The search button stays disabled until a stroke count is chosen.
        assertFalse(view(R.id.buttonSearch).isEnabled());
        click(view(R.id.buttonSelectCount));
        choose(11);
        assertEquals("12画", text(R.id.buttonSelectCount));
        click(view(R.id.buttonSearch));
        // As a free user the search first shows an alert with 2 searches left.
        assertEquals(activity.getString(R.string.search_result_message, "2"), ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
        assertTrue(texts(current().getView()).startsWith("総画数：12画\n1～3件／\n3\n件中\n"));
        assertEquals("港\n湖\n森\n", webTexts(view(R.id.search_kanji_listview)));

        // The cell is found by its text and touched, because these web view cells react to
        // touches, not item clicks.
        touch(web(view(R.id.search_kanji_listview), "森"));
        assertTrue(current() instanceof SearchResultDetailActivity);
        assertTrue(html((WebView) view(R.id.kanji_detail)).contains("もり。"));
    }

    @Test
    public void radicalListComesFromTheAssetsAndOpensTheKanjiOfARadical() {
        method(4);
        assertTrue(webTexts(view(R.id.search_result_list)).startsWith("あ\n石　いし・いしへん\n一　いち\n"));
        click(view(R.id.button_headline));
        // web() matches only shown views, so the headline choice must bring the 木 row into view
        // before it can be touched.
        choose(1);
        touch(web(view(R.id.search_result_list), "木　き"));
        assertEquals("部首：き", text(R.id.search_condition));
        assertEquals("木\n林\n校\n森\n", webTexts(view(R.id.search_kanji_listview)));
    }

    @Test
    public void detailShowsTheEntryFollowsItsLinksAndOffersTheRadicalSearches() {
        method(0);
        paid();
        search("港");
        WebView detail = (WebView) view(R.id.kanji_detail);
        assertTrue(html(detail).contains("よみ：コウ・みなと"));
        // Pulls out the href of the link whose text is 湖; (?s) lets .* cross line breaks, and with
        // no such link the whole HTML would be left unchanged.
        String href = html(detail).replaceAll("(?s).*href=\"([^\"]*)\">湖<.*", "$1");
        // Calls the page's WebViewClient directly with the link plus ",from=", as a tap on it
        // would.
        shadowOf(detail).getWebViewClient().shouldOverrideUrlLoading(detail, request(href + ",from="));
        settle();
        // Following the link keeps the condition 漢字：港 while the detail switches to 湖.
        assertEquals("漢字：港", text(R.id.search_condition));
        assertTrue(html((WebView) view(R.id.kanji_detail)).contains("よみ：コ・みずうみ"));
        back();

        click(view(R.id.other_kanji_button));
        // Item 0 of the other-kanji chooser searches by this kanji's radical; item 1 opens the
        // radical search screen.
        choose(0);
        assertEquals("部首：さんずい・みず", text(R.id.search_condition));
        touch(web(view(R.id.search_kanji_listview), "江"));
        assertTrue(html((WebView) view(R.id.kanji_detail)).contains("入り江。"));
        back();
        // Two backs pass the 江 detail and the radical list and return to the 港 detail.
        back();
        assertTrue(html((WebView) view(R.id.kanji_detail)).contains("よみ：コウ・みなと"));

        click(view(R.id.other_kanji_button));
        choose(1);
        assertTrue(current() instanceof SearchBusyuActivity);
    }

    @Test
    public void noHitsShowTheNoticeAndLeadBackToTheKanjiTop() {
        method(1);
        search("ん");
        // With no hits the condition uses a different separator, the notice replaces the grid, and
        // a button leads back to the kanji top.
        assertEquals("よみ－ん", text(R.id.search_condition));
        assertTrue(view(R.id.search_kanji_result_nothing_notice).isShown());
        assertFalse(view(R.id.search_kanji_listview).isShown());
        click(view(R.id.search_result_nothing_back_to_top_button));
        assertTrue(current() instanceof KanjiJitenActivity);
    }

    @Test
    public void radicalTabsSwitchListsAndHeadlinesJumpToTheirGroup() {
        method(4);
        AdapterView<?> list = (AdapterView<?>) view(R.id.search_result_list);
        click(view(R.id.button_kakusu));
        // The stroke tab groups rows under stroke counts and the reading tab under kana headings.
        assertTrue(webTexts(list).startsWith("1画\n一　いち\n2画\n儿　ひとあし・にんにょう\n"));
        click(view(R.id.button_headline));
        choose(3);
        assertEquals("4画\n", webTexts(list.getChildAt(0)));
        click(view(R.id.button_yomi));
        assertEquals("あ\n", webTexts(list.getChildAt(0)));
        click(view(R.id.button_headline));
        choose(4);
        // Choosing item 4 on the reading tab leaves its first row at あ, and switching back to
        // strokes shows 4画 again, so each tab keeps its own scroll position.
        assertEquals("あ\n", webTexts(list.getChildAt(0)));
        click(view(R.id.button_kakusu));
        assertEquals("4画\n", webTexts(list.getChildAt(0)));
    }
}
