/*
 * Mutable holder for one parsed API reply: status codes, paging and count fields, login and
 * account data, and a list of ResponseItem results, each exposed through a plain getter and setter
 * with no checks. When a request yields no reply, AsyncRequestTask builds a bare instance whose
 * only set field is an empty item list, so handlers can see zero codes and null strings.
 */
package jp.co.welvolio.android.api;

import java.util.List;

/**
 * APIレスポンス
 */
public class APIResponse {

    /** 処理結果 */
    private int resultType;

    /** レスポンス種別 */
    private int responseType;

    /** ページ番号 */
    private int pageNo;

    /** 件数 */
    private int total;

    /** ログインステータス */
    private int login;

    /** ユーザID */
    private String account1;

    /** バージョン */
    private String version;

    /**
     * This class gives the value no meaning of its own; it holds whatever the setter is given and
     * is not kept in step with the size of responseItemList.
     */
    private int listCount;

    /** 検索条件 */
    private String searchCond;

    /**
     * Null until set; the getter returns this same list object, so changes made through it show in
     * the response.
     */
    private List<ResponseItem> responseItemList;

    /** タイトル */
    private String title;

    /** 検索方法、画数選択　または　部首画数選択 */
    private int kanjiSearchType = 0;

    /** 季語解説 */
    private String kigoKaisetu;

    /** 検索時刻 */
    private String searchTime;
    /** 残数 */
    private String remainNum;

    /**
     * Returned as set; an instance no setter has touched gives 0 here, as AsyncRequestTask's empty
     * fallback response does.
     */
    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public int getResponseType() {
        return responseType;
    }

    public void setResponseType(int responseType) {
        this.responseType = responseType;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getLogin() {
        return login;
    }

    public void setLogin(int login) {
        this.login = login;
    }

    public String getAccount1() {
        return account1;
    }

    public void setAccount1(String account1) {
        this.account1 = account1;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getListCount() {
        return listCount;
    }

    public void setListCount(int listCount) {
        this.listCount = listCount;
    }

    public String getSearchCond() {
        return searchCond;
    }

    public void setSearchCond(String searchCond) {
        this.searchCond = searchCond;
    }

    public List<ResponseItem> getResponseItemList() {
        return responseItemList;
    }

    public void setResponseItemList(List<ResponseItem> responseItemList) {
        this.responseItemList = responseItemList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getKanjiSearchType() {
        return kanjiSearchType;
    }

    /**
     * Stores the value as given; no range is checked against any enum.
     */
    public void setKanjiSearchType(int kanjiSearchType) {
        this.kanjiSearchType = kanjiSearchType;
    }

    public String getKigoKaisetu() {
        return kigoKaisetu;
    }

    public void setKigoKaisetu(String kigoKaisetu) {
        this.kigoKaisetu = kigoKaisetu;
    }

    public String getSearchTime() {
        return searchTime;
    }

    public void setSearchTime(String searchTime) {
        this.searchTime = searchTime;
    }

    public String getRemainNum() {
        return remainNum;
    }

    public void setRemainNum(String remainNum) {
        this.remainNum = remainNum;
    }

}
