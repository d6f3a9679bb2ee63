// Stand-in for the Umeng SDK's SHARE_MEDIA: the share platforms the app names.
package com.umeng.socialize.bean;

/**
 * There are only two constants; the SDK's enum names many more platforms.
 */
public enum SHARE_MEDIA { SINA, TENCENT }
