/*
 * Application subclass that records itself and a module factory in static fields on creation, so
 * other classes can reach both through getInstance and getModuleFactory. The factory is created
 * directly and, if that throws, by reflection from a class name in a string resource; Repro
 * analytics is then set up only when the factory asks for it.
 */
package jp.co.welvolio.android;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import io.repro.android.Repro;

import jp.co.welvolio.android.module.AppEnvIf;
import jp.co.welvolio.android.module.ModuleFactoryIf;
import jp.co.welvolio.android.module.docomo.ModuleFactory;
import jp.co.welvolio.android.types.AffiliateMenuType;
import jp.co.welvolio.android.util.PreferenceAccesser;
import jp.co.welvolio.android.util.Util;

public class XyApplication extends MultiDexApplication {

	private static XyApplication instance;
	private static ModuleFactoryIf moduleFactory;
	/**
	 * Wall-clock time in milliseconds, taken once during onCreate.
	 */
	private long executedDate;
	private PreferenceAccesser pAccesser;

	public long getExecutedDate() {
		return executedDate;
	}

	/* 唯一のApplicationオブジェクト取得 */
	public static XyApplication getInstance() {
		return instance;
	}
	
	/* ModuleFactoryオブジェクト取得 */
	public static ModuleFactoryIf getModuleFactory() {
		return moduleFactory;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		MultiDex.install(this);
		
		try {
			moduleFactory = new ModuleFactory();
		} catch (Exception e) {
			// The fallback throws a RuntimeException carrying the class name when the class can't
			// be loaded or created, so startup fails on a bad resource value.
			moduleFactory = createModuleFactory(getString(R.string.module_factory_class));
		}
		
		executedDate = System.currentTimeMillis();

		if(moduleFactory.needRepro()) {
			setupRepro();
		} else {
			Log.d("XyApplication", "Repro NOT initialized.");
		}

		instance = this;
	}
	
	private ModuleFactoryIf createModuleFactory(String moduleFactoryClass) {
		ModuleFactoryIf moduleFactory = null;
		try {
			Class<?> cClass = Class.forName(moduleFactoryClass);
			moduleFactory = (ModuleFactoryIf) cClass.newInstance();
		} catch(Exception e) {
			throw new RuntimeException("moduleFactory create failed: ["+moduleFactoryClass+"]", e);
		}
		return moduleFactory;
	}
	
	private void setupRepro() {
		Log.d("XyApplication", "setupRepro start.");
		
		AppEnvIf.ReproParams repro = moduleFactory.getAppEnv().getReproParams();
		if (null == repro) {
			// Without parameters from the app environment, Repro is not set up at all.
			return;
		}
		Repro.setup(this, repro.sdkToken);
		Repro.enablePushNotification();
		Repro.startRecording();
		if (pAccesser == null) {
			pAccesser = new PreferenceAccesser(this);
		}
		// Uses the stored member uid as the Repro user id, or the Repro device id when no uid has
		// been stored.
		String uid = pAccesser.getString(XyAccountManager.KEY_MEMBER_UID, Repro.getDeviceID());
		Repro.setUserID(uid);

		Log.d("Repro_tracking_profile", "UserId: "+uid);
	}
	
	public String getAccountTypeName() {
		// キャリア、ユーザー種別
		if (XyAccountManager.isPayment()) {
			return "有料ユーザ";
		} else {
			if (XyAccountManager.isFree()) {
				return "無料ユーザ";
			}
		}
		return "不明";
	}
	
	public void sendScreen(Fragment fragment) {
	}
	
	public void sendScreen(Fragment fragment, String screenName) {
	}
	
 	public void sendEvent(String category, String action, String label) {
	}
		
	
	// ////////////////////////////////////////////////////////////////////////////////
	// 【内部用】キャリア確認
	// ////////////////////////////////////////////////////////////////////////////////
	/* 有料・無料ユーザーの識別 */
	@Deprecated
	public boolean isChargeAccount() {
		// ログインしていないユーザーは除外
		if(Util.isEmpty(pAccesser.getString(XyAccountManager.KEY_MEMBER_UID, ""))) {
			// Users without a stored member uid are never charge accounts; for the rest the stored
			// menu number decides through AffiliateMenuType.
			return false;
		}
		
		Log.d("XyApplication", "isChargeAccount :menutype=[" + pAccesser.getString(XyAccountManager.KEY_MENU_NUMBER, "") + "]");
		return AffiliateMenuType.isChargeAffiliateMenuType(pAccesser.getString(XyAccountManager.KEY_MENU_NUMBER, ""));
	}

}
