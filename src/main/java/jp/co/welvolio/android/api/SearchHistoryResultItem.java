/*
 * Holds one search-history entry read by HTTPRequestParser for RESPONSE_TYPE_HISTORY_LIST. It
 * keeps the dictionary and word ids, the heading and the DELCOND value. It also carries a selected
 * flag that the adapter's checkbox sets.
 */
package jp.co.welvolio.android.api;

public class SearchHistoryResultItem implements ResponseItem {
    private String dicId;
	private String wordId;
	private String midashi;
	private String delCond;

    /**
     * UI-only state that starts unchecked and is never filled from the XML.
     */
    private boolean selected = false;

    public String getDicId() {
        return dicId;
    }

    public void setDicId(String dicId) {
        this.dicId = dicId;
    }

    public String getWordId() {
		return wordId;
	}
	public void setWordId(String wordId) {
		this.wordId = wordId;
	}
	public String getMidashi() {
		return midashi;
	}
	public void setMidashi(String midashi) {
		this.midashi = midashi;
	}
	public String getDelCond() {
		return delCond;
	}
	public void setDelCond(String delCond) {
		this.delCond = delCond;
	}
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
