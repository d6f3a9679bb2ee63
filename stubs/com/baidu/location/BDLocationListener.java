// Stand-in for the Baidu location SDK's listener interface (BDLocationListener): onReceiveLocation gets a fix,
// onReceivePoi a POI result.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
	void onReceivePoi(BDLocation location);
}
