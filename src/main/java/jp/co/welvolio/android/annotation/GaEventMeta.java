/*
 * Annotation kept at run time and allowed only on types, whose five elements each pick one
 * constant from the nested enums; none has a default, so every use must set all five, and
 * reflection can read them while the app runs.
 */
package jp.co.welvolio.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// アノテーションを残す対象
@Retention(RetentionPolicy.RUNTIME)
// アノテーションを付与できる対象
@Target({ElementType.TYPE})
public @interface GaEventMeta {

    // 漢字検索方法
    KanjiSearchType kanjiSearchType();
    // 検索方式
    SearchType searchType();
    // ほととぎす
    HototogisuSearchType hototogisuSearchType();
    // actionType
    ActionType actionType();
    // categoryType
    CategotyType categoryType();

    // Constant order fixes each ordinal(), so inserting or reordering constants shifts the
    // ordinals of every constant after it.
    enum KanjiSearchType {
        漢字から,
        漢字のよみから,
        総画数から,
        人名から,
        部首から_読み順,
        部首から_画数順,
    }
    enum SearchType {
        前方一致,
        完全一致,
        後方一致,
        部分一致
    }
    enum HototogisuSearchType {
        季語,
        句,
        上句,
        中句,
        下句,
        月別季語,
        デフォルト
    }
    enum ActionType {
        有料会員登録,
        無料会員登録,
        アプリ起動,
        ボタンクリック,
        単語のクリック,
        単語帳登録,
        検索単語,
        タイトルバークリック
    }
    enum CategotyType{
        会員登録,
        今月のことば,
        毎日名句,
        辞書選択,
        検索方法選択,
        検索,
        単語帳,
        検索TOP
    }
}
