// Stand-in for the Baidu location SDK's location result (obfuscated name a_2): time, latitude, longitude, radius,
// type code (61 GPS fix, 161 network fix) and, in field b, the address (b.g is its text). No POI is ever found here.
package com.baidu.location;

public class a_2 {
	public static class Address {
		public String g;
	}

	public final Address b = new Address();
	String time;
	double latitude, longitude;
	float radius;
	int type;

	public String a() { return time; }
	public double b() { return latitude; }
	public double c() { return longitude; }
	public float d() { return radius; }
	public int e() { return type; }
	public boolean f() { return false; }
	public String g() { return null; }
}
