package jp.co.welvolio.android.search.dictionary;

import jp.co.welvolio.android.annotation.GaScreen;

/**
 * 類語実用辞典ホーム画面.<br>
 * SearchFilterActivity を継承.<br>
 */
@GaScreen(name = "類語実用辞典トップ")
public class RuigoJitsuyouJitenActivity extends SearchFilterActivity {

}
