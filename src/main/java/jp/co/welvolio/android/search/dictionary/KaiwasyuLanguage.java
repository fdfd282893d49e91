package jp.co.welvolio.android.search.dictionary;

/**
 * 会話集言語を表す列挙型
 *
 */
public enum KaiwasyuLanguage {
    /**
     * 日本語
     */
    Japanese,
	/**
	 * 英語
	 */
	English,
	/**
	 * フランス語
	 */
	French,
	/**
	 * ドイツ語
	 */
	German
}
