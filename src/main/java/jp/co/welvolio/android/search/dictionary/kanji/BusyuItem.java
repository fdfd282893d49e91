/*
 * Carries one row of a radical list: either a radical entry with its word, stroke count (kakusu),
 * search key and display text, or a header row that carries header text.
 */
package jp.co.welvolio.android.search.dictionary.kanji;

/**
 * 部首一覧の1行: a radical (word, stroke count, search key, display text) or a header row.
 */
public class BusyuItem {

	private String word;
	private int kakusu;
	private String key;
	private String disp;
	private String header;
	/**
	 * Read through isHeader; defaults to false, so a row counts as a radical entry unless
	 * setHeaderFlag(true) is called.
	 */
	private boolean headerFlag;

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public int getKakusu() {
		return kakusu;
	}

	public void setKakusu(int kakusu) {
		this.kakusu = kakusu;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getDisp() {
		return disp;
	}

	public void setDisp(String disp) {
		this.disp = disp;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public boolean isHeader() {
		return headerFlag;
	}

	public void setHeaderFlag(boolean headerFlag) {
		this.headerFlag = headerFlag;
	}
}
