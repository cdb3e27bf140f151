/*
 * Callbacks for the raise main screen: raw list and header data as strings, plus an error signal.
 */
package com.pelvelio.coolstart.activity;

/**
 * 艺术筹资
 *
 */
public interface IArtRaiseMainView {
    void setArtRaiseMainData(String result);
    void showError();
    void setArtRaiseMainHead(String result);
}
