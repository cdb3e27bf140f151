/*
 * Single callback that delivers system message data as a raw string.
 */
package com.pelvelio.coolstart.activity;

/**
 * 我的中心 系统消息
 *
 */
public interface IMyRaiseSystemInfoView {
    void setMyRaiseSystemInfoData(String result);
}
