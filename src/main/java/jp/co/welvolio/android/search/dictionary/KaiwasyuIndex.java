package jp.co.welvolio.android.search.dictionary;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 会話集索引情報モデル
 *
 */
public class KaiwasyuIndex {

	/*** コーナー */
	private final List<Corner> cornerMap = new ArrayList<Corner>();
	/*** 言語 */
	private final KaiwasyuLanguage language;
	/*** 言語名 */
	private String languageName;

	/***
	 * コンストラクタ
	 * @param aLanguage 言語
	 */
	public KaiwasyuIndex(KaiwasyuLanguage aLanguage) {
		language = aLanguage;
	}

	/**
	 * 言語を取得する
	 * @return language 言語
	 */
	public KaiwasyuLanguage getLanguage() {
		return language;
	}
	/**
	 * 言語名を設定する
	 * @param aValue 言語名
	 */
	public void setLanguageName(String aValue) {
		languageName = aValue;
	}
	/**
	 * 言語名を取得する
	 * @return languageName 言語名
	 */
	public String getLanguageName() {
		return languageName;
	}
	/**
	 * コーナー情報を取得する
	 * @return corner コーナー情報
	 */
	public List<Corner> getCornerMap() {
		// Despite its name, this is a list. Insertion order gives each corner its number, position
		// + 1, in KaiwasyuActivity, and that number becomes part of the content ID.
		return cornerMap;
	}

	/***
	 * コーナー
	 */
	public class Corner {

		/*** コーナーID */
		private String cornerId;
		/*** コーナー名 */
		private String cornerName;
		/*** 場面 */
		private final SortedMap<String, String> bamenMap = new TreeMap<String, String>();

		/**
		 * コーナーIDを取得する
		 * @return cornerId コーナーID
		 */
		public String getCornerId() {
			return cornerId;
		}
		/**
		 * コーナー名を取得する
		 *  @return cornerName コーナー名
		 */
		public String getCornerName() {
			return cornerName;
		}
		/**
		 * 場面を取得する
		 * @return 場面
		 */
		public SortedMap<String, String> getBamenMap() {
			// Keyed by scene ID with scene names as values. Iteration follows the sorted key
			// order, not insertion order.
			return bamenMap;
		}
		/**
		 * コーナーIDを設定する
		 * @param aCornerId コーナーID
		 */
		public void setCornerId(String aCornerId) {
			cornerId = aCornerId;
		}
		/**
		 * コーナー名を設定する
		 * @param aCornerName コーナー名
		 */
		public void setCornerName(String aCornerName) {
			cornerName = aCornerName;
		}
	}
}
