/*
 * Describes the paid course menus. Each constant pairs a code and display name with a four-digit
 * menu number and the URLs and parameters used to register and withdraw. Lookups go by menu number
 * or by code, and isChargeAffiliateMenuType combines the number lookup with a switch to answer yes
 * or no for a menu number.
 */
package jp.co.welvolio.android.types;

import jp.co.welvolio.android.util.Util;

/**
 * AffiliateMenuType
 *
 */
public enum AffiliateMenuType {
	menu50(50, "50円コース", "0112", "mymenu/suid_login.action", "registed_300", "mymenu/suid_login.action", "release_300"),
	menu100(100, "100円コース", "0113", "mymenu/suid_login.action", "registed_300", "mymenu/suid_login.action", "release_300"),
	menu300(300, "300円コース", "0114", "mymenu/suid_login.action", "registed_300", "mymenu/suid_login.action", "release_300"),
	/**
	 * Both au entries leave the registration URL, the registration parameter and the withdrawal
	 * parameter empty; only the withdrawal URL is set.
	 */
	auMenu50(50, "回収代行サービス(50円会員)", "0212", "", "", "smtapp_ez_account_cancel_confirm.action", ""),
	auMenu300(100, "auかんたん決済(300円会員)", "0214", "", "", "smtapp_continu_account_cancel_confirm.action", ""),
	menuAmazonPay300(300, "300円コース", "7114", "mymenu/suid_login.action", "registed_300", "mymenu/suid_login.action", "release_amazon");
	
	int code;
	String name;
	String menuNumber;
	String registUrl;
	String registedParam;
	String withdrawUrl;
	String withdrawParam;
	
	AffiliateMenuType(int code, String name, String menuNumber, String registUrl,
			String registedParam, String withdrawUrl, String withdrawParam) 
	{
		this.code = code;
		this.name = name;
		this.menuNumber = menuNumber;
		this.registUrl = registUrl;
		this.registedParam = registedParam;
		this.withdrawUrl = withdrawUrl;
		this.withdrawParam = withdrawParam;
	}
	
	public int getCode() {
		return code;
	}
	
	public String getName() {
		return name;
	}

	public String getMenuNumber() {
		return menuNumber;
	}
	
	public String getRegistUrl() {
		return registUrl;
	}
	
	public String getRegistedParam() {
		return registedParam;
	}

	public String getWithdrawUrl() {
		return withdrawUrl;
	}
	
	public String getWithdrawParam() {
		return withdrawParam;
	}
	
	public static AffiliateMenuType getByMenuNumber(String number) {
		for (AffiliateMenuType t : AffiliateMenuType.values()) {
			// The constant's number is the receiver, so a null number matches nothing and the
			// method returns null.
			if (t.menuNumber.equals(number))
				return t;
		}
		return null;
	}

	/**
	 * Get affiliate menu type from code
	 * 
	 * @param code Code of affiliate menu type
	 * @return affiliate menu type
	 */
	public static AffiliateMenuType getByCode(int code) {
		// Codes repeat (50, 100 and 300 each appear twice), so the first match in declaration
		// order wins: getByCode(100) yields menu100, never auMenu300.
		for (AffiliateMenuType t : AffiliateMenuType.values()) {
			if (code == t.code)
				return t;
		}
		return null;
	}
	
	public static boolean isChargeAffiliateMenuType(String menuNumber) {
		if (Util.isEmpty(menuNumber))
			return false;
		
		final AffiliateMenuType type = getByMenuNumber(menuNumber);
		if (type == null)
			return false;
		
		// Every constant is listed, so any number that finds a constant gives true; "0114" finds
		// menu300 and gives true, while "9999" already returned false because the lookup gave
		// null.
		switch (type) {
			case menu50:
			case menu100:
			case menu300:
			case menuAmazonPay300:
			case auMenu50:
			case auMenu300:
				return true;
				default:
					return false;
		}
	}
}
