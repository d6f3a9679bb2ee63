// Stand-in for the Baidu location SDK's client options (obfuscated name k). b(String) is the address type ("all" asks
// for the address text), a(String) the coordinate type (stored only: fixes are not converted). The no-argument setters
// are opaque options of the SDK that change nothing here.
package com.baidu.location;

public class k {
	String addrType = "", coorType = "";

	public void a(String coorType) { this.coorType = coorType; }
	public void b(String addrType) { this.addrType = addrType; }
	public void a() {}
	public void b() {}
	public void c() {}
	public void d() {}
	public void e() {}
	public void f() {}
}
