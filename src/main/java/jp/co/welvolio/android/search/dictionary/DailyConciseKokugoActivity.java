package jp.co.welvolio.android.search.dictionary;

import jp.co.welvolio.android.annotation.GaScreen;

/**
 * デイリーコンサイス国語トップ画面
 */
@GaScreen(name = "デイリーコンサイス国語トップ")
public class DailyConciseKokugoActivity extends SearchFilterActivity {

}
