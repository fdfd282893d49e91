package jp.co.welvolio.android.search.dictionary;

import jp.co.welvolio.android.annotation.GaScreen;

/**
 * クラウン独和トップ画面
 */
@GaScreen(name = "クラウン独和トップ")
public class CrownGtoJActivity extends SearchFilterActivity {

}
