/*
 * Result item for one dictionary search hit, holding dictId, wordId, midashi, hotoId and kigoId;
 * unlike the detail item it is not Serializable.
 */
package jp.co.welvolio.android.api;

/**
 * 辞書検索結果
 */
public class DictionarySearchResultItem implements ResponseItem {

    /** 辞書ID */
    private String dictId;

    /** 単語ID */
    private String wordId;

    /** 見出し語 */
    private String midashi;

    /** ほととぎすID */
    private String hotoId;

    /** 季語ID */
    private String kigoId;

    /**
     * Leaves every field null until its setter is called.
     */
    public DictionarySearchResultItem() {

    }

    /**
     * Copies all five fields from the given item; a null argument throws NullPointerException.
     */
    public DictionarySearchResultItem(DictionarySearchResultItem dictionarySearchResultItem) {
        this.dictId = dictionarySearchResultItem.dictId;
        this.wordId = dictionarySearchResultItem.wordId;
        this.midashi = dictionarySearchResultItem.midashi;
        this.hotoId = dictionarySearchResultItem.hotoId;
        this.kigoId = dictionarySearchResultItem.kigoId;
    }

    public String getDictId() {
        return dictId;
    }

    public void setDictId(String dictId) {
        this.dictId = dictId;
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

    /**
     * Never returns null: an unset midashi gives an empty string.
     */
    @Override
    public String toString() {
        return null != midashi ? midashi : "";
    }

    public String getHotoId() {
        return hotoId;
    }

    public void setHotoId(String hotoId) {
        this.hotoId = hotoId;
    }

    public String getKigoId() {
        return kigoId;
    }

    public void setKigoId(String kigoId) {
        this.kigoId = kigoId;
    }
}
