package com.misarel.genlib.anim;

import java.util.EventObject;

/**
 * An animation event.
 *
 *
 */
public class AnimationEvent extends EventObject {
    /**
     * The payload depends on the type: ADDED and REMOVED carry an Animatable, TIME, RESET, PLAY,
     * STEP and STOP a Date, BOUNDS a TimeBound, and INCREMENT and DELAY a Long.
     */
    public static final int NOTHING  = 0;
    public static final int ADDED    = 1;
    public static final int REMOVED  = 2;
    public static final int TIME     = 3;
    public static final int BOUNDS   = 4;
    public static final int INCREMENT= 5;
    public static final int DELAY    = 6;
    public static final int RESET    = 7;
    public static final int PLAY     = 8;
    public static final int STEP     = 9;
    public static final int STOP     = 10;

    protected int eventType;
    /**
     * The object is held as given, not copied.
     */
    protected Object eventObject;

    /**
     * Create a new animation event object.
     * @param source the source of the animation event
     * @param type the type of the animation event
     * @param object the object of the animation event
     */
    public AnimationEvent(Object source, int type, Object object) {
        super(source);
        eventType = type;
        eventObject = object;
    }

    /**
     * Get the type of this animation event.
     * @return the type of this animation event
     */
    public int getType() {
        return eventType;
    }

    /**
     * Get the object of this animation event.
     * @return the object of this animation event
     */
    public Object getObject() {
        return eventObject;
    }
}
