/*
 * Holds the phrasebook index and content for English, French and German, each keyed by language in
 * two maps. ReadXml runs one KaiwasyuXMLParser per language and stores that parser's index and
 * detail. Both maps stay empty until ReadXml runs, and the getters return the live maps, so
 * callers see and can change the same state.
 */
package jp.co.welvolio.android.search.dictionary;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.co.welvolio.android.annotation.GaScreen;

/**
 * 会話集トップ画面
 */
@GaScreen(name = "会話集トップ")
public class Kaiwasyu {

    /**
     * 会話集索引
     */
    private final Map<KaiwasyuLanguage, KaiwasyuIndex> kaiwasyuIndexMap;
    /**
     * 会話集内容
     */
    private final Map<KaiwasyuLanguage, KaiwasyuDetail> kaiwasyuDetailMap;

    /**
     * コンストラクタ
     */
    public Kaiwasyu() {
        kaiwasyuIndexMap = new HashMap<>();
        kaiwasyuDetailMap = new HashMap<>();
    }

    /**
     * 会話集索引を取得します。
     * @return 会話集索引
     */
    public Map<KaiwasyuLanguage, KaiwasyuIndex> getKaiwasyuIndexMap() {
        return kaiwasyuIndexMap;
    }

    /**
     * 会話集を取得します。
     * @return 会話集
     */
    public Map<KaiwasyuLanguage, KaiwasyuDetail> getKaiwasyuDetailMap() {
        return kaiwasyuDetailMap;
    }

    /**
     * 会話集データを読み込みます。
     */
    public void ReadXml(
            Context context,
            String eid,
            String fid,
            String gid) {
        // 英語を読み込む
        KaiwasyuXMLParser eparser = new KaiwasyuXMLParser(context, eid, KaiwasyuLanguage.English);
        // ParseXml must run before the getters so that the stored index and detail come from the
        // parsed source.
        eparser.ParseXml();
        // put replaces any earlier entry for the language, so calling ReadXml again overwrites all
        // three languages' data.
        this.kaiwasyuIndexMap.put(KaiwasyuLanguage.English, eparser.getKaiwasyuIndex());
        this.kaiwasyuDetailMap.put(KaiwasyuLanguage.English, eparser.getKaiwasyuDetail());
        // フランス語を読み込む
        KaiwasyuXMLParser fparser = new KaiwasyuXMLParser(context, fid, KaiwasyuLanguage.French);
        fparser.ParseXml();
        this.kaiwasyuIndexMap.put(KaiwasyuLanguage.French, fparser.getKaiwasyuIndex());
        this.kaiwasyuDetailMap.put(KaiwasyuLanguage.French, fparser.getKaiwasyuDetail());
        // ドイツ語を読み込む
        KaiwasyuXMLParser gparser = new KaiwasyuXMLParser(context, gid, KaiwasyuLanguage.German);
        gparser.ParseXml();
        this.kaiwasyuIndexMap.put(KaiwasyuLanguage.German, gparser.getKaiwasyuIndex());
        this.kaiwasyuDetailMap.put(KaiwasyuLanguage.German, gparser.getKaiwasyuDetail());
    }
}
