/*
 * Application-wide constants: carrier ids with the one this build uses, text encodings for general
 * and dictionary data, Bundle keys for push notification extras, and an email address regex.
 */
package jp.co.welvolio.android;

import java.util.regex.Pattern;

public class Const {
	/**
	 * 携帯会社ID
	 */
	/** docomo */
	public static final String SMTAPP_DOCOMO_ID = "11";
	/** au */
	public static final String SMTAPP_AU_ID = "12";
	/** amazon */
    public static final String SMTAPP_AMAZONPAY_ID = "50";
	/**
	 * Aliases the first carrier id, so it stays equal to that constant.
	 */
	public static final String SMTAPP_ID = SMTAPP_DOCOMO_ID;

	/** デフォルトの文字コード */
	public static final String DEFAULT_ENCODING = "UTF-8";
	/** 辞書の文字コード*/
	public static final String DICTIONARY_ENCODING = "Shift_JIS";
    /** PUSH 通知 Bundle Key */
    public static final String MBAAS_PUSH_MESSAGE_KEY = "com.calralix.Message";
    public static final String MBAAS_PUSH_DATA_KEY = "com.calralix.Data";
    public static final String MBAAS_PUSH_RICHPUSH_URL_KEY = "richPushURL";
    public static final String MBAAS_PUSH_TITLE_KEY = "com.calralix.Title";

	/** メールアドレス判断パターン*/
	public static final Pattern MAILADDRESS_PATTERN = Pattern.compile("[\\w\\.\\-]+@(?:[\\w\\-]+\\.)+[\\w\\-]+");
}
