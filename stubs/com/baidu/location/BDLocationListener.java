// Stand-in for the Baidu Location SDK's com.baidu.location.BDLocationListener (closed SDK, served by no registry).
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
