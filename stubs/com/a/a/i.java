// Stand-in for com.a.a.i, the obfuscated ZXing bundle's MultiFormatReader; hands on to
// com.google.zxing.MultiFormatReader. a(Hashtable) sets the hints, a(c_2) decodes with them.
package com.a.a;

import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPointCallback;

import java.util.EnumMap;
import java.util.Hashtable;
import java.util.Map;

public final class i {
	private final MultiFormatReader reader = new MultiFormatReader();

	public void a(Hashtable<?, ?> hints) {
		Map<DecodeHintType, Object> map = new EnumMap<>(DecodeHintType.class);
		for (Map.Entry<?, ?> entry : hints.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof r) {
				r callback = (r) value;
				value = (ResultPointCallback) point -> callback.a(new q(point.getX(), point.getY()));
			}
			map.put(((e_2) entry.getKey()).z, value);
		}
		reader.setHints(map);
	}

	public o a(c_2 bitmap) throws NotFoundException {
		return new o(reader.decodeWithState(bitmap.z));
	}
}
