package jp.co.welvolio.android.types;

/**
 * API Account Type
 *
 */
public enum APIAccountType {
	REGISTERED(1, "会員登録済み"),
	UNREGISTERED(2, "会員未登録");
	
	int code;
	String name;
	
	APIAccountType(int code, String name) {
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
	 * Get account type from code
	 * 
	 * @param code Code of account type
	 * @return Account type
	 */
	public static APIAccountType getByCode(int code) {
		// Any code other than 1 or 2 falls through to null, so callers must check the result.
		for (APIAccountType t : APIAccountType.values()) {
			if (code == t.code)
				return t;
		}
		return null;
	}
}
