/*
 * Integer read-state codes for notices: READ is 0, NOREAD is 1.
 */
package com.pelvelio.coolstart.common;

public interface NoticeStatus {
    /**
     * 已读
     */
    int READ = 0;
    
    /**
     * 未读
     */
    int NOREAD = 1;
}
