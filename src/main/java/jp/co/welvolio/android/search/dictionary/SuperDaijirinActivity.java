package jp.co.welvolio.android.search.dictionary;

import jp.co.welvolio.android.annotation.GaScreen;

/**
 * スーパー大辞林
 */
@GaScreen(name = "スーパー大辞林トップ")
public class SuperDaijirinActivity extends SearchFilterActivity {}
