// Stand-in for the Cauly ad SDK (ad service, no network): the ad settings a close ad is given.
package com.fsn.cauly;

public class CaulyAdInfo {

	final String appCode;

	CaulyAdInfo(String appCode) {
		this.appCode = appCode;
	}
}
