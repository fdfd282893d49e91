/*
 * Drives the main activity through a first start and its entry dialog, moves between tabs, back
 * navigation, the title button that opens a new search top, push messages and the return from a
 * web login. Each test picks an account state and starts the app through the base class, which
 * runs the main looper until requests to the local server have answered. Each tab keeps its own
 * screen history, and back first pops that history, then steps back through earlier tab
 * selections, and finally asks before exiting. The login test swaps some server routes for
 * recording answers and puts the saved ones back in a finally block.
 */
package jp.co.welvolio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


public class MainActivityTest extends AppTestBase {

    private TabLayout tabs() {
        return activity.findViewById(R.id.tab_layout);
    }

    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
    }

    @Test
    public void newUserChoosesFreeFromTheEntryDialog() {
        // With no stored account state, start shows the entry dialog and keeps the free search
        // area hidden until a choice is made.
        start();
        Dialog entry = ShadowDialog.getLatestDialog();
        assertTrue(entry.isShowing());
        assertEquals("無料で使う\n会員登録する\nログイン\nキャンセル\n", texts(entry.getWindow().getDecorView()));
        assertEquals(View.GONE, activity.findViewById(R.id.free_search).getVisibility());

        // Choosing free closes the dialog, marks the user free, shows four tabs with the search
        // tab selected and reveals both free marks.
        click(entry.findViewById(R.id.free_button));
        assertFalse(entry.isShowing());
        assertTrue(XyAccountManager.isFree());
        assertEquals(4, tabs().getTabCount());
        assertEquals(0, tabs().getSelectedTabPosition());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_free_mark).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.free_search).getVisibility());
        assertTrue(current() instanceof SearchActivity);
    }

    @Test
    public void registerAndLoginOpenTheirPagesAndCancelCloses() {
        start();
        // Register and login each start an activity for their page and finish this one; cancel
        // finishes with no account state set.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.pay_button));
        assertEquals("http://localhost:18081/entry.html", nextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());

        start();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.login_button));
        assertEquals("http://localhost:18081/login.html", nextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());

        start();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
        assertTrue(activity.isFinishing());
        assertTrue(XyAccountManager.isNop());
    }

    @Test
    public void returningFreeUserMovesBetweenTabsAndBack() {
        free();
        start();
        // getLatestDialog can be null here, hence the guard before isShowing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(current() instanceof SearchActivity);

        tabs().getTabAt(1).select();
        settle();
        // On tab 1 a free user sees the upgrade button, which opens the upgrade page.
        View upgrade = activity.findViewById(R.id.regist);
        assertTrue(upgrade.isShown());
        click(upgrade);
        assertEquals("http://localhost:18081/upgrade.html", nextStartedActivity().getDataString());
        tabs().getTabAt(2).select();
        settle();
        tabs().getTabAt(3).select();
        settle();
        assertTrue(current() instanceof InformationActivity);

        // Tabs were visited 0, 1, 2, 3, so back retraces them: 3 to 2, then 1, then 0.
        back();
        assertEquals(2, tabs().getSelectedTabPosition());
        back();
        back();
        assertEquals(0, tabs().getSelectedTabPosition());
        // On the first tab with nothing left to pop, back asks to exit; the negative button keeps
        // the activity and the positive one finishes it.
        back();
        AlertDialog exit = latestAlert();
        assertEquals("アプリを終了しますか？", ((android.widget.TextView) exit.findViewById(android.R.id.message)).getText().toString());
        click(exit.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(activity.isFinishing());
        back();
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void titleButtonOpensANewSearchTop() {
        free();
        start();
        ListView dictionaries = activity.findViewById(R.id.search_dictionary_list);
        // Dictionary 0 opens a screen that replaces the search top in the search tab's history.
        dictionaries.performItemClick(null, 0, 0);
        settle();
        assertFalse(current() instanceof SearchActivity);
        click(activity.findViewById(R.id.goto_search_top_button));
        assertTrue(current() instanceof SearchActivity);
        // The title button pushes a new search top instead of popping back, so the history holds
        // two screens.
        assertEquals(2, ((BaseTabFragment) current().getParentFragment()).childTabHistory.size());
    }

    @Test
    public void titleButtonFromAnotherTabOpensTheNewSearchTopOnTheSearchTab() {
        free();
        start();
        ListView dictionaries = activity.findViewById(R.id.search_dictionary_list);
        dictionaries.performItemClick(null, 6, 6);
        settle();
        tabs().getTabAt(3).select();
        settle();
        click(activity.findViewById(R.id.goto_search_top_button));
        // Pressed on another tab, the button switches to the search tab and pushes the new top
        // there, while tab 3 keeps its own screen.
        assertEquals(0, tabs().getSelectedTabPosition());
        assertTrue(current() instanceof SearchActivity);
        assertEquals(2, ((BaseTabFragment) current().getParentFragment()).childTabHistory.size());
        tabs().getTabAt(3).select();
        settle();
        assertTrue(current() instanceof InformationActivity);

        tabs().getTabAt(1).select();
        settle();
        click(activity.findViewById(R.id.goto_search_top_button));
        assertEquals(0, tabs().getSelectedTabPosition());
        assertTrue(current() instanceof SearchActivity);
        // back leaves the search tab's own screens, then returns to the tab the button was pressed on
        BaseTabFragment searchTab = (BaseTabFragment) current().getParentFragment();
        // One back per search-tab screen empties that history; the extra back then returns to tab
        // 1, where the button was pressed.
        for (int screens = searchTab.childTabHistory.size(); screens > 0; screens--) {
            back();
        }
        back();
        assertEquals(1, tabs().getSelectedTabPosition());
    }

    @Test
    public void aTabKeepsItsScreensAndHistoryWhileOtherTabsAreShown() {
        free();
        start();
        ListView dictionaries = activity.findViewById(R.id.search_dictionary_list);
        // Runs twice, leaving the dictionary screen first by back and then by selecting the search
        // tab again; both must land on the search top.
        for (boolean reselect : new boolean[]{false, true}) {
            // Dictionary 5 opens a screen that must still be current after a trip to tab 3 and
            // back.
            dictionaries.performItemClick(null, 5, 5);
            settle();
            tabs().getTabAt(3).select();
            settle();
            tabs().getTabAt(0).select();
            settle();
            assertFalse(current() instanceof SearchActivity);
            if (reselect) {
                tabs().getTabAt(0).select();
                settle();
            } else {
                back();
            }
            assertEquals(0, tabs().getSelectedTabPosition());
            assertTrue(current() instanceof SearchActivity);
        }
    }

    @Test
    public void pushMessageShowsItsDialog() {
        free();
        start();
        // A push intent with title, message and data holding a rich page URL shows an alert with
        // the message and a view button.
        Intent push = new Intent()
                .putExtra("com.calralix.Title", "お知らせ")
                .putExtra("com.calralix.Message", "新しい辞書が入りました")
                .putExtra("com.calralix.Data", "{\"richPushURL\":\"http://localhost:18081/news.html\"}");
        controller.newIntent(push);
        AlertDialog dialog = latestAlert();
        assertEquals("新しい辞書が入りました", ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("見る", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.dismiss();

        // With only a message and no data no alert is shown, so latestAlert is null after the
        // earlier one was dismissed.
        controller.newIntent(new Intent().putExtra("com.calralix.Message", "本文だけ"));
        assertNull(latestAlert());
    }

    /** issue 17: the web login hands the user back by welvolio://login; the member answers are this test's own */
    @Test
    @SuppressWarnings("unchecked")
    public void webLoginReturnMakesTheUserAMember() throws Exception {
        Map<String, Function<Object, String>> api = serverApi();
        // The copy lets the finally block put every saved answer back even when an assertion
        // fails.
        Map<String, Function<Object, String>> shipped = new HashMap<>(api);
        List<String> asked = new ArrayList<>();
        String[][] member = {{"suid_auth.action", "9</RESPONSE><LOGIN>1</LOGIN>"}, {"smtapp_auth.action", "9</RESPONSE><LOGIN>1</LOGIN>"},
                {"smtapp_check_account.action", "10</RESPONSE><ACCOUNT1>0114</ACCOUNT1>"}};
        for (String[] answer : member) {
            // Each replacement records its route with the token parameter, or openId when the
            // request has no token, read by reflection from the request's q field, then answers
            // with result 1 and the given response.
            api.put(answer[0], r -> {
                try {
                    Field q = r.getClass().getDeclaredField("q");
                    q.setAccessible(true);
                    Map<String, String> query = (Map<String, String>) q.get(r);
                    asked.add(answer[0] + " " + query.getOrDefault("token", query.get("openId")));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return "<RESULT>1</RESULT><RESPONSE>" + answer[1];
            });
        }
        try {
            // The link carries member id, token and carrier; resolving it first shows the link is
            // routed to the main activity.
            Intent login = new Intent(Intent.ACTION_VIEW, Uri.parse("welvolio://login?suid=wm-7001&token=Tk1x&carrier=11"))
                    .addCategory(Intent.CATEGORY_BROWSABLE);
            assertEquals(MainActivity.class.getName(),
                    RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(login, 0).activityInfo.name);
            start(login);
            // The link leads to three checks in order: the token check, then two calls made with
            // the member id.
            assertEquals("[suid_auth.action Tk1x, smtapp_auth.action wm-7001, smtapp_check_account.action wm-7001]", asked.toString());
            // Member id and carrier come from the link, and the menu number from the account
            // answer.
            assertEquals("wm-7001 11 0114", XyAccountManager.getMemberUid() + " " + XyAccountManager.getCarrier() + " " + XyAccountManager.getMenuNumber());
            assertEquals(4, tabs().getTabCount());
            // A member sees no free mark and no dialog left showing.
            assertEquals(View.GONE, activity.findViewById(R.id.title_free_mark).getVisibility());
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
            // a link while the app runs passes the checks again; a tab move is still recorded once
            controller.newIntent(login);
            settle();
            tabs().getTabAt(3).select();
            settle();
            back();
            assertEquals(0, tabs().getSelectedTabPosition());

            asked.clear();
            // An empty token leads to no checks at all and leaves the earlier member state
            // unchanged.
            start(new Intent(Intent.ACTION_VIEW, Uri.parse("welvolio://login?suid=wm-5&token=&carrier=11")));
            assertTrue(asked.isEmpty());
            assertEquals("wm-7001 11 0114", XyAccountManager.getMemberUid() + " " + XyAccountManager.getCarrier() + " " + XyAccountManager.getMenuNumber());
        } finally {
            // putAll overwrites the three replaced routes with the saved answers.
            api.putAll(shipped);
        }
    }
}
