package com.misarel.genlib.anim;

/**
 * The listener interface for receiving animation events.
 * 
 *
 */
public interface AnimationListener {
    /**
     * Process an animation event.
     * @param evt the animation event
     */
    public void animationEvent(AnimationEvent evt);
}
