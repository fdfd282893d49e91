/*
 * Annotation kept at run time for types, carrying one required string, name, that reflection can
 * read.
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
public @interface GaScreen {
    String name();
}
