/*
 * Base for animation displays. Once it is bound to a manager through setAnimationManager, it
 * receives every AnimationEvent that manager fires and routes each one to a single typed handler
 * that a subclass implements. Before the call, it unwraps the event object into a Date, TimeBound
 * or long.
 */
package com.misarel.genlib.anim;

import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.DefaultPropertyContainer;
import com.misarel.genlib.util.TimeBound;

import java.util.Date;

/**
 * Abstract superclass for animation displays.
 *
 *
 */
public abstract class AbstractAnimationSkin extends DefaultPropertyContainer implements AnimationSkin, AnimationListener {
    protected AnimationManager animManager;
    
    public void setAnimationManager(AnimationManager anim, ConfigParam cblk) {
        animManager = anim;
        // Registering here is what makes animationEvent run at all; a skin whose manager is set
        // any other way gets no events.
        animManager.addAnimationListener(this);
        
        // copy properties
        if (cblk != null) {
            // Each sub-parameter of the block becomes a property, key to value; a null block
            // simply leaves the properties untouched.
            for(int i=0; i<cblk.getSubParamCount(); i++) {
                ConfigParam cp = cblk.getSubParam(i);
                putProperty(cp.getKey(), cp.getValue());
            }
        }
    }

    public void animationEvent(AnimationEvent evt) {
        int type = evt.getType();
        // ADDED, REMOVED and NOTHING match no branch and are dropped, so skins never hear about
        // Animatables joining or leaving. Each cast expects the object type the tool's fire
        // methods put in; any other type throws ClassCastException.
        if (type == AnimationEvent.TIME)
            timeEvent((Date)evt.getObject());
        else if (type == AnimationEvent.BOUNDS)
            boundsEvent((TimeBound)evt.getObject());
        else if (type == AnimationEvent.INCREMENT)
            incrementEvent(((Long)evt.getObject()).longValue());
        else if (type == AnimationEvent.DELAY)
            delayEvent(((Long)evt.getObject()).longValue());
        else if (type == AnimationEvent.RESET)
            resetEvent((Date)evt.getObject());
        else if (type == AnimationEvent.PLAY)
            playEvent((Date)evt.getObject());
        else if (type == AnimationEvent.STEP)
            stepEvent((Date)evt.getObject());
        else if (type == AnimationEvent.STOP)
            stopEvent((Date)evt.getObject());
    }

    protected abstract void timeEvent(Date time);
    protected abstract void boundsEvent(TimeBound tbnd);
    /**
     * The value is the manager's increment, added to the millisecond count of the current time on
     * each step.
     */
    protected abstract void incrementEvent(long time);
    protected abstract void delayEvent(long dly);
    protected abstract void resetEvent(Date time);
    protected abstract void playEvent(Date time);
    protected abstract void stepEvent(Date time);
    protected abstract void stopEvent(Date time);
}
