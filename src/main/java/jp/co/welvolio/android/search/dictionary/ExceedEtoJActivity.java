package jp.co.welvolio.android.search.dictionary;

import jp.co.welvolio.android.annotation.GaScreen;

/**
 * コンサイスEX英和トップ画面
 */
@GaScreen(name = "コンサイスEX英和トップ")
public class ExceedEtoJActivity extends SearchFilterActivity {

}
