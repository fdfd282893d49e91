/*
 * Serializable result item holding the full entry for one dictionary word: ids, headword, radical
 * readings, detail text and a registable string, each set and read through plain accessors.
 */
package jp.co.welvolio.android.api;

import java.io.Serializable;
import java.util.List;

/**
 * 辞書検索結果の詳細内容
 */
public class DictionarySearchDetialResultItem implements ResponseItem, Serializable {

    /**
     * Fixed at -1, so Java serialization still accepts stored forms of this class after fields
     * change; fields absent from a stored form read back as null.
     */
    private static final long serialVersionUID = -1L;

    /** 辞書ID */
    private String dictId;

    /** 辞書名 */
    private String dicName;

    /** 見出し語 */
    private String midashi;

    /** 部首の読み */
    private List<String> bushuYomi;

    /** 単語ID */
    private String wordId;

    /** 詳細内容 */
    private String detail;

    /** ほととぎすID */
    private String hotoId;

    /** 季語ID */
    private String kigoId;

    /** 登録可・不可 */
    private String registable;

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

    public String getDicName() {
        return dicName;
    }

    public void setDicName(String dicName) {
        this.dicName = dicName;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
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

    public String getMidashi() {
        return midashi;
    }

    public void setMidashi(String midashi) {
        this.midashi = midashi;
    }

    public List<String> getBushuYomi() {
        return bushuYomi;
    }

    /**
     * Stores the list object itself; serializing this item fails unless the list held is itself
     * serializable.
     */
    public void setBushuYomi(List<String> bushuYomi) {
        this.bushuYomi = bushuYomi;
    }

    /**
     * Kept as a string; this class checks none of its values.
     */
    public String getRegistable() {
        return registable;
    }

    public void setRegistable(String registable) {
        this.registable = registable;
    }
}
