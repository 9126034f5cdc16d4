package com.pribevan.mars.core.view;

/**
 * Shared definitions for the frame views.
 */
public class ViewDefineBase {

    /**
     * State of a frame: open, hidden, or marked for destruction.
     */
    public enum FRAME_FLAG {
        OPEN,
        HIDE,
        DESTROY
    }
}
