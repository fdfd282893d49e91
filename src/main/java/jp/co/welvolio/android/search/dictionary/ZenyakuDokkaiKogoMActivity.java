package jp.co.welvolio.android.search.dictionary;

import jp.co.welvolio.android.annotation.GaScreen;

/**
 * 全訳読解古語M
 */
@GaScreen(name = "全訳読解古語Ｍトップ")
public class ZenyakuDokkaiKogoMActivity extends SearchFilterActivity {}
