package jp.co.welvolio.android.types;

/**
 * APIResultTypeクラス
 *
 */
public enum APIResultType {
	OK(1, "正常処理"),
	AUTH_ERROR(2, "認証異常"),
	SYSTEM_ERROR(4, "システムエラー"),
	MAINTENANCE(7, "メンテナンス中"),
	CANTADDVACABULARY(8, "単語帳に登録できない"),
	NO_REMAIN(9, "検索回数上限");
	
	int code;
	String name;
	
	APIResultType(int code, String name) {
		this.code = code;
		this.name = name;
	}
	
	public int getCode() {
		return code;
	}
	
	public String getName() {
		return name;
	}

	/**
	 * Get result type from code
	 * 
	 * @param code Code of result type
	 * @return Result type
	 */
	public static APIResultType getByCode(int code) {
		// Codes are not contiguous (1, 2, 4, 7, 8, 9). Unlisted codes such as 3 return null, not
		// an error type.
		for (APIResultType t : APIResultType.values()) {
			if (code == t.code)
				return t;
		}
		return null;
	}
}
