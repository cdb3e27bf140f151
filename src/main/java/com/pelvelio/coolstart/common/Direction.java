/*
 * Two integer direction codes shared as constants: UP is 1, DOWN is 0.
 */
package com.pelvelio.coolstart.common;

public interface Direction {
    /**
     * 上拉获取往期的内容
     */
    int UP = 1;
    
    /**
     * 下拉请求最新的内容
     */
    int DOWN = 0;
}
