// Stand-in for the Umeng SDK's SocializeConfig: the platforms a share offers. Here they only name the platform reported on completion.
package com.umeng.socialize.bean;

public class SocializeConfig {
	public SHARE_MEDIA[] platforms = {};

	public void setPlatforms(SHARE_MEDIA... platforms) { this.platforms = platforms; }
}
