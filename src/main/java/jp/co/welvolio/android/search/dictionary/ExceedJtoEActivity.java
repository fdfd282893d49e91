package jp.co.welvolio.android.search.dictionary;

import jp.co.welvolio.android.annotation.GaScreen;

/**
 * コンサイスEX和英トップ画面
 */
@GaScreen(name = "コンサイスEX和英トップ")
public class ExceedJtoEActivity extends SearchFilterActivity {

}
