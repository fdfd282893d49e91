package jp.co.welvolio.android.search.dictionary;

import jp.co.welvolio.android.annotation.GaScreen;

/**
 * クラウン仏和トップ画面
 */
@GaScreen(name = "クラウン仏和トップ")
public class CrownFtoJActivity extends SearchFilterActivity {

}
