/*
 * Declares per-module environment settings: two plain holders for service keys and sender IDs, and
 * flags saying whether each service is needed and whether a take-over dialog exists.
 */
package jp.co.welvolio.android.module;

/**
 * アプリ共通の環境インターフェース
 */
public interface AppEnvIf {
	public MBassParams getMBassParams();
	public ReproParams getReproParams();
	public boolean needMBaas();
	public boolean needRepro();
	public boolean hasTakeOverDialog();

	public class MBassParams {
		public String applicationKey;
		public String clientKey;
		public String senderId;
	}

	public class ReproParams {
		public String sdkToken;
		public String senderId;
	}
}
