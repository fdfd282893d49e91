/*
 * Process-wide registry of dictionaries built from parallel string-array resources. The single
 * instance is created when the class loads, but stays empty until initInstance stores an Android
 * Context and calls init. init fills the base list and map from the id, name, group and class
 * arrays (free or full set) and rebuilds the free-charge id set. Getters return unmodifiable
 * views, and each filter method returns a new list.
 */
package jp.co.welvolio.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * シングルトンです
 *
 */
public final class DictionaryContext {

	/**
	 * Ids excluded by getSubDictionaries and getOnlyDictionaries. It is searched with
	 * Arrays.binarySearch, so entries must be kept in ascending order.
	 */
	private static final String[] NO_DICTIONALY_ID_ARRAY = {
                "99",
    };

	private static DictionaryContext mContext;
	private static Context mAndroidContext;
	/**
	 * Only the keys matter; the values are a fixed marker. It is null until initInstance runs, and
	 * isFreeCharge needs it set.
	 */
	private static Map<Integer, String> mFreeChargeDictionaryMap;

	private List<WelvolioDictionary> mDictionaries;
	private Map<String, WelvolioDictionary> mDictionaryMap;

	/**
	 * Final and cleared on each init, so the unmodifiable views handed out earlier show the
	 * rebuilt contents.
	 */
	private final Map<String, WelvolioDictionary> mDictionaryMapBase = new HashMap<String, WelvolioDictionary>();
	private final List<WelvolioDictionary> mDictionariesBase = new ArrayList<WelvolioDictionary>();

	static {
		mContext = new DictionaryContext();
	}


	private DictionaryContext() {

	}

	public static void initInstance(Context context) {
		mAndroidContext = context;
		if (null == mContext) {
			mContext = new DictionaryContext();
		}
		// Each call re-reads the resources, so calling it again after the account's free state
		// changes rebuilds the lists.
		mContext.init();
	}

	public static DictionaryContext getInstance() {
		return mContext;
	}

	private void init() {
		String[] dictionaryNameArray;
		String[] dictionaryIdArray;
        String[] dictionaryClassNameArray;

        // Free accounts get the free id, name and class lists; the group list is shared by both.
        if ( XyAccountManager.isFree() ) {
            dictionaryNameArray = mAndroidContext.getResources().getStringArray(R.array.dictionary_name_list_free);
            dictionaryIdArray = mAndroidContext.getResources().getStringArray(R.array.dictionary_id_list_free);
            dictionaryClassNameArray = mAndroidContext.getResources().getStringArray(R.array.dictionary_class_name_list_free);
        } else {
            dictionaryNameArray = mAndroidContext.getResources().getStringArray(R.array.dictionary_name_list);
            dictionaryIdArray = mAndroidContext.getResources().getStringArray(R.array.dictionary_id_list);
            dictionaryClassNameArray = mAndroidContext.getResources().getStringArray(R.array.dictionary_class_name_list);
        }

		String[] dictionaryGroupIdArray = mAndroidContext.getResources().getStringArray(R.array.dictionary_group_list);

		mDictionariesBase.clear();
		mDictionaryMapBase.clear();

		WelvolioDictionary readDict;

		// Every array is indexed with the same i, so each needs at least as many entries as the id
		// array, or an ArrayIndexOutOfBoundsException is thrown.
		for (int i = 0;i < dictionaryIdArray.length ;i++) {
			// WelvolioDictionary is a non-static inner class, so it is created through the outer
			// instance.
			readDict = mContext
					.new WelvolioDictionary();
			readDict.setId(dictionaryIdArray[i]);
			readDict.setName(dictionaryNameArray[i]);
			readDict.setGroupId(dictionaryGroupIdArray[i]);
			readDict.setClassName(dictionaryClassNameArray[i]);

			mDictionariesBase.add(readDict);
			// With a duplicate id the map keeps the last dictionary, while the list keeps both.
			mDictionaryMapBase.put(dictionaryIdArray[i],readDict);

		}

		mDictionaries = Collections.unmodifiableList(mDictionariesBase);
		mDictionaryMap = Collections
				.unmodifiableMap(mDictionaryMapBase);

		mFreeChargeDictionaryMap = new HashMap<Integer, String>();
		String[] baseArray = mAndroidContext.getResources().getStringArray(R.array.free_image_dictionary_list);
		for (String dicIdStr : baseArray) {
			try {
				// Entries that are not valid integers are logged and skipped, and the rest still
				// load.
				int dicId = Integer.parseInt(dicIdStr);
				mFreeChargeDictionaryMap.put(dicId, "freeCharge!");
			} catch (Exception e) {
				// 値が不正な場合は無視
				Log.w("DictionaryContext", "dicid is invalid. ["+dicIdStr+"]");
			}
		}
	}

	public static boolean isFreeCharge(int aID) {
		// The int is boxed to an Integer key for the lookup.
		if (mFreeChargeDictionaryMap.containsKey(aID)) {
			return true;
		}
		return false;
	}
	public Map<String, WelvolioDictionary> getDictionaryMap() {
		return mDictionaryMap;
	}

	public List<WelvolioDictionary> getDictionaries() {
		return mDictionaries;
	}

	public List<WelvolioDictionary> getDictionaries(String groupId) {
		List<WelvolioDictionary> dictionaries = new ArrayList<WelvolioDictionary>(
				);

		// The group match uses equals, so it is exact and case-sensitive.
		for (WelvolioDictionary dict : getDictionaries()) {

			if (dict.getGroupId().equals(groupId)) {
				dictionaries.add(dict);
			}
		}
		return dictionaries;
	}

	/**
	 * 指定ID以外のサブ辞書を取得します
	 * @param id 除外する辞書ID
	 * @return 辞書リスト
	 */
	public List<WelvolioDictionary> getSubDictionaries(String id) {
		// Keeps dictionaries whose id differs from the given one, is not empty and is not in
		// NO_DICTIONALY_ID_ARRAY.
		List<WelvolioDictionary> dictionaries = new ArrayList<WelvolioDictionary>(
				);

		for (WelvolioDictionary dict : getDictionaries()) {

			if (!dict.getId().equals(id) && !"".equals(dict.getId()) && Arrays.binarySearch(NO_DICTIONALY_ID_ARRAY, dict.getId()) < 0) {
				dictionaries.add(dict);
			}
		}
		return dictionaries;
	}

	public List<WelvolioDictionary> getDictionaries(String groupId,
			String dictId) {
		List<WelvolioDictionary> dictionaries = new ArrayList<WelvolioDictionary>(
				);

		for (WelvolioDictionary dict : getDictionaries()) {

			// Keeps dictionaries in the given group, except the one with dictId.
			if (dict.getGroupId().equals(groupId) && !dict.getId().equals(dictId)) {
				dictionaries.add(dict);
			}
		}
		return dictionaries;
	}

	/**
	 * IDを持ち、除外対象でない辞書の一覧を取得します
	 * @return 辞書リスト
	 */
	public List<WelvolioDictionary> getOnlyDictionaries() {
		// Same filter as getSubDictionaries, but without excluding a specific id.
		List<WelvolioDictionary> dictionaries = new ArrayList<WelvolioDictionary>();

		for (WelvolioDictionary dict : getDictionaries()) {

			if (!"".equals(dict.getId()) && Arrays.binarySearch(NO_DICTIONALY_ID_ARRAY, dict.getId()) < 0) {
				dictionaries.add(dict);
			}
		}
		return dictionaries;
	}

	/**
	 * Fields are set only through the protected setters during init. toString returns the display
	 * name.
	 */
	public final class WelvolioDictionary {

		private String id;
		private String name;
		private String className;
		private String groupId;

		public String toString() {
			return name;
		}

		protected void setId(String id) {
			this.id = id;
		}

		protected void setName(String name) {
			this.name = name;
		}

		protected void setGroupId(String groupId) {
			this.groupId = groupId;
		}

		protected void setClassName(String className) {
			this.className = className;
		}


		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getGroupId() {
			return groupId;
		}

		public String getClassName() {
			return className;
		}
	}
}
