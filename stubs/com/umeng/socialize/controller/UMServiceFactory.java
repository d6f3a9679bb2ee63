// Stand-in for the Umeng SDK's UMServiceFactory: one share service per descriptor, so listeners registered on one
// call see the shares opened through a later call.
package com.umeng.socialize.controller;

import java.util.HashMap;

public class UMServiceFactory {
	private static final HashMap<String, UMSocialService> services = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor, RequestType type) {
		UMSocialService service = services.get(descriptor);
		if (service == null) services.put(descriptor, service = new UMSocialService(descriptor));
		return service;
	}
}
