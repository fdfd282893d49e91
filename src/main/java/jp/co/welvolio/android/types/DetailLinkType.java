/*
 * Identifies detail-link kinds by a name followed by a colon, such as "example:", and gives each
 * kind the server action it opens. getPrefixPattern builds that prefix, and getByPrefix matches it
 * case-insensitively at the start of a link.
 */
package jp.co.welvolio.android.types;

import java.io.Serializable;

/**
 * DetailLinkType
 *
 */
public enum DetailLinkType implements Serializable {
	detail("detail", "smtapp_search_word_detail.action"),
	kanji_detail("kanjidetail", "smtapp_search_kanji_detail.action"),
	example("example", "smtapp_search_word_example.action"),
	katuyou("katuyou", "smtapp_katuyou.action"),
	katuyouDetail("katuyouDetail", "smtapp_katuyou_detail.action"),
	summary("summary", "smtapp_search_word_summary.action"),
	kanrenpage("kanrenpage", "smtapp_kanrenpage.action"),
	henkapage("henkapage", "smtapp_henkapage.action");
	
	public static final char LINK_SEPARATOR = ':';
	
	String name;
	String linkUrl;
	
	DetailLinkType(String name, String linkUrl) {
		this.name = name;
		this.linkUrl = linkUrl;
	}
	
	public String getName() {
		return name;
	}
	
	public String getLinkUrl() {
		return linkUrl;
	}
	
	public String getPrefixPattern() {
		return name + LINK_SEPARATOR;
	}

	/**
	 * Get Link type from name
	 * 
	 * @param name Name of Link type
	 * @return Identified Link type
	 */
	public static DetailLinkType getByName(String name) {
		for (DetailLinkType t : DetailLinkType.values()) {
			if (t.name.equalsIgnoreCase(name))
				return t;
		}
		return null;
	}
	
	/**
	 * Get Link type from link
	 * 
	 * @param link link
	 * @return Identified Link type
	 */
	public static DetailLinkType getByPrefix(String link) {
		for (DetailLinkType t : DetailLinkType.values()) {
			try {
				// A link shorter than name plus colon makes substring throw; the catch skips that
				// constant and tries the next. For "Example:123" the first 8 characters "Example:"
				// match example, while kanjidetail's 12-character prefix throws and is skipped.
				final String prefix = link.substring(0, t.name.length() + 1);
				if (prefix.equalsIgnoreCase(t.name + LINK_SEPARATOR))
					return t;
			} catch (IndexOutOfBoundsException e) {}
		}
		return null;
	}
}
