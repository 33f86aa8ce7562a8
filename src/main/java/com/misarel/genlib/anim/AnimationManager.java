/*
 * Contract for a controller that owns the animation clock. It holds the Animatables, current time,
 * bounds, increment and delay, drives reset, play, step and stop, and notifies AnimationListeners.
 * Because it also extends Animatable and CommandListener, a manager can be driven by another
 * manager and can take text commands.
 */
package com.misarel.genlib.anim;

import com.misarel.genlib.util.CommandListener;
import com.misarel.genlib.util.TimeBound;

import java.util.Date;
import java.util.List;

/**
 * The interface for animation tools.
 *
 *
 */
public interface AnimationManager extends Animatable, CommandListener {
    public void addAnimatable(Animatable anim);
    public void removeAnimatable(Animatable anim);
    public List getAnimatables();
    public Date getTime();
    public void setTime(Date time);
    public TimeBound getTimeBounds();
    public void setTimeBounds(TimeBound bounds);
    public TimeBound getPreferredTimeBounds();
    public long getTimeIncrement();
    public void setTimeIncrement(long inc);
    public long getFrameDelay();
    public void setFrameDelay(long dly);
    public void reset();
    public void play();
    public void step();
    public void stop();
    public boolean isPlaying();
    public void addAnimationListener(AnimationListener lis);
    public void removeAnimationListener(AnimationListener lis);
}
