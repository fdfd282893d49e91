package jp.co.welvolio.android.search.dictionary;

import jp.co.welvolio.android.annotation.GaScreen;

/**
 * コンサイス和仏トップ画面
 */
@GaScreen(name = "コンサイス和仏トップ")
public class ConciseJtoFActivity extends SearchFilterActivity {

}
