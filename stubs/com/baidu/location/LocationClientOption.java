// Stand-in for the Baidu location SDK's client options (LocationClientOption). setAddrType is the address type ("all"
// asks for the address text), setCoorType the coordinate type (stored only: fixes are not converted). The one-letter
// no-argument setters are options of the SDK, called under those names, that change nothing here.
package com.baidu.location;

public class LocationClientOption {
	String addrType = "", coorType = "";

	public void setCoorType(String coorType) { this.coorType = coorType; }
	public void setAddrType(String addrType) { this.addrType = addrType; }
	public void a() {}
	public void b() {}
	public void c() {}
	public void d() {}
	public void e() {}
	public void f() {}
}
