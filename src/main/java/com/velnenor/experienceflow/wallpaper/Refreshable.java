/*
 * Contract for objects that can be told to refresh themselves.
 */
package com.velnenor.experienceflow.wallpaper;

public interface Refreshable {
    void refresh();
}
