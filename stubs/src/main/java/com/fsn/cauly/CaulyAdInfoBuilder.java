// Stand-in for the Cauly ad SDK (ad service, no network): builds the ad settings from the app code.
package com.fsn.cauly;

public class CaulyAdInfoBuilder {

	private final String appCode;

	public CaulyAdInfoBuilder(String appCode) {
		this.appCode = appCode;
	}

	public CaulyAdInfo build() {
		return new CaulyAdInfo(appCode);
	}
}
