/*
 * Provides a Swing panel that shows and edits an animation manager's time state. The constructor
 * builds text fields for the start, stop and current time, the increment and the delay, plus a
 * progress bar and four buttons, and all of them report to actionPerformed, which forwards user
 * input to the inherited animManager. The event callbacks (bounds, time, play, stop and the
 * others) push the manager's state back into the widgets. setAnimationManager must run before any
 * widget event, because actionPerformed and setTime both dereference animManager. The progress bar
 * counts whole seconds since the start of the time bounds.
 */
package com.misarel.genlib.anim;

import com.misarel.genlib.awt.display.Display;
import com.misarel.genlib.awt.display.DisplayLayout;
import com.misarel.genlib.awt.display.DisplayManager;
import com.misarel.genlib.awt.display.FramePreference;
import com.misarel.genlib.awt.display.RuntimePreference;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.TimeBound;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
Default AnimationSkin implementation.
*/

public class DefaultAnimationSkin extends AbstractAnimationSkin
    implements Display, RuntimePreference, ActionListener {

    /**
     * Shared by every display and parse of a time, so times are shown and read at one-second
     * resolution.
     */
    protected SimpleDateFormat          dateFormat;

    protected JPanel                    theComp;

    protected JTextField                tfStartTime;
    protected JTextField                tfStopTime;
    protected JTextField                tfCurrTime;
    protected JTextField                tfIncTime;
    protected JTextField                tfDelayTime;
    protected JProgressBar              timeBar;
    protected JButton                   bBegin;
    protected JToggleButton             bPlay;
    protected JButton                   bStep;
    protected JButton                   bEnd;

    public DefaultAnimationSkin() {
        putProperty("name", "DefaultAnimationSkin");

        Font fnt = new Font("Courier", Font.PLAIN, 12);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Twenty-one columns leave room for the 19-character date pattern.
        tfStartTime = new JTextField(21);
        tfStartTime.setFont(fnt);
        tfStartTime.addActionListener(this);
        tfStopTime  = new JTextField(21);
        tfStopTime.setFont(fnt);
        tfStopTime.addActionListener(this);
        tfCurrTime  = new JTextField(21);
        tfCurrTime.setFont(fnt);
        tfCurrTime.addActionListener(this);
        // The increment and delay fields hold plain whole numbers, so seven columns are enough.
        tfIncTime   = new JTextField(7);
        tfIncTime.setFont(fnt);
        tfIncTime.addActionListener(this);
        tfDelayTime = new JTextField(7);
        tfDelayTime.setFont(fnt);
        tfDelayTime.addActionListener(this);
        timeBar     = new JProgressBar(JProgressBar.HORIZONTAL);
        bBegin      = new JButton("<<");
        bBegin.addActionListener(this);
        bPlay       = new JToggleButton("Play",false);
        bPlay.addActionListener(this);
        bStep       = new JButton(">");
        bStep.addActionListener(this);
        bEnd        = new JButton(">>");
        bEnd.addActionListener(this);

        JLabel lstart = new JLabel("Start ");
        JLabel lstop  = new JLabel("Stop ");
        JLabel lcurr  = new JLabel("Current ");
        JLabel linc   = new JLabel(" Increment ");
        JLabel ldelay = new JLabel(" Delay ");

        // b1 puts the start and stop fields beside the increment and delay fields, b2 holds the
        // current time, and b3 holds the buttons. b4 stacks these with the progress bar placed
        // between the current time and the buttons.
        Box b1 = new Box(BoxLayout.X_AXIS);
        Box b1a = new Box(BoxLayout.Y_AXIS);
        b1a.add(lstart);
        b1a.add(lstop);
        Box b1b = new Box(BoxLayout.Y_AXIS);
        b1b.add(tfStartTime);
        b1b.add(tfStopTime);
        Box b1c = new Box(BoxLayout.Y_AXIS);
        b1c.add(linc);
        b1c.add(ldelay);
        Box b1d = new Box(BoxLayout.Y_AXIS);
        b1d.add(tfIncTime);
        b1d.add(tfDelayTime);
        b1.add(b1a);
        b1.add(b1b);
        b1.add(b1c);
        b1.add(b1d);

        Box b2 = new Box(BoxLayout.X_AXIS);
        b2.add(lcurr);
        b2.add(tfCurrTime);

        Box b3 = new Box(BoxLayout.X_AXIS);
        b3.add(bBegin);
        b3.add(bPlay);
        b3.add(bStep);
        b3.add(bEnd);

        Box b4 = new Box(BoxLayout.Y_AXIS);
        b4.add(b1);
        b4.add(b2);
        b4.add(timeBar);
        b4.add(b3);

        theComp = new JPanel(new BorderLayout());
        theComp.add(b4,BorderLayout.CENTER);
    }

    @Override
    public JComponent getDisplay() { return theComp; }

    @Override
    public void setAnimationManager(AnimationManager anim, ConfigParam cblk) {
        // Fills the widgets from the manager's present state before any event arrives. Bounds go
        // first so the bar's maximum is raised before setTime sets its value; otherwise a value
        // above the default maximum of 100 would be clamped.
        super.setAnimationManager(anim,cblk);
        boundsEvent(anim.getTimeBounds());
        timeEvent(anim.getTime());
        incrementEvent(anim.getTimeIncrement());
        delayEvent(anim.getFrameDelay());
    }

    @Override
    public void setDisplayManager(DisplayManager dm) { }

    @Override
    public String getName() { return (String) getProperty("name"); }

    @Override
    public void setActive(boolean active) { }

    @Override
    public void isClosing() { }

    @Override
    public Class getRuntimePreference(DisplayLayout dlay) {
        // Returns the class named by the runtime.preference property, falling back to
        // FramePreference when the property is absent or the class fails to load.
        String cstr = (String) getProperty("runtime.preference");
        if (cstr != null) {
            try {
                return Class.forName(cstr);
            } catch (Exception e) { return FramePreference.class; }
        }
        return FramePreference.class;
    }

    @Override
    protected void timeEvent(Date time) { setTime(time); }

    @Override
    protected void boundsEvent(TimeBound bound) {
        tfStartTime.setText(dateFormat.format(bound.getStartTime()));
        tfStopTime.setText(dateFormat.format(bound.getStopTime()));
        // The stop minus start milliseconds are cut down to whole seconds, e.g. 10:00:00 to
        // 10:02:30 gives 150.
        int max = (int)((bound.getStopTime().getTime() -
                         bound.getStartTime().getTime())/1000L);
        // A span of zero or below keeps the bar's previous maximum, as happens when stop is not at
        // least a second after start.
        if (max > 0) timeBar.setMaximum(max);
    }

    @Override
    protected void incrementEvent(long inc) {
        tfIncTime.setText(""+inc);
    }

    @Override
    protected void delayEvent(long delay) {
        tfDelayTime.setText(""+delay);
    }

    @Override
    protected void resetEvent(Date time) { setTime(time); }

    @Override
    protected void playEvent(Date time) {
        setTime(time);
        // Editing controls stay locked while playing; bPlay is left out of setFieldsEnabled so it
        // can still stop playback.
        setFieldsEnabled(false);
        // Keeps the toggle in step when play was started elsewhere; setSelected fires no
        // ActionEvent, so this does not loop back into actionPerformed.
        bPlay.setSelected(true);
    }

    @Override
    protected void stepEvent(Date time) { setTime(time); }

    @Override
    protected void stopEvent(Date time) {
        setTime(time);
        setFieldsEnabled(true);
        bPlay.setSelected(false);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // The source is matched by identity against each widget this panel registered.
        Object src = evt.getSource();
        if (src == bBegin) {
            animManager.reset();
        } else if (src == bEnd) {
            animManager.setTime(animManager.getTimeBounds().getStopTime());
        } else if (src == bStep) {
            animManager.step();
        } else if (src == tfStartTime) {
            parseStartTime(tfStartTime.getText());
        } else if (src == tfStopTime) {
            parseStopTime(tfStopTime.getText());
        } else if (src == tfCurrTime) {
            parseTime(tfCurrTime.getText());
        } else if (src == tfIncTime) {
            parseIncTime(tfIncTime.getText());
        } else if (src == tfDelayTime) {
            parseDelayTime(tfDelayTime.getText());
        } else if (src == bPlay) {
            // isSelected already reflects the click, so selected means the user just pressed Play.
            if (bPlay.isSelected()) {
                animManager.play();
            } else {
                animManager.stop();
            }
        }
    }

    protected void setFieldsEnabled(boolean flag) {
        bBegin.setEnabled(flag);
        bStep.setEnabled(flag);
        bEnd.setEnabled(flag);
        tfStartTime.setEnabled(flag);
        tfStopTime.setEnabled(flag);
        tfCurrTime.setEnabled(flag);
        tfIncTime.setEnabled(flag);
        tfDelayTime.setEnabled(flag);
    }

    protected void setTime(Date time) {
        tfCurrTime.setText(dateFormat.format(time));
        // Seconds from the bounds' start, truncated, e.g. start 10:00:00 and time 10:00:45.900
        // give 45.
        int pos = (int) ((time.getTime() -
                          animManager.getTimeBounds().getStartTime().getTime()) /
                         1000L);
        // A time before the start gives a negative position, and the bar is then left where it
        // was.
        if (pos >= 0) timeBar.setValue(pos);
    }

    protected void parseTime(String txt) {
        try {
            // Parsing from position 0 ignores any text after a complete date. Any exception raised
            // here or by the manager restores the field to the manager's current time.
            Date d = dateFormat.parse(txt,new ParsePosition(0));
            animManager.setTime(d);
        } catch (Exception e) {
            tfCurrTime.setText(dateFormat.format(animManager.getTime()));
        }
    }

    protected void parseStartTime(String txt) {
        // The bounds are read before the try so the catch can restore the field from them.
        TimeBound tb = animManager.getTimeBounds();
        try {
            Date d = dateFormat.parse(txt,new ParsePosition(0));
            tb.setStartTime(d);
            animManager.setTimeBounds(tb);
        } catch (Exception e) {
            tfStartTime.setText(dateFormat.format(tb.getStartTime()));
        }
    }

    protected void parseStopTime(String txt) {
        TimeBound tb = animManager.getTimeBounds();
        try {
            Date d = dateFormat.parse(txt,new ParsePosition(0));
            tb.setStopTime(d);
            animManager.setTimeBounds(tb);
        } catch (Exception e) {
            tfStopTime.setText(dateFormat.format(tb.getStopTime()));
        }
    }

    protected void parseIncTime(String txt) {
        try {
            // Text that is not a whole number throws NumberFormatException, and the field then
            // shows the manager's current increment again.
            long t = Long.parseLong(txt);
            animManager.setTimeIncrement(t);
        } catch (Exception e) {
            tfIncTime.setText(""+animManager.getTimeIncrement());
        }
    }

    protected void parseDelayTime(String txt) {
        try {
            long t = Long.parseLong(txt);
            animManager.setFrameDelay(t);
        } catch (Exception e) {
            tfDelayTime.setText(""+animManager.getFrameDelay());
        }
    }
}
