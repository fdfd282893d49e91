/*
 * Checks the information tab end to end: which menu rows each account state gets, rows that open
 * web pages, the usage guides, feedback validation and sending, withdrawal with and without the
 * questionnaire, and the course notice. The private helpers share the activity started by the base
 * class. menu shows the tab, open taps a row of the list it shows, and type writes into whichever
 * fragment is current. Tests that send data read the server's comment or answer list size first
 * and then read the entry at that index.
 */
package jp.co.welvolio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import jp.co.welvolio.android.information.TakeOverActivity;
import jp.co.welvolio.android.information.UsagePrecedentHeaderActivity;
import jp.co.welvolio.android.information.UsagePrecedentTextActivity;
import jp.co.welvolio.android.information.WithdrawEnqueteActivity;
import server.DictionaryServer;

public class InformationTest extends AppTestBase {

    /**
     * Tab index 3 holds the information screen; settle lets the switch finish before the list is
     * looked up.
     */
    private ListView menu() {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(3).select();
        settle();
        return activity.findViewById(R.id.information_list);
    }

    /** Taps the menu row with this title. */
    private void open(String title) {
        // Searches the list already on screen, so menu must have run before any call.
        ListView menu = activity.findViewById(R.id.information_list);
        for (int i = 0; i < menu.getCount(); i++) {
            if (title.equals(menu.getItemAtPosition(i))) {
                // The null view and the position reused as id are enough to reach the list's item
                // click handler.
                menu.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        // Fails with the missing title as its message when no row matches.
        throw new AssertionError(title);
    }

    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Items are written one per line in list order, so each expected string ends with a
            // newline.
            out.append(list.getItemAtPosition(i)).append('\n');
        }
        return out.toString();
    }

    private static String message() {
        // Expects an alert to be showing; latestAlert returns null otherwise.
        return shadowOf(latestAlert()).getMessage().toString();
    }

    private void back() {
        // Only ACTION_DOWN is sent for the back key; settle then lets any screen or tab change
        // finish.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /**
     * Targets the current fragment's view, so it must run while the form's screen is shown.
     */
    private void type(int id, String text) {
        ((TextView) current().getView().findViewById(id)).setText(text);
    }

    @Test
    public void menuRowsFollowTheUsersStateAndWebRowsOpenTheirPages() {
        // A free user gets ten rows: a membership entry row, with no course notice and no
        // withdrawal row.
        free();
        start();
        assertEquals("アプリの使い方\n辞書の使い方\n対応機種\n利用規約\nプライバシーポリシー\n特定商取引法に基づく表記\nよくある質問\n"
                + "ご意見・ご要望\n会員登録\nサービストップ\n", rows(menu()));
        String[][] pages = {{"対応機種", "available_phones.html"}, {"利用規約", "terms.html"}, {"プライバシーポリシー", "privacy.html"},
                {"特定商取引法に基づく表記", "law.html"}, {"よくある質問", "faq.html"}, {"会員登録", "entry.html"}, {"サービストップ", "index.html"}};
        // Each row starts an activity for its page URL, and each nextStartedActivity call takes
        // the intent that one tap started.
        for (String[] page : pages) {
            open(page[0]);
            assertEquals("http://localhost:18081/" + page[1], nextStartedActivity().getDataString());
        }

        // paid runs after start and menu number 0113 then replaces the 0114 set by paid; the rows
        // are read only when the tab is shown, so this state decides them: the course notice row
        // is added and withdrawal replaces the entry row.
        start();
        paid();
        XyAccountManager.setMenuNumber("0113");
        assertEquals("アプリの使い方\n辞書の使い方\nコース移行のお知らせ\n対応機種\n利用規約\nプライバシーポリシー\n特定商取引法に基づく表記\n"
                + "よくある質問\nご意見・ご要望\n退会\nサービストップ\n", rows(menu()));
    }

    @Test
    public void appUsageAndDictionaryGuideShowHeadersAndTexts() {
        free();
        start();
        menu();
        open("アプリの使い方");
        // The usage row opens a list dialog rather than a screen; item 1 leads to the vocabulary
        // guide.
        assertEquals("アプリの使い方", shadowOf(latestAlert()).getTitle().toString());
        assertEquals("単語帳の使い方", latestAlert().getListView().getItemAtPosition(1));
        shadowOf(latestAlert()).clickOnItem(1);
        settle();
        assertTrue(current() instanceof UsagePrecedentHeaderActivity);
        assertTrue(texts(current().getView()).startsWith("アプリの使い方\n単語帳\n"));
        ListView headers = current().getView().findViewById(R.id.help_type_list);
        assertEquals("1. 単語帳に登録する\n2. 単語帳から削除する\n", rows(headers));
        // Header index 1 opens its text screen, whose WebView body is checked by the raw HTML it
        // was loaded with.
        headers.performItemClick(null, 1, 1);
        settle();
        assertTrue(current() instanceof UsagePrecedentTextActivity);
        assertEquals("単語帳から削除する", ((TextView) current().getView().findViewById(R.id.title)).getText().toString());
        assertEquals("1. 削除する語にチェックを入れます。<br />\n<br />\n2. 削除ボタンを押します。<br />\n<br />\n",
                shadowOf((WebView) current().getView().findViewById(R.id.usage_body)).getLastLoadDataWithBaseURL().data);

        // Two back presses leave the text and header screens and return to the menu so the next
        // row can be tapped.
        back();
        back();
        open("辞書の使い方");
        assertEquals("スーパー大辞林3.0", latestAlert().getListView().getItemAtPosition(0).toString());
        shadowOf(latestAlert()).clickOnItem(0);
        settle();
        assertTrue(texts(current().getView()).startsWith("凡例\nスーパー大辞林3.0\n"));
        headers = current().getView().findViewById(R.id.help_type_list);
        assertEquals("1. 見出し語\n2. 表記\n3. 記号\n", rows(headers));
        // Index 2 is the third header; its body keeps the img tag, so the HTML reaches the WebView
        // unchanged.
        headers.performItemClick(null, 2, 2);
        settle();
        assertEquals("1. 長音は<img src=\"doon1.gif\" />で示した。<br />\n<br />\n",
                shadowOf((WebView) current().getView().findViewById(R.id.usage_body)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void feedbackChecksEachFieldThenSendsAfterConfirming() {
        free();
        start();
        menu();
        open("ご意見・ご要望");
        View send = current().getView().findViewById(R.id.popularity_send_button);
        // Each step fixes one more field and expects the error for the first field still failing:
        // empty name, empty address, an address with nothing after the at sign, then an empty
        // comment.
        String[][] steps = {{"", "", "", "お名前を入力してください。"}, {"山田", "", "", "メールアドレスを入力してください。"},
                {"山田", "yamada@", "", "メールアドレスの形式が正しくありません。"}, {"山田", "yamada@example.jp", "", "ご意見・ご要望を入力してください。"}};
        for (String[] step : steps) {
            type(R.id.popularity_name, step[0]);
            type(R.id.popularity_mail_address, step[1]);
            type(R.id.popularity_comment, step[2]);
            click(send);
            assertEquals("入力エラー", shadowOf(latestAlert()).getTitle().toString());
            assertEquals(step[3], message());
            // Dismissing the error keeps the form and its typed text for the next step.
            latestAlert().dismiss();
        }
        // Only the comment is typed here; name and address keep the values from the last step.
        type(R.id.popularity_comment, "例文をもっと");
        click(send);
        assertEquals("この内容で送信しますか？", message());
        // The list size is taken before confirming so the new entry is found at that index
        // whatever earlier tests sent.
        int sent = DictionaryServer.start(18080).comments.size();
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("ご意見・ご要望を受け付けました。ありがとうございました。", message());
        Map<String, String> comment = DictionaryServer.start(18080).comments.get(sent);
        // Joining the three parameters with spaces checks in one assertion what the server
        // received for each.
        assertEquals("山田 yamada@example.jp 例文をもっと", comment.get("name") + " " + comment.get("mailAdd") + " " + comment.get("comment"));
    }

    @Test
    public void withdrawalSendsTheQuestionnaireThenClearsTheMemberAndOpensThePage() {
        free();
        start();
        paid();
        menu();
        open("退会");
        // This first withdraw_button leads to the questionnaire, whose send button has the same id
        // and is looked up again.
        click(current().getView().findViewById(R.id.withdraw_button));
        assertTrue(current() instanceof WithdrawEnqueteActivity);
        View send = current().getView().findViewById(R.id.withdraw_button);
        // Sending with no reason chosen shows an error and sends nothing.
        click(send);
        assertEquals("退会の理由を選んでください。", message());
        latestAlert().dismiss();

        // Radio 3 arrives as enq1 value 3, the comment as enq2, and the openId as the member id
        // set by paid.
        click(current().getView().findViewById(R.id.withdraw_enquete_radio_3));
        type(R.id.withdraw_enquete_comment, "使いにくい所がある");
        int answered = DictionaryServer.start(18080).answers.size();
        click(send);
        Map<String, String> answer = DictionaryServer.start(18080).answers.get(answered);
        assertEquals("2 2 3 使いにくい所がある member1", answer.get("enqid") + " " + answer.get("choicecount") + " "
                + answer.get("enq1") + " " + answer.get("enq2") + " " + answer.get("openId"));
        assertEquals("ご協力ありがとうございました。退会の手続きページを開きます。", message());
        // Earlier kills are cleared so the check below sees only the kill caused by confirming.
        ShadowProcess.clearKilledProcesses();
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("http://localhost:18081/mymenu/suid_login.action?close=1&menu=release_300", nextStartedActivity().getDataString());
        assertFalse(XyAccountManager.isPayment());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void withdrawingWithoutAnsweringSendsNothing() {
        free();
        start();
        paid();
        menu();
        open("退会");
        click(current().getView().findViewById(R.id.withdraw_button));
        int answered = DictionaryServer.start(18080).answers.size();
        // Skipping the questionnaire still opens the withdrawal page and clears the account state,
        // while the answer count stays as measured.
        click(current().getView().findViewById(R.id.withdraw_no_enquete_button));
        assertEquals("http://localhost:18081/mymenu/suid_login.action?close=1&menu=release_300", nextStartedActivity().getDataString());
        assertTrue(XyAccountManager.isNop());
        assertEquals(answered, DictionaryServer.start(18080).answers.size());
    }

    @Test
    public void takeOverNoticeAtStartUntilTickedAndFromTheMenu() {
        free();
        // Menu number 0112 is the state that brings the course notice up at start.
        XyAccountManager.setMenuNumber("0112");
        start();
        assertEquals("ご利用中のコースについて", shadowOf(latestAlert()).getTitle().toString());
        assertTrue(texts(latestAlert().getWindow().getDecorView()).contains("ご利用中の50円コースは終了しました。"));
        // Closing without ticking the checkbox lets the notice show again on the next start.
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        start();
        assertEquals("ご利用中のコースについて", shadowOf(latestAlert()).getTitle().toString());
        // Ticking the checkbox before closing stops the notice, so the third start shows no alert.
        click(latestAlert().findViewById(R.id.take_over_checkbox));
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        start();
        assertNull(latestAlert());

        menu();
        // The notice is still reachable from its menu row as a screen with the same title and
        // text.
        open("コース移行のお知らせ");
        assertTrue(current() instanceof TakeOverActivity);
        assertEquals("ご利用中のコースについて\nご利用中の50円コースは終了しました。引き続きご利用いただくには新しいコースへの移行をお願いします。\n",
                texts(current().getView()));
    }
}
