// Stand-in for the Umeng SDK's SocializeEntity: the share service's entity (its descriptor), handed to the listeners on completion.
package com.umeng.socialize.bean;

public class SocializeEntity {
	public final String descriptor;

	public SocializeEntity(String descriptor) { this.descriptor = descriptor; }
}
