package jp.co.welvolio.android.search.dictionary;

import jp.co.welvolio.android.annotation.GaScreen;

/**
 * 新コンサイス和独辞典The New Concise Japanese-German Dictionary 画面.<br>
 * SearchFilterActivity を継承.<br>
 */
@GaScreen(name = "新コンサイス和独トップ")
public class NewConciseJtoGActivity extends SearchFilterActivity {

}
