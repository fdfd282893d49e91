package jp.co.welvolio.android.search.dictionary;

import jp.co.welvolio.android.annotation.GaScreen;

/**
 * グランドコンサイス英和トップ画面
 */
@GaScreen(name = "グランドコンサイス英和トップ")
public class GrandConciseEtoJActivity extends SearchFilterActivity {

}
