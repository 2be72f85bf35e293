/*
 * Callbacks a transfer polls for pause or cancel and uses to report byte positions.
 */
package com.calrovik.kabala.streams;

public interface IProgressEvent {

    boolean iscancel();
    boolean ispause();
    void pause();
    void cancel();
    void updateProgress(long currentlength);

    void makeStart(long currentlength);
}
