// Stand-in for the Baidu location SDK's location result (BDLocation): time, latitude, longitude, radius,
// location type (TypeGpsLocation 61, TypeNetWorkLocation 161) and the address text. No POI is ever found here.
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	String time;
	double latitude, longitude;
	float radius;
	int type;
	String addrStr;

	public String getTime() { return time; }
	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public float getRadius() { return radius; }
	public int getLocType() { return type; }
	public String getAddrStr() { return addrStr; }
	public boolean hasPoi() { return false; }
	public String getPoi() { return null; }
}
