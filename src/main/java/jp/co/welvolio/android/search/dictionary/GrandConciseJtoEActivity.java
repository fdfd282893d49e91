package jp.co.welvolio.android.search.dictionary;

import jp.co.welvolio.android.annotation.GaScreen;

/**
 * グランドコンサイス和英トップ画面
 */
@GaScreen(name = "グランドコンサイス和英トップ")
public class GrandConciseJtoEActivity extends SearchFilterActivity {

}
