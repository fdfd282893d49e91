/*
 * Defines the four tabs, each with an id, a tag, the Activity class it shows and whether it is the
 * default tab. Tabs can be looked up by id, tag or Activity class name, each lookup returning null
 * when nothing matches.
 */
package jp.co.welvolio.android.types;

import jp.co.welvolio.android.InformationActivity;
import jp.co.welvolio.android.SearchActivity;
import jp.co.welvolio.android.SearchHistoryActivity;
import jp.co.welvolio.android.VocabularyListActivity;

/**
 * TabType
 */
public enum TabType {
	searchTab(0, "searchTab", SearchActivity.class, true),
	vocabularyListTab(1, "vocabularyListTab", VocabularyListActivity.class, false),
	searchHistoryTab(2, "searchHistoryTab", SearchHistoryActivity.class, false),
	informationTab(3, "informationTab", InformationActivity.class, false);
	
	int _tabId;
	String _tag;
	Class<?> _class;
	boolean _defaultTab;
	
	TabType(int tabId, String tag, Class<?> tabClass, boolean defaultTab) {
		_tabId = tabId;
		_tag = tag;
		_class = tabClass;
		_defaultTab = defaultTab;
	}
	
	public int getTabId() {
		return _tabId;
	}
	
	public String getTag() {
		return _tag;
	}
	
	public Class<?> getTabClass() {
		return _class;
	}

	public static TabType getByClassName(String className) {
		for (TabType t : TabType.values()) {
			// Compares the fully qualified class name, e.g.
			// "jp.co.welvolio.android.SearchActivity".
			if (t._class.getName().equals(className))
				return t;
		}
		return null;
	}

	public static TabType getById(int id) {
		for (TabType t : TabType.values()) {
			if (id == t._tabId)
				return t;
		}
		return null;
	}
	
	public static TabType getByTag(String tag) {
		for (TabType t : TabType.values()) {
			if (t._tag.equals(tag))
				return t;
		}
		return null;
	}

	/**
	 * An unknown id gives false rather than throwing: isDefaultTab(7) is false, isDefaultTab(0) is
	 * true.
	 */
	public static boolean isDefaultTab(int id) {
		final TabType type = getById(id);
		return (type == null) ? false : type._defaultTab;
	}

	/**
	 * Checks each constant through isDefaultTab by its id and returns the first flagged one, which
	 * with the current flags is searchTab.
	 */
	public static TabType getDefaultTab() {
		for (TabType t : TabType.values()) {
			if (isDefaultTab(t.getTabId()))
				return t;
		}
		return null;
	}
}
