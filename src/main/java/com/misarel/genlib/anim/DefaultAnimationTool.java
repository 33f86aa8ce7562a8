/*
 * Drives an animation clock with a daemon java.util.Timer and can load a skin panel for it. play
 * starts a timer whose task calls incrementTime on each tick and stops playback once that returns
 * false. stop cancels the timer, and both methods lock on this, with a non-null animTimer meaning
 * playing. evalConfigParam records an ANIMATION_SKIN parameter, and initialize then builds a
 * command prefixer from COMMAND_PREFIX and loads the skin, into a display manager when one is
 * found or else into its own JFrame. unload stops playback and removes the prefixer and the skin.
 */
package com.misarel.genlib.anim;

import com.misarel.genlib.Debug;
import com.misarel.genlib.awt.display.Display;
import com.misarel.genlib.awt.display.DisplayManager;
import com.misarel.genlib.util.CommandPrefixer;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.ToolProvider;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
Default AnimationTool implementation.
*/

public class DefaultAnimationTool extends AbstractAnimationTool {

    protected Timer animTimer;

    protected ConfigParam skinParam;

    protected CommandPrefixer cmdPrefixer;

    protected AnimationSkin skin;

    public DefaultAnimationTool() {
        putProperty("name", "DefaultAnimationTool");
    }

    @Override
    public synchronized void play() {
        // The null check keeps a second play call from starting another timer. The play event
        // fires on the caller's thread before the timer exists, so listeners see it before the
        // first tick.
        if (animTimer == null) {
            firePlayEvent();
            // A daemon timer thread does not keep the JVM alive.
            animTimer = new Timer(true);
            // The first tick runs at once, then every delayTime milliseconds. The period is fixed
            // here; Timer rejects a zero period, so a delay of 0 ticks every millisecond.
            animTimer.schedule(new AnimTask(), 0, Math.max(1, delayTime));
        }
    }

    @Override
    public synchronized void stop() {
        if (animTimer != null) {
            // The timer is cancelled and cleared before the stop event, so listeners already see
            // isPlaying return false.
            animTimer.cancel();
            animTimer = null;
            fireStopEvent();
        }
    }

    @Override
    public boolean isPlaying() {
        synchronized(this) { return (animTimer != null); }
    }

    @Override
    protected void updatePrefBounds(Animatable anim) {
        super.updatePrefBounds(anim);

        // Only widens the bounds, and only when a preferred bound exists and the use.pref.bounds
        // property is present; the property's value is not checked.
        if (prefBound == null) return;

        if (!hasProperty("use.pref.bounds")) return;

        Date strt = prefBound.getStartTime();
        Date stop = prefBound.getStopTime();

        // E.g. bounds 10:00–11:00 and preferred 09:30–10:45 move the start to 09:30 and leave the
        // stop alone.
        if (strt.before(timeBound.getStartTime())) {
            timeBound.setStartTime(strt);
            if (currTime.before(strt)) {
                currTime.setTime(strt.getTime());
            }
        }

        if (stop.after(timeBound.getStopTime())) {
            timeBound.setStopTime(stop);
            if (currTime.after(stop)) {
                currTime.setTime(stop.getTime());
            }
        }

        // Fires even when neither end moved.
        fireBoundEvent(timeBound);
    }

    @Override
    public void initialize(ToolProvider tprov, ConfigParam cblk) {
        super.initialize(tprov,cblk);
        if (cblk != null) {
            ConfigParam cp = cblk.getSubParam("COMMAND_PREFIX");
            // A prefixer is made only when a COMMAND_PREFIX sub-parameter with a value exists.
            if (cp != null && cp.getValue() != null) {
                cmdPrefixer = new CommandPrefixer(tprov, cp.getValue(), this);
            }
        }
        // The skin loads only if evalConfigParam recorded an ANIMATION_SKIN parameter.
        if (skinParam != null) {
            DisplayManager dm = getDisplayManager(tprov);
            loadSkin(dm);
        }
    }

    @Override
    protected void evalConfigParam(ConfigParam cp) {
        if (cp == null) return;
        // The key is matched ignoring case, and the skin parameter is not passed on to the
        // superclass.
        if (cp.getKey().equalsIgnoreCase("ANIMATION_SKIN")) {
            skinParam = cp;
        } else {
            super.evalConfigParam(cp);
        }
    }

    protected void loadSkin(DisplayManager dm) {
        try {
            // The value must name a class with a public no-argument constructor. Any failure is
            // printed through Debug and the tool runs on without a displayed skin.
            Class cls = Class.forName(skinParam.getValue());
            skin = (AnimationSkin) cls.newInstance();
            skin.setAnimationManager(this,skinParam);
            // A standalone JFrame is used when no display manager is found or the skin is not a
            // Display.
            if (dm != null && skin instanceof Display) {
                dm.addDisplay((Display)skin);
            } else {
                JFrame f = new JFrame((String)getProperty("name"));
                f.getContentPane().add(skin.getDisplay(),BorderLayout.CENTER);
                f.pack();
                f.setVisible(true);
            }
        } catch (Exception e) { Debug.printStackTrace(e); }
    }

    /** Stops playing, and takes away the command prefix and the skin. */
    @Override
    public void unload(ToolProvider tprov) {
        super.unload(tprov);
        stop();
        if (cmdPrefixer != null) tprov.remove(cmdPrefixer);
        if (skin == null) return;
        DisplayManager dm = getDisplayManager(tprov);
        // The enclosing window is found only so that a standalone JFrame made by loadSkin can be
        // disposed.
        Window frame = SwingUtilities.getWindowAncestor(skin.getDisplay());
        if (dm != null && skin instanceof Display) dm.removeDisplay((Display)skin);
        else if (frame != null) frame.dispose();
    }

    protected DisplayManager getDisplayManager(ToolProvider tprov) {
        // Looks up the first instance the tool provider holds of the class named by
        // display.manager. It returns null when the property is absent, no instance exists, or the
        // lookup throws.
        String dname = (String) getProperty("display.manager");
        if (dname == null) return null;
        try {
            Class cls = Class.forName(dname);
            List t = tprov.getByInstance(cls);
            if (t.size() <= 0) return null;
            return (DisplayManager) t.get(0);
        } catch (Exception e) { Debug.printStackTrace(e); }
        return null;
    }

    protected final class AnimTask extends TimerTask {
        public AnimTask() { }
        @Override
        public void run() {
            // Once incrementTime reports false, the task stops playback, cancelling the timer from
            // its own thread.
            if (!incrementTime()) {
                stop();
                return;
            }
        }
    }
}
