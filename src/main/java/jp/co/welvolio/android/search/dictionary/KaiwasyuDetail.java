package jp.co.welvolio.android.search.dictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 会話集詳細情報モデル
 *
 */
public class KaiwasyuDetail {

	/*** 表現情報 */
	private final Map<String, SortedMap<String, Hyougen>> hyougenMap= new HashMap<String, SortedMap<String, Hyougen>>();
	/*** 表現情報 */
	private SortedMap<String, Hyougen> lastHyougenMap = null;
	/*** 言語 */
	private final KaiwasyuLanguage language;

	/**
	 * コンストラクタ
	 * @param aLanguage 言語
	 */
	public KaiwasyuDetail(KaiwasyuLanguage aLanguage) {
		language = aLanguage;
	}

	/**
	 * 場面を追加する
	 * @param aId 場面ID
	 */
	public void addBamen(String aId) {
		// Each call starts a new sorted map for the scene and makes it the target of
		// getLastHyougenMap. Calling it again with the same aId replaces the earlier scene.
		lastHyougenMap = new TreeMap<String, Hyougen>();
		hyougenMap.put(aId, lastHyougenMap);
	}

	/**
	 * 最後に追加された場面の情報を取得する
	 * @return 表現情報
	 */
	public SortedMap<String, Hyougen> getLastHyougenMap() {
		// Returns null until addBamen has been called. Expressions are added to this map while the
		// scene is being read.
		return lastHyougenMap;
	}

	/**
	 * 表現情報を取得する
	 * @return 表現情報
	 */
	public SortedMap<String, Hyougen> getHyougenMap(String aTitle) {
		// Returns null when no scene has that ID.
		return hyougenMap.get(aTitle);
	}

	/**
	 * 言語を取得する
	 * @return 言語
	 */
	public KaiwasyuLanguage getLanguage() {
		return language;
	}

	/***
	 * 表現
	 */
	public class Hyougen {

		/*** 表現ID */
		private final String hyougenId;
		/*** 表現 */
		private final HyougenItem hyougen = new HyougenItem();
		/*** 他の訳文表現 */
		private final List<HyougenItem> othersHyougenList = new ArrayList<HyougenItem>();

		/**
		 * コンストラクタ
		 * @param aHyougenId 表現ID
		 */
		public Hyougen(String aHyougenId) {
			// Hyougen is an inner class, so it can only be created from an existing
			// KaiwasyuDetail.
			hyougenId = aHyougenId;
		}

		/**
		 * 表現IDを取得する
		 * @return 表現ID
		 */
		public String getHyougenId() {
			return hyougenId;
		}

		/**
		 * 表現を取得する
		 * @return 表現
		 */
		public HyougenItem getHyougen() {
			return hyougen;
		}

		/**
		 * 他言語の表現を取得する
		 * @return 他言語の表現リスト
		 */
		public List<HyougenItem> getOthersHyougenList() {
			return othersHyougenList;
		}
	}

	/***
	 * 表現
	 */
	public class HyougenItem {
		/*** コンテンツ情報 */
		private final List<Contents> contents = new ArrayList<Contents>();
		/*** 出展リスト */
		private final List<Shutten> shuttenList = new ArrayList<Shutten>(0);
		/*** 言語 */
		private KaiwasyuLanguage language;

		/**
		 * 言語を取得する
		 * @return 言語
		 */
		public KaiwasyuLanguage getLanguage() {
			// Returns null until setLanguage has been called.
			return language;
		}
		/**
		 * コンテンツ情報を取得する
		 * @return コンテンツ情報
		 */
		public List<Contents> getContents() {
			return contents;
		}
		/**
		 * 出展情報を取得する
		 * @return 出展情報
		 */
		public List<Shutten> getShuttenList() {
			return shuttenList;
		}
		/**
		 * 言語を設定する
		 * @param aLanguage 言語
		 */
		public void setLanguage(KaiwasyuLanguage aLanguage) {
			language = aLanguage;
		}
	}

	/***
	 * 表現のコンテンツ情報
	 */
	public class Contents {

		private final String tag;
		private String strings;

		/**
		 * コンストラクタ
		 * @param aTag xmlタグ
		 */
		public Contents(String aTag) {
			tag = aTag;
		}

		/**
		 * コンストラクタ
		 * @param aTag xmlタグ
		 * @param aText 文字列
		 */
		public Contents(String aTag, String aText) {
			tag = aTag;
			strings = aText;
		}

		/**
		 * タグを取得する
		 * @return タグ
		 */
		public String getTag() {
			return tag;
		}
		/**
		 * 文字列を取得する
		 * @return 文字列
		 */
		public String getStrings() {
			// Returns null when the one-argument constructor was used and setStrings has not been
			// called.
			return strings;
		}
		/**
		 * 文字列を設定する
		 * @param aText 文字列
		 */
		public void setStrings(String aText) {
			strings = aText;
		}
	}

	/***
	 * 出展
	 */
	public class Shutten {

		private String jinmei;

		/**
		 * 著者名を取得する
		 * @return 著者名
		 */
		public String getJinmei() {
			return jinmei;
		}
		/**
		 * 著者名を設定する
		 * @param aName 著者名
		 */
		public void setJinmei(String aName) {
			jinmei = aName;
		}
	}
}
