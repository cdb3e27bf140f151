/*
 * Holds the fixed base URLs that request helpers append paths to, for the user, group, business
 * and image endpoints, plus two fixed sender ids.
 */
package com.pelvelio.coolstart.util;

public class HttpRequestConstant {

    public static final String HTTP_SERVICE_PATH = "http://www.server.example/userweb/";
    public static final String HTTP_SERVICE_PATH_GROUP = "http://www.server.example/userweb/group/";
    public static final String HTTP_BUSINESS_PATH = "http://www.server.example/facade/";
    public static final String HTTP_IMAGE_SERVER = "http://www.server.example/facade/";
    public static final String systemMsgSendId = "00000000";
    public static final String systemNoticeMsg = "11111111";
}
