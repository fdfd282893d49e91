package jp.co.welvolio.android.search.dictionary;

import jp.co.welvolio.android.annotation.GaScreen;

/**
 * コンサイスカタカナ語トップ画面
 */
@GaScreen(name = "コンサイスカタカナ語トップ")
public class ConciseKatakanaActivity extends SearchFilterActivity {

}
