/*
 * Carries an app-upgrade offer: the download url, the version name and its notes, read only.
 */
package net.draneria.model;

public class UpgradeInfo {
	private String url;
	private String versionName;
	private String versionInfo;

	public String getUrl() {
		return url;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getVersionInfo() {
		return versionInfo;
	}
}
