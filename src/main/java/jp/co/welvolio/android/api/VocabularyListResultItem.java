/*
 * Holds one vocabulary list entry: dictionary ID, word ID, headword markup, a deletion condition
 * string and a selected flag that the list adapter keeps in step with the row's checkbox.
 */
package jp.co.welvolio.android.api;

public class VocabularyListResultItem implements ResponseItem {

	private String dicId;

	/**
	 * HTML markup that the adapter loads into the row's WebView.
	 */
	private String midashi;

	// ワードID
	private String wordId;

	private String delCond;

	// チェックボックスが選択されているか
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
