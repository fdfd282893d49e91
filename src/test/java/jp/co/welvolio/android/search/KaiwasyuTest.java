/*
 * Covers the phrasebook screens: for a paid member the corner list with its expandable scenes, the
 * language buttons and the phrase pages, and for a free user the upgrade page. Rows of the
 * expandable list are tapped by group and child index, converted to the flat position the list
 * uses for clicks. Phrase pages are read from the HTML last loaded into their web view, through
 * HototogisuTest's html helper. One test edits the cached phrase data in place and restores it in
 * a finally block, so later tests see the original text.
 */
package jp.co.welvolio.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;

import jp.co.welvolio.android.AppTestBase;
import jp.co.welvolio.android.DictionaryContext;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.search.dictionary.KaiwasyuActivity;
import jp.co.welvolio.android.search.dictionary.KaiwasyuDetail;
import jp.co.welvolio.android.search.dictionary.KaiwasyuLanguage;

public class KaiwasyuTest extends AppTestBase {

    /** Taps the phrasebook in the search top's list. */
    private void tapPhrasebook() {
        ListView list = view().findViewById(R.id.search_dictionary_list);
        List<DictionaryContext.WelvolioDictionary> dics = DictionaryContext.getInstance().getDictionaries();
        for (int i = 0; i < dics.size(); i++) {
            // Matches id "99" rather than a row, so the dictionary's place in the list does not
            // matter.
            if ("99".equals(dics.get(i).getId())) list.performItemClick(null, i, i);
        }
        settle();
    }

    private void openAsMember() {
        free();
        start();
        // Member status is set after start() and before the tap; the tap is what chooses between
        // the phrasebook and the upgrade page (see freeUserGetsTheUpgradePage).
        paid();
        tapPhrasebook();
        assertTrue(current() instanceof KaiwasyuActivity);
    }

    private View view() {
        return current().getView();
    }

    private ExpandableListView corners() {
        return view().findViewById(R.id.kaiwasyu_corner_list);
    }

    /** The corners as the list shows them, each expanded corner followed by its scenes. */
    private String shown() {
        ExpandableListView list = corners();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder out = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Each group view is built fresh with no convertView and cast to TextView, so a row
            // layout that is not a bare TextView would throw here.
            out.append(((TextView) adapter.getGroupView(g, false, null, list)).getText()).append('\n');
            // Children are listed only under expanded groups, each prefixed with a space, e.g.
            // "1.あいさつ\n 1.出会い\n" once group 0 is expanded.
            for (int c = 0; list.isGroupExpanded(g) && c < adapter.getChildrenCount(g); c++) {
                out.append(' ').append(((TextView) adapter.getChildView(g, c, false, null, list)).getText()).append('\n');
            }
        }
        return out.toString();
    }

    private void tap(int group, int child) {
        ExpandableListView list = corners();
        // A negative child means the group row itself; mapping the packed position to a flat one
        // accounts for rows added by groups expanded above.
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child);
        int flat = list.getFlatListPosition(packed);
        list.performItemClick(null, flat, list.getItemIdAtPosition(flat));
        settle();
    }

    private String page() {
        return HototogisuTest.html(view().findViewById(R.id.kaiwasyu_detail_view));
    }

    @Test
    public void freeUserGetsTheUpgradePage() {
        free();
        start();
        tapPhrasebook();
        // A free user is sent to the upgrade page by an intent carrying that URL, and the search
        // top stays current.
        assertEquals("http://localhost:18081/upgrade.html", nextStartedActivity().getDataString());
        assertTrue(current() instanceof jp.co.welvolio.android.SearchActivity);
    }

    @Test
    public void listsCornersExpandsScenesAndSwitchesLanguage() {
        openAsMember();
        assertTrue(texts(view()).startsWith("会話集\n英語\nフランス語\nドイツ語\n"));
        assertEquals("1.あいさつ\n2.ホテル\n3.緊急時\n", shown());
        tap(0, -1);
        // Expanding group 0 adds its two scenes; the German list then shows its own corners with
        // none expanded.
        assertEquals("1.あいさつ\n 1.出会い\n 2.別れ\n2.ホテル\n3.緊急時\n", shown());
        click(view().findViewById(R.id.kaiwasyu_german_button));
        assertEquals("1.あいさつ\n2.緊急時\n", shown());
    }

    @Test
    public void sceneAndSceneLessCornerOpenTheirPhrases() {
        openAsMember();
        tap(0, -1);
        tap(1, -1); // another corner expanded after the scene's own
        // With groups 0 and 1 both expanded, child (0, 0) is still found through its packed
        // position.
        tap(0, 0);
        assertTrue(current() instanceof KaiwasyuDetailActivity);
        assertEquals("会話集\n英語\nフランス語\nドイツ語\n1.あいさつ＞1.出会い\n", texts(view()));
        assertEquals("<p><b>1.こんにちは。</b><br />Hello.<br />[ハロー]<br /></p><hr><p><b>2.お元気ですか。 人名:A</b><br />"
                + "How are <font color='#ff0000'>you</font>?<br />[ハウ アー ユー]<br /></p>", page());
        // Returns to the search top so the corner list is opened again from there.
        click(activity.findViewById(R.id.goto_search_top_button));
        tapPhrasebook();
        // Corner 3 has no scenes, so tapping its group row opens its phrases at once.
        tap(2, -1);
        assertEquals("会話集\n英語\nフランス語\nドイツ語\n3.緊急時\n", texts(view()));
        assertEquals("<p><b>助けて！</b><br />Help!<br />[ヘルプ]<br /></p>", page());
    }

    @Test
    public void languageButtonOnPhrasesOpensThatListWithTheSameCorner() {
        openAsMember();
        tap(0, -1);
        tap(0, 0);
        // The French button on a phrase page opens the French corner list with the same corner
        // expanded.
        click(view().findViewById(R.id.kaiwasyu_detail_france_button));
        assertTrue(current() instanceof KaiwasyuActivity);
        assertEquals("1.あいさつ\n 1.出会い\n 2.別れ\n2.緊急時\n", shown());
        tap(0, 0);
        assertEquals("<p><b>1.こんにちは。</b><br />Bonjour.<br />[ボンジュール]<br />英：Hello.<br /></p><hr>"
                + "<p><b>2.はじめまして。</b><br />Enchant<img src='eacute.gif' />. 人名:B<br />[アンシャンテ]<br /></p>", page());

        // a closing brace before the opening one, and an opening one never closed, stay as text
        KaiwasyuDetail.Contents bonjour = KaiwasyuActivity.getKaiwasyuData(KaiwasyuLanguage.French, "fr001-001")
                .get("fr001-001-001").getOthersHyougenList().get(0).getContents().get(0);
        bonjour.setStrings("Bon}jour {eacute} {");
        try {
            click(view().findViewById(R.id.kaiwasyu_detail_france_button));
            tap(0, 0);
            // {eacute} becomes an image tag, while the stray } and the unclosed { remain as text.
            assertTrue(page().startsWith("<p><b>1.こんにちは。</b><br />Bon}jour <img src='eacute.gif' /> {<br />[ボンジュール]"));
        } finally {
            bonjour.setStrings("Bonjour.");
        }
    }
}
