/*
 * Receives one of three integer screen states declared here as constants.
 */
package com.velnenor.experienceflow.renderer;

public interface StateSwitcher {
    int STATE_HOMESCREEN = 0;
    int STATE_LOCKSCREEN = 1;
    int STATE_UNLOCKING = 2;

    void setState(int state);
}
