// Stand-in for the Baidu location SDK's listener interface (obfuscated name c): a(location) gets a fix, b(location) a POI result.
package com.baidu.location;

public interface c {
	void a(a_2 location);
	void b(a_2 location);
}
