// Stand-in for the Burstly ad SDK's listener, which no registry serves: every callback that the
// activities implement.
package com.burstly.lib.ui;

public interface IBurstlyAdListener
{
    void adNetworkDismissFullScreen(String network);
    void adNetworkPresentFullScreen(String network);
    void adNetworkWasClicked(String network);
    void attemptingToLoad(String network);
    void didLoad(String network, boolean autoReload);
    void didPrecacheAd(String network);
    void failedToDisplayAds();
    void failedToLoad(String network);
    void finishRequestToServer();
    void onCollapse();
    void onExpand(boolean isOverlay);
    void onHide();
    void onShow();
    void requestThrottled(int timeToWaitMs);
    void startRequestToServer();
    void viewDidChangeSize(AdSize oldSize, AdSize newSize);
}
