/*
 * Lists the dictionaries, each with a numeric id, a display name and the server actions for its
 * list search and its detail page. A dictionary can be found by id, given as an int or as a
 * numeric string, or by its position in declaration order. Position and id are independent values,
 * so the two must not be swapped.
 */
package jp.co.welvolio.android.types;

/**
 * DictionaryType
 */
public enum DictionaryType {
	スーパー大辞林(26, "スーパー大辞林3.0", "smtapp_search_word_list.action", "smtapp_search_word_detail.action"),
	グランドコンサイス英和(15, "グランドコンサイス英和辞典", "smtapp_search_word_list.action", "smtapp_search_word_detail.action"),
	グランドコンサイス和英(22, "グランドコンサイス和英辞典", "smtapp_search_word_list.action", "smtapp_search_word_detail.action"),
	クラウン仏和(13, "クラウン仏和辞典", "smtapp_search_word_list.action", "smtapp_search_word_detail.action"),
	コンサイス和仏(20, "コンサイス和仏辞典", "smtapp_search_word_list.action", "smtapp_search_word_detail.action"),
	クラウン独和(14, "クラウン独和辞典", "smtapp_search_word_list.action", "smtapp_search_word_detail.action"),
	新コンサイス和独(21, "新コンサイス和独辞典", "smtapp_search_word_list.action", "smtapp_search_word_detail.action"),
	コンサイスカタカナ語(5, "コンサイスカタカナ語辞典", "smtapp_search_word_list.action", "smtapp_search_word_detail.action"),
	類語実用辞典(17, "類語実用辞典", "smtapp_search_word_list.action", "smtapp_search_word_detail.action"),
	全訳読解古語Ｍ(19, "全訳読解古語辞典 モバイル版", "smtapp_search_word_list.action", "smtapp_search_word_detail.action"),
	漢字辞典(16, "漢字辞典", "smtapp_search_kanji_list.action", "smtapp_search_kanji_detail.action"),
	故事ことわざ(6, "故事ことわざ辞典", "smtapp_search_word_list.action", "smtapp_search_word_detail.action"),
	ホトトギス新歳時記(18, "ホトトギス新歳時記", "smtapp_search_hototogisu_list", ""),
	/**
	 * Its id is 0 but its position is 13; no constant has a position equal to its id.
	 */
	デイリーコンサイス国語(0, "デイリーコンサイス国語辞典", "smtapp_search_word_list.action", "smtapp_search_word_detail.action"),
	EXCEED英和(10, "コンサイスEX英和辞典", "smtapp_search_word_list.action", "smtapp_search_word_detail.action"),
	EXCEED和英(12, "コンサイスEX和英辞典", "smtapp_search_word_list.action", "smtapp_search_word_detail.action");

	int dicId;
	String name;
	String searchUrl;
	String detailUrl;
	
	private DictionaryType(int dicId, String name, String searchUrl, String detailUrl) {
		this.dicId = dicId;
		this.name = name;
		this.searchUrl = searchUrl;
		this.detailUrl = detailUrl;
	}
	
	/**
	 * Returns the id as text, e.g. "26" for スーパー大辞林.
	 */
	public String getDicId() {
		return Integer.toString(dicId);
	}
	
	public String getName() {
		return name;
	}
	
	public String getSearchUrl() {
		return searchUrl;
	}

	public String getDetailUrl() {
		return detailUrl;
	}
	
	public static DictionaryType getByDicId(int id) {
		for (DictionaryType d : DictionaryType.values()) {
			if (id == d.dicId)
				return d;
		}
		return null;
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException for null or non-numeric text such as "abc",
	 * while an unknown numeric id like "99" returns null.
	 */
	public static DictionaryType getByDicId(String id) {
		return getByDicId(Integer.parseInt(id));
	}
	
	/**
	 * Same scan as getByDicId but returns only the display name, or null for an unknown id.
	 */
	public static String getNameByDicId(int id) {
		for (DictionaryType d : DictionaryType.values()) {
			if (id == d.dicId)
				return d.name;
		}
		return null;
	}
	
	public static String getNameByDicId(String id) {
		return getNameByDicId(Integer.parseInt(id));
	}
	
	/**
	 * Indexes values() directly, so a position outside 0 to 15 throws
	 * ArrayIndexOutOfBoundsException instead of returning null.
	 */
	public static DictionaryType getByPosition(int position) {
		return DictionaryType.values()[position];
	}
}
