/*
 * Contract for views whose shimmer can be toggled and whose animation setup is reported.
 */
package com.misabex.lockscreen.photo.pattern;

public interface Shimmerable {

    boolean isShimmering();

    void setShimmering(boolean isShimmering);

    void setAnimationSetupCallback(ShimmerHelper.AnimationCallback animationCallback);

}
