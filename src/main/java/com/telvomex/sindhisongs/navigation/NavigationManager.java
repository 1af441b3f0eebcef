/*
 * Two navigation callbacks: one takes a category id and create flag.
 */
package com.telvomex.sindhisongs.navigation;

public interface NavigationManager {
    void defaultFragment(int catId, boolean shouldCreate);
    void favouriteFragment();
}
