// Stand-in for the Cauly ad SDK (ad service, no network): callbacks of the close ad.
package com.fsn.cauly;

public interface CaulyCloseAdListener {

	void onReceiveCloseAd(CaulyCloseAd ad, boolean isChargable);

	void onFailedToReceiveCloseAd(CaulyCloseAd ad, int errCode, String errMsg);

	void onShowedCloseAd(CaulyCloseAd ad, boolean isChargable);

	void onLeftClicked(CaulyCloseAd ad);

	void onRightClicked(CaulyCloseAd ad);

	void onLeaveCloseAd(CaulyCloseAd ad);
}
