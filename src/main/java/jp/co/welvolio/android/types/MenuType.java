/*
 * Lists the menu entries, each pairing a string resource for its label with the Activity class it
 * opens. Entries are picked by position in declaration order, and getExcludeValues returns the
 * entries left after removing a given set.
 */
package jp.co.welvolio.android.types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.welvolio.android.R;
import jp.co.welvolio.android.information.WithdrawActivity;
import jp.co.welvolio.android.menu.ForUsingActivity;

/**
 * メニュータイプ
 *
 */
public enum MenuType
{
	menu1(R.string.menu1, ForUsingActivity.class),
	menu5(R.string.menu5, WithdrawActivity.class);
	
	String detailUrl;
	int nameResId;
	Class<?> activityClass;

	MenuType(int nameResId, Class<?> activityClass) {
		this.nameResId = nameResId;
		this.activityClass = activityClass;
	}
	
	public Class<?> getActivityClass() {
		return activityClass;
	}
	
	/**
	 * A position outside 0 to 1 throws ArrayIndexOutOfBoundsException.
	 */
	public static MenuType getByPosition(int position) {
		return MenuType.values()[position];
	}

	public int getNameResId() {
		return nameResId;
	}
	
	/**
	 * 指定したMenuTypeを除く一覧を取得する
	 * 
	 * <p>{@link #values()} メソッドで返される配列は定義された順番で常に変化しないため、
	 * 常に同じ順序で除外後のデータを返す</p>
	 * @param menuTypes 除外したいMenuType (定義順に並んでいること)
	 * @return 結果
	 */
	public static MenuType[] getExcludeValues(MenuType[] menuTypes) {
		MenuType[] values = MenuType.values();
		final List<MenuType> resultList = new ArrayList<>();
		for (int idx = 0; idx < values.length; idx++) {
			// Arrays.binarySearch relies on enum compareTo, which orders by declaration, hence the
			// sorted-argument rule; excluding {menu5} returns {menu1}, and an empty array returns
			// both entries.
			if (Arrays.binarySearch(menuTypes, values[idx]) < 0) { // 除外対象外
				resultList.add(values[idx]);
			}
		}
		return resultList.toArray(new MenuType[] {});
	}
}
