/*
 * Builds new parameter holders from string resources on each call, via XyApplication.getInstance,
 * and answers the flags with constants: MBaas off, Repro on, take-over dialog on.
 */
package jp.co.welvolio.android.module.docomo;

import jp.co.welvolio.android.R;
import jp.co.welvolio.android.XyApplication;
import jp.co.welvolio.android.module.AppEnvIf;

public class AppEnv implements AppEnvIf {

	public AppEnv() {
	}

	/**
	 * Each call returns a new object, so callers may change it without affecting later calls.
	 */
	public MBassParams getMBassParams() {
		MBassParams mbassParams = new MBassParams();
		mbassParams.applicationKey = XyApplication.getInstance().getString(R.string.push_application_key);
		mbassParams.clientKey = XyApplication.getInstance().getString(R.string.push_client_key);
		mbassParams.senderId = XyApplication.getInstance().getString(R.string.push_sender_id);
		return mbassParams;
	}

	public ReproParams getReproParams() {
		ReproParams rparam = new ReproParams();
		rparam.sdkToken = XyApplication.getInstance().getString(R.string.sdk_token);
		rparam.senderId = XyApplication.getInstance().getString(R.string.sender_id);
		return rparam;
	}

	@Override
	public boolean needMBaas() {
		return false;
	}

	@Override
	public boolean needRepro() {
		return true;
	}

	@Override
	public boolean hasTakeOverDialog() {
		return true;
	}

}
