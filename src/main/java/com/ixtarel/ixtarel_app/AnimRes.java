/*
 * Re-exports the app's animation resource ids under the names of the generated R.anim fields.
 */
package com.ixtarel.ixtarel_app;

/**
 * Animation resource ids.
 */
public final class AnimRes {
    public static final int item_fall_up_animation = R.anim.item_fall_up_animation;
    public static final int layout_fall_down_animation = R.anim.layout_fall_down_animation;
    public static final int scale_to_0 = R.anim.scale_to_0;
}
