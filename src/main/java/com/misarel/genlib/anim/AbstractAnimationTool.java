/*
 * Keeps the shared animation state (current time, overall bounds, preferred bounds, increment and
 * delay) and sends each change out two ways: an AnimationEvent to every registered listener, and
 * the current time to every Animatable. Commands reach processCommand directly or through config
 * parameters whose key starts with "CMD", and most of them are refused while isPlaying() is true.
 * Subclasses supply play, stop and isPlaying; step and incrementTime move the clock by one
 * increment.
 */
package com.misarel.genlib.anim;

import com.misarel.genlib.util.AbstractTool;
import com.misarel.genlib.util.Command;
import com.misarel.genlib.util.CommandResult;
import com.misarel.genlib.util.CommandResultError;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.TimeBound;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * AbstractAnimationTool implements the basic functionality for animation tools.
 * 
 *
 */
public abstract class AbstractAnimationTool extends AbstractTool implements AnimationManager {

	/**
	 * Animatables in the order they were added; addAnimatable does not check for duplicates.
	 */
	protected List animList = new ArrayList(5);
	/**
	 * Listeners in registration order, which is also the order events are delivered;
	 * addAnimationListener keeps out duplicates.
	 */
	protected List animListenerList = new ArrayList(5);
	/**
	 * Changed in place rather than replaced, so Animatables and TIME listeners that receive this
	 * object see its later values too.
	 */
	protected Date currTime = new Date();
	/**
	 * Starts inverted, with start at Long.MAX_VALUE and stop at the epoch, so incrementTime finds
	 * the current time not before the stop and will not advance until real bounds are set.
	 */
	protected TimeBound timeBound = new TimeBound(new Date(Long.MAX_VALUE),
			new Date(0));
	/**
	 * Stays null until an Animatable with non-null preferred bounds is added; after that it is the
	 * union of all such bounds, and removeAnimatable leaves it unchanged.
	 */
	protected TimeBound prefBound = null;
	/**
	 * Both default to 0. With an increment of 0, incrementTime keeps returning true without moving
	 * the time.
	 */
	protected long incTime;
	protected long delayTime;

	/**
	 * Used for START_TIME and STOP_TIME arguments; the TIME_FORMAT command replaces it.
	 */
	protected SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Add an Animatable as an animation entity.
	 * 
	 * @param anim
	 *            the animation entity
	 */
	public void addAnimatable(Animatable anim) {
		animList.add(anim);

		// Listeners hear of the addition before the preferred bounds take in the new entity's
		// range.
		fireAnimatableAddedEvent(anim);

		// update bounds
		updatePrefBounds(anim);
	}

	/**
	 * Remove an Animatable as an animation entity.
	 * 
	 * @param anim
	 *            the animation entity
	 */
	public void removeAnimatable(Animatable anim) {
		animList.remove(anim);
		// The REMOVED event fires even when the entity was not in the list.
		fireAnimatableRemovedEvent(anim);
	}

	/**
	 * Get the list of Animatable entities.
	 * 
	 * @return the list of Animatables (as an unmodifiable list)
	 */
	public List getAnimatables() {
		// A read-only view, so it shows later additions and removals.
		return Collections.unmodifiableList(animList);
	}

	/**
	 * Get the current animation time.
	 * 
	 * @return the current animation time
	 */
	public Date getTime() {
		return new Date(currTime.getTime());
	}

	/**
	 * Set the current animation time.
	 * 
	 * @param time
	 *            the current animation time
	 */
	public void setTime(Date time) {
		// The time is copied into currTime, but listeners get the caller's Date object. It is not
		// clamped to the bounds here.
		currTime.setTime(time.getTime());
		fireTimeEvent(time);
		setAnimatablesTime();
	}

	/** Hands the current time to the Animatable tools. */
	protected void setAnimatablesTime() {
		for (int i = 0; i < animList.size(); i++)
			((Animatable) animList.get(i)).setCurrentTime(currTime);
	}

	/**
	 * Get the current overall animation time boundary.
	 * 
	 * @return the current overall animation time boundary
	 */
	public TimeBound getTimeBounds() {
		return new TimeBound(new Date(timeBound.getStartTime().getTime()),
				new Date(timeBound.getStopTime().getTime()));
	}

	/**
	 * Set the current overall animation time boundary.
	 * 
	 * @param bounds
	 *            the time boundary
	 */
	public void setTimeBounds(TimeBound bounds) {
		// Worked example: with bounds from 10:00 to 11:00 and a current time of 12:00, the time
		// becomes 11:00. The clamp fires only the BOUNDS event; Animatables are not handed the new
		// time.
		Date strt = bounds.getStartTime();
		Date stop = bounds.getStopTime();
		timeBound.setStartTime(strt);
		timeBound.setStopTime(stop);
		if (currTime.before(strt))
			currTime.setTime(strt.getTime());
		if (currTime.after(stop))
			currTime.setTime(stop.getTime());
		fireBoundEvent(bounds);
	}

	/**
	 * Get the preferred overall animation time boundary.
	 * 
	 * @return the preferred overall animation time boundary
	 */
	public TimeBound getPreferredTimeBounds() {
		if (prefBound != null) {
			return new TimeBound(new Date(prefBound.getStartTime().getTime()),
					new Date(prefBound.getStopTime().getTime()));
		}
		return null;
	}

	/**
	 * Get the current animation time increment.
	 * 
	 * @return the current animation time increment
	 */
	public long getTimeIncrement() {
		return incTime;
	}

	/**
	 * Set the current animation time increment.
	 * 
	 * @param time
	 *            the current animation time increment
	 */
	public void setTimeIncrement(long time) {
		incTime = time;
		fireIncrementEvent(time);
	}

	/**
	 * Get the current animation frame delay between time increments.
	 * 
	 * @return the current animation frame delay
	 */
	public long getFrameDelay() {
		return delayTime;
	}

	/**
	 * Set the current animation frame delay between time increments.
	 * 
	 * @param millis
	 *            the current animation frame delay
	 */
	public void setFrameDelay(long millis) {
		delayTime = millis;
		fireDelayEvent(millis);
	}

	/**
	 * Add an AnimationListener listener.
	 * 
	 * @param lis
	 *            the AnimationListener listener to add
	 */
	public void addAnimationListener(AnimationListener lis) {
		if (!animListenerList.contains(lis))
			animListenerList.add(lis);
	}

	/**
	 * Remove an AnimationListener listener.
	 * 
	 * @param lis
	 *            the AnimationListener listener to remove
	 */
	public void removeAnimationListener(AnimationListener lis) {
		animListenerList.remove(lis);
	}

	/**
	 * Reset the current animation time to the start time.
	 */
	public void reset() {
		// Does nothing while playing; processCommand reports that case as an error before it gets
		// here.
		if (!isPlaying()) {
			currTime.setTime(timeBound.getStartTime().getTime());
			fireResetEvent();
			setAnimatablesTime();
		}
	}

	/**
	 * Step one time increment through the animation.
	 */
	public void step() {
		if (!isPlaying()) {
			incrementTime();
			// STEP fires even when incrementTime did not advance because the stop time was already
			// reached.
			fireStepEvent();
		}
	}

	/**
	 * Worked example: key "CMD1" with value " INC 60000 " gives the token "INC", and the trimmed
	 * value minus its first token gives args "60000". Failures are printed to stderr rather than
	 * thrown, so one bad line does not stop the rest of the configuration.
	 */
	protected void evalConfigParam(ConfigParam cp) {
		if (cp == null)
			return;
		if (cp.getKey().startsWith("CMD")) {
			StringTokenizer tok = new StringTokenizer(cp.getValue());
			if (!tok.hasMoreTokens())
				return;
			String cstr = tok.nextToken();
			String args = cp.getValue().trim().substring(cstr.length()).trim();
			CommandResult cr = processCommand(new Command(cstr, args));
			if (cr instanceof CommandResultError) {
				System.err.println(this + ": ERROR: " + cr.getResult());
			}
		} else
			super.evalConfigParam(cp);
	}

	public String getName() {
		return "AbstractAnimationTool";
	}

	/**
	 * Lets this manager act as an Animatable of another manager; the outer clock is forwarded into
	 * setTime.
	 */
	public void setCurrentTime(Date d) {
		setTime(d);
	}

	public void setActive(boolean active) {
	}

	public CommandResult processCommand(Command cmd) {
		// Upper-casing makes the command names case-insensitive. Every branch either returns an
		// error or falls through to the shared "OK" result.
		String str = cmd.getCommand().toUpperCase();
		if (str.equals("PLAY")) {
			if (isPlaying()) {
				return new CommandResultError("Animation is already playing.");
			}
			play();
		} else if (str.equals("STEP")) {
			if (isPlaying()) {
				return new CommandResultError(
						"Cannot step when animation is playing.");
			}
			step();
		} else if (str.equals("STOP")) {
			if (!isPlaying()) {
				return new CommandResultError("Animation is already stopped.");
			}
			stop();
		} else if (str.equals("WAIT")) {
			if (!isPlaying()) {
				return new CommandResultError(
						"Animation is not currently playing.");
			}
			// Blocks the calling thread, checking once a second until playing ends; an interrupted
			// sleep is ignored and polling continues.
			while (isPlaying()) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			}
			return new CommandResult("OK WAIT: animation finished");
		} else if (str.equals("RESET")) {
			if (isPlaying()) {
				return new CommandResultError(
						"can't reset while animation is playing.");
			}
			reset();
		} else if (str.equals("END")) {
			if (isPlaying()) {
				return new CommandResultError(
						"can't change while animation is playing.");
			}
			setTime(timeBound.getStopTime());
		} else if (str.equals("INC")) {
			if (isPlaying()) {
				return new CommandResultError(
						"can't change while animation is playing.");
			}
			if (cmd.getArgumentCount() < 1) {
				return new CommandResultError("missing <increment> argument");
			}

			try {
				// Any parse failure, such as "abc", becomes an error result and leaves the
				// increment unchanged; negative values are accepted.
				long time = Long.parseLong("" + cmd.getArgument(0));
				setTimeIncrement(time);
			} catch (Exception e) {
				return new CommandResultError(
						"unable to parse INC argument: " + cmd.getArgument(0));
			}
		} else if (str.equals("DELAY")) {
			if (isPlaying()) {
				return new CommandResultError(
						"can't change while animation is playing.");
			}
			if (cmd.getArgumentCount() < 1) {
				return new CommandResultError("missing <delay> argument");
			}

			try {
				long time = Long.parseLong("" + cmd.getArgument(0));
				setFrameDelay(time);
			} catch (Exception e) {
				return new CommandResultError(
						"unable to parse DELAY argument: " + cmd.getArgument(0));
			}
		} else if (str.equals("START_TIME")) {
			if (isPlaying()) {
				return new CommandResultError(
						"can't change while animation is playing.");
			}
			if (cmd.getArgumentCount() < 1) {
				return new CommandResultError("missing <start_time> argument");
			}

			cmd.shiftArguments();
			String dstr = cmd.toFullString();
			try {
				// The text must match the current dateFormat pattern, which by default is
				// year-month-day followed by hour:minute:second.
				Date d = dateFormat.parse(dstr, new ParsePosition(0));
				setStartTime(d);
			} catch (Exception e) {
				return new CommandResultError(
						"unable to parse START_TIME argument: " + dstr);
			}
		} else if (str.equals("STOP_TIME")) {
			if (isPlaying()) {
				return new CommandResultError(
						"can't change while animation is playing.");
			}
			if (cmd.getArgumentCount() < 1) {
				return new CommandResultError("missing <stop_time> argument");
			}

			cmd.shiftArguments();
			String dstr = cmd.toFullString();
			try {
				Date d = dateFormat.parse(dstr, new ParsePosition(0));
				setStopTime(d);
			} catch (Exception e) {
				return new CommandResultError(
						"unable to parse STOP_TIME argument: " + dstr);
			}
		} else if (str.equals("TIME_FORMAT")) {
			// Allowed even while playing. A pattern SimpleDateFormat rejects throws
			// IllegalArgumentException, which leaves the old format in place.
			if (cmd.getArgumentCount() < 1) {
				return new CommandResultError("missing <time_format> argument");
			}

			cmd.shiftArguments();
			try {
				dateFormat = new SimpleDateFormat(cmd.toFullString());
			} catch (IllegalArgumentException e) {
				return new CommandResultError(
						"unable to parse TIME_FORMAT argument: " + cmd.toFullString());
			}
		} else {
			return new CommandResultError(this + " does not support command: "
					+ cmd.toFullString());
		}
		return new CommandResult("OK - " + cmd.toFullString());
	}

	/**
	 * Widens the preferred bound to cover the new range. Worked example: existing 10:00 to 12:00
	 * plus new 09:00 to 11:00 gives 09:00 to 12:00. The first non-null range is copied through the
	 * TimeBound copy constructor.
	 */
	protected void updatePrefBounds(Animatable anim) {
		TimeBound tb = anim.getPreferredTimeBounds();

		if (tb == null) {
			return;
		}

		if (prefBound == null)
			prefBound = new TimeBound(tb);
		else {
			if (tb.getStartTime().before(prefBound.getStartTime()))
				prefBound.setStartTime(tb.getStartTime());
			if (tb.getStopTime().after(prefBound.getStopTime()))
				prefBound.setStopTime(tb.getStopTime());
		}
	}

	protected boolean incrementTime() {
		// Advances only while strictly before the stop, so it can overshoot. Worked example: stop
		// 10:00, current 09:59, increment 5 minutes gives 10:04, and the next call returns false.
		// The return value tells a caller whether the time moved.
		if (currTime.before(timeBound.getStopTime())) {
			currTime.setTime(currTime.getTime() + incTime);
			fireTimeEvent(currTime);
			setAnimatablesTime();

			return true;
		}
		return false;
	}

	/**
	 * Keeps start no later than stop by pulling the stop up. Setting a start after the stop leaves
	 * both equal to it, and the current time is not clamped.
	 */
	protected void setStartTime(Date d) {
		timeBound.setStartTime(d);
		if (timeBound.getStopTime().before(d))
			timeBound.setStopTime(d);
		fireBoundEvent(timeBound);
	}

	/**
	 * Mirror of setStartTime: a stop earlier than the start pulls the start down to it.
	 */
	protected void setStopTime(Date d) {
		timeBound.setStopTime(d);
		if (timeBound.getStartTime().after(d))
			timeBound.setStartTime(d);
		fireBoundEvent(timeBound);
	}

	protected void fireAnimatableAddedEvent(Animatable anim) {
		fireAnimationEvent(new AnimationEvent(this, AnimationEvent.ADDED, anim));
	}

	protected void fireAnimatableRemovedEvent(Animatable anim) {
		fireAnimationEvent(new AnimationEvent(this, AnimationEvent.REMOVED,
				anim));
	}

	protected void fireTimeEvent(Date time) {
		fireAnimationEvent(new AnimationEvent(this, AnimationEvent.TIME, time));
	}

	protected void fireBoundEvent(TimeBound bnds) {
		fireAnimationEvent(new AnimationEvent(this, AnimationEvent.BOUNDS, bnds));
	}

	protected void fireIncrementEvent(long inc) {
		fireAnimationEvent(new AnimationEvent(this, AnimationEvent.INCREMENT,
				new Long(inc)));
	}

	protected void fireDelayEvent(long dly) {
		fireAnimationEvent(new AnimationEvent(this, AnimationEvent.DELAY,
				new Long(dly)));
	}

	/**
	 * RESET, PLAY, STOP and STEP carry a copy of the current time from getTime(), while TIME
	 * events carry the Date passed in.
	 */
	protected void fireResetEvent() {
		fireAnimationEvent(new AnimationEvent(this, AnimationEvent.RESET,
				getTime()));
	}

	protected void firePlayEvent() {
		fireAnimationEvent(new AnimationEvent(this, AnimationEvent.PLAY,
				getTime()));
	}

	protected void fireStopEvent() {
		fireAnimationEvent(new AnimationEvent(this, AnimationEvent.STOP,
				getTime()));
	}

	protected void fireStepEvent() {
		fireAnimationEvent(new AnimationEvent(this, AnimationEvent.STEP,
				getTime()));
	}

	/**
	 * Listeners run synchronously on the caller's thread; the size is read once before the loop.
	 */
	protected void fireAnimationEvent(AnimationEvent evt) {
		int size = animListenerList.size();
		for (int i = 0; i < size; i++) {
			AnimationListener lis = (AnimationListener) animListenerList.get(i);
			lis.animationEvent(evt);
		}
	}
}
