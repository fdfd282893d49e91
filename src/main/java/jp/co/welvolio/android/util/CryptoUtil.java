package jp.co.welvolio.android.util;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 無料ユーザーのトークン: HMAC-SHA256 of today's date (yyyyMMdd) under the shared key, in hex.
 * The server computes the same value from the same key.
 */
public class CryptoUtil {

	public static String makeToken(String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			String date = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN).format(new Date());
			StringBuilder token = new StringBuilder();
			for (byte b : mac.doFinal(date.getBytes(StandardCharsets.UTF_8))) {
				token.append(String.format("%02x", b));
			}
			return token.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
