package jp.co.welvolio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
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
        start();
        Dialog entry = ShadowDialog.getLatestDialog();
        assertTrue(entry.isShowing());
        assertEquals("無料で使う\n会員登録する\nログイン\nキャンセル\n", texts(entry.getWindow().getDecorView()));
        assertEquals(View.GONE, activity.findViewById(R.id.free_search).getVisibility());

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
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(current() instanceof SearchActivity);

        tabs().getTabAt(1).select();
        settle();
        View upgrade = activity.findViewById(R.id.regist);
        assertTrue(upgrade.isShown());
        click(upgrade);
        assertEquals("http://localhost:18081/upgrade.html", nextStartedActivity().getDataString());
        tabs().getTabAt(2).select();
        settle();
        tabs().getTabAt(3).select();
        settle();
        assertTrue(current() instanceof InformationActivity);

        back();
        assertEquals(2, tabs().getSelectedTabPosition());
        back();
        back();
        assertEquals(0, tabs().getSelectedTabPosition());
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
        dictionaries.performItemClick(null, 0, 0);
        settle();
        assertFalse(current() instanceof SearchActivity);
        click(activity.findViewById(R.id.goto_search_top_button));
        assertTrue(current() instanceof SearchActivity);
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
    }

    @Test
    public void aTabKeepsItsScreensAndHistoryWhileOtherTabsAreShown() {
        free();
        start();
        ListView dictionaries = activity.findViewById(R.id.search_dictionary_list);
        for (boolean reselect : new boolean[]{false, true}) {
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
        Intent push = new Intent()
                .putExtra("com.calralix.Title", "お知らせ")
                .putExtra("com.calralix.Message", "新しい辞書が入りました")
                .putExtra("com.calralix.Data", "{\"richPushURL\":\"http://localhost:18081/news.html\"}");
        controller.newIntent(push);
        AlertDialog dialog = latestAlert();
        assertEquals("新しい辞書が入りました", ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("見る", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.dismiss();

        controller.newIntent(new Intent().putExtra("com.calralix.Message", "本文だけ"));
        assertNull(latestAlert());
    }
}
