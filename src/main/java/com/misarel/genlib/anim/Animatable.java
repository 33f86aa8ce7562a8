package com.misarel.genlib.anim;

import com.misarel.genlib.util.TimeBound;

import java.util.Date;

/**
 * The interface for animation entities, e.g. objects that are animated by an animation manager.
 *
 *
 */
public interface Animatable {
    public String getName();
    /**
     * The manager calls this on each time increment with its current time.
     */
    public void setCurrentTime(Date d);
    public void setTimeBounds(TimeBound bounds);
    public TimeBound getPreferredTimeBounds();
    public void setActive(boolean active);
}
