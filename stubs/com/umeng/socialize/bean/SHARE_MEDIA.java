// Stands in for Umeng's share platforms (com.umeng.socialize.bean.SHARE_MEDIA): the one the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Umeng's enum lists many more platforms.
     */
    WEIXIN
}
