package jp.co.welvolio.android.util;

import java.util.Date;

import io.repro.android.Repro;

/**
 * Repro への送信: passed on to Repro only when the module needs Repro.
 */
public class ReproWrapper {

	private final boolean needRepro;

	public ReproWrapper(boolean needRepro) {
		this.needRepro = needRepro;
	}

	public void track(String eventName) {
		if (needRepro) {
			Repro.track(eventName);
		}
	}

	public void setStringUserProfile(String key, String value) {
		if (needRepro) {
			Repro.setStringUserProfile(key, value);
		}
	}

	public void setDateUserProfile(String key, Date value) {
		if (needRepro) {
			Repro.setDateUserProfile(key, value);
		}
	}
}
