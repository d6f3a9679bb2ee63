// Stand-in for com.a.a.j, the obfuscated ZXing bundle's MultiFormatWriter; hands on to
// com.google.zxing.MultiFormatWriter.
package com.a.a;

import com.a.a.c.b_2;
import com.a.a.g.a.n;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;

import java.util.EnumMap;
import java.util.Hashtable;
import java.util.Map;

public final class j {

	public b_2 a(String contents, a_2 format, int width, int height, Hashtable<?, ?> hints) throws t {
		Map<EncodeHintType, Object> map = new EnumMap<>(EncodeHintType.class);
		for (Map.Entry<?, ?> entry : hints.entrySet()) {
			Object value = entry.getValue();
			map.put(((f_2) entry.getKey()).z, value instanceof n ? ((n) value).z : value);
		}
		try {
			return new b_2(new MultiFormatWriter().encode(contents, format.z, width, height, map));
		} catch (WriterException | IllegalArgumentException e) {
			throw new t(e);
		}
	}
}
