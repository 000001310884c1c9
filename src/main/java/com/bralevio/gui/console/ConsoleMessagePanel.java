/*
 * Shows the application's log in a message panel and reacts to system events. On construction it
 * installs its MessagePanel as the Log printer, so every later Log call lands here. update may be
 * called from any thread and moves each event onto the Swing event thread, where updateOnEdt sends
 * native-module events to a log level, resource status to the Console's plot, screen-saver status
 * to hiding or showing the main GUI, and system exceptions to the log. The radio buttons switch
 * Log between relative and current timestamps, and the clear button empties the panel.
 */
package com.bralevio.gui.console;

import com.bralevio.api.event.NativeModuleEvent;
import com.bralevio.api.event.ResourceStatusEvent;
import com.bralevio.api.event.ScreenSaverStatusEvent;
import com.bralevio.api.event.SegmentEvent;
import com.bralevio.api.event.SystemEvent;
import com.bralevio.api.event.SystemEventListener;
import com.bralevio.api.event.SystemExceptionEvent;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.util.Log;
import com.bralevio.gui.AppComponent;
import com.bralevio.gui.MfsGui;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.MessagePanel;
import com.bralevio.protocol.ResourceStatus;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

public class ConsoleMessagePanel extends JPanel implements SystemEventListener, ActionListener {
    private static final	String	STR_TIME_FORMAT			= Messages.getString ("ConsoleMessagePanel.0");		// $NON-NLS-1$
    private static final	String 	STR_USE_RELATIVE_TIME	= Messages.getString ("ConsoleMessagePanel.1");		// $NON-NLS-1$
    private static final	String 	STR_USE_CURRENT_TIME	= Messages.getString ("ConsoleMessagePanel.2");		// $NON-NLS-1$
    private static final	String	STR_CLEAR_MESSAGE			= Messages.getString ("ConsoleMessagePanel.3");		// $NON-NLS-1$

    private static final	String	STR_MBPS						= "%6.2f [Mbps]"; 		// $NON-NLS-1$
    private static final	String	STR_KBPS						= "%6.2f [Kbps]"; 		// $NON-NLS-1$
    private static final	String	STR_BPS						= "%6d [bps] ";			// $NON-NLS-1$

    private Console 					console						 = null;
    private MessagePanel				msgPnl							= null;
    /**
     * True only while this panel is the one that hid the main GUI for the screen saver, so that
     * only a GUI hidden here is shown again.
     */
    private boolean 					isViewerInvisible			= false;


    public ConsoleMessagePanel (Console console) {
        this.console = console;
        setupGui ();
    }


    public String toString () {
        String		 name		= null;
        AppComponent appComp	= MfsGui.getAppComponent ();
        name = appComp.getApplicationName ();
        return name;
    }


    public void clear () {
        msgPnl.clear ();
    }


    /**
     * Runs the handler directly when already on the event dispatch thread; otherwise it queues the
     * handler there, so updateOnEdt always touches Swing from that thread.
     */
    public void update (SystemEvent	ev) {
        if (SwingUtilities.isEventDispatchThread ())
            updateOnEdt (ev);
        else
            SwingUtilities.invokeLater (() -> {
                updateOnEdt (ev);
            });
    }


    /**
     * Event types not listed here are ignored without any output.
     */
    void updateOnEdt (SystemEvent	ev) {
        if (ev instanceof NativeModuleEvent)
            evHn_NativeModuleEvent ((NativeModuleEvent) ev);
        else if (ev instanceof ResourceStatusEvent)
            evHn_ResourceStatusEvent ((ResourceStatusEvent) ev);
        else if (ev instanceof ScreenSaverStatusEvent)
            evHn_ScreenSaverStatusEvent ((ScreenSaverStatusEvent) ev);
        else if (ev instanceof SystemExceptionEvent)
            evHn_MfsExceptionEvent ((SystemExceptionEvent) ev);
    }


    /**
     * Commands are the localized button labels, because the buttons keep their text as their
     * action command.
     */
    public void actionPerformed (ActionEvent ev) {
        String cmd = ev.getActionCommand ();
        if (cmd.equals (STR_USE_RELATIVE_TIME))
            actHn_UseRelativeTime ();
        else if (cmd.equals (STR_USE_CURRENT_TIME))
            actHn_UseCurrentTime ();
        else if (cmd.equals (STR_CLEAR_MESSAGE))
            actHn_ClearMessage ();
    }


    private void setupGui () {
        msgPnl = new MessagePanel ();

        // Routes all Log output to this panel from now on, which replaces any printer installed
        // earlier.
        Log.setLogPrinter (msgPnl);
        JComponent	btnPanel		= createButtonPanel ();

        msgPnl .add (btnPanel, BorderLayout.SOUTH);

        JSeparator separator = new JSeparator ();
        setLayout (new BorderLayout ());
        add (msgPnl,    BorderLayout.CENTER);
        add (separator, BorderLayout.SOUTH);
    }


    /**
     * Builds a row holding a label, the two time-format radio buttons, stretching glue and the
     * clear button aligned to the right.
     */
    private JComponent createButtonPanel () {	 // Format clock of log

        JRadioButton btnFmt1 = new JRadioButton (STR_USE_RELATIVE_TIME);
        JRadioButton btnFmt2 = new JRadioButton (STR_USE_CURRENT_TIME);

        btnFmt1.addActionListener (this);
        btnFmt2.addActionListener (this);

        // The group keeps the two formats mutually exclusive, with current time shown as selected
        // at start.
        ButtonGroup bg = new ButtonGroup ();
        bg.add (btnFmt1);
        bg.add (btnFmt2);
        btnFmt2.setSelected (true);


        JButton btnClear = new JButton (STR_CLEAR_MESSAGE);
        btnClear.addActionListener (this);

        // Layout these components to the panel
        Box	box	= Box.createHorizontalBox ();
        box.setBorder (GuiConstants.BDR_EMPTY_TB4);
        box.add (new JLabel (STR_TIME_FORMAT));
        box.add (btnFmt2);
        box.add (btnFmt1);
        box.add (Box.createHorizontalGlue ());
        box.add (btnClear);

        return box;
    }


    private void evHn_NativeModuleEvent (NativeModuleEvent ev) {
        // Maps each event code to a log level: message, warning, debug or error. Any code not
        // listed falls to the default branch and is logged as an error.
        int	evCode = ev.getEventCode ();

        // Log level depends on the native event code
        switch (evCode) {
            case SegmentEvent.EC_MESSAGE:
            case -335544319:
            case -335544318:
            case -335544317:
                Log.message (Log.ITEM_STAR, ev.toString ());
                break;

            case SegmentEvent.EC_WARNING:
            case -335478783:
            case -335478782:
                Log.warning (ev.toString ());
                break;

            case -335478527:
            case -335478526:
            case SegmentEvent.EC_DEBUG:
                Log.debug (ev.toString ());
                break;
            case SegmentEvent.EC_ERROR:
            case -335413247:
            case -335413246:
                Log.error (ev.toString ());
                break;
            default:
                Log.error (ev.toString ());
        }
    }


    /**
     * Picks the largest unit that the rate reaches. For example, 2500000 becomes "  2.50 [Mbps]",
     * 1500 becomes "  1.50 [Kbps]" and 999 becomes "   999 [bps] ", with the bps value cut to an
     * int. The decimal separator follows the default locale.
     */
    private String toStringBitRate (double	bitRate) {
        String ret = null;
        if (bitRate >= 1000000)  {
            bitRate = bitRate / 1000000;
            ret		= String.format (STR_MBPS, bitRate);
        }
        else if (bitRate >= 1000) {
            bitRate = bitRate / 1000;
            ret		= String.format (STR_KBPS, bitRate);
        }
        else if (bitRate >= 0) {
            ret		= String.format (STR_BPS,  (int) bitRate);
        }
        return ret;
    }


    /**
     * Resource samples are only plotted, never logged.
     */
    private void evHn_ResourceStatusEvent (ResourceStatusEvent	ev) {
        ResourceStatus resStat = ev.getResourceStatus ();
        console.plotResourceStatus (resStat);
    }


    private void evHn_ScreenSaverStatusEvent (ScreenSaverStatusEvent ev) {
        // When the screen saver starts, the main GUI is hidden only if it is visible, and the flag
        // records that this panel hid it.
        if (ev.isActive ()) {
            MfsGui	mfsGui	 = MfsGui.getInstance ();
            if (mfsGui.isVisible ()) {
                mfsGui.setVisible (false);
                isViewerInvisible = true;
            }
        }
        else if (isViewerInvisible) {
            SwingUtilities.invokeLater (new Runnable () {
                public void run () {
                    MfsGui mfsGui = MfsGui.getInstance ();
                    mfsGui.setVisible (true);
                }
            });
            isViewerInvisible = false;
        }
    }


    private void evHn_MfsExceptionEvent (SystemExceptionEvent	ev) {
        SystemException ex = ev.getSystemException ();
        Log.message (ex);
    }


    /**
     * Only changes how Log stamps later entries; entries already shown keep their stamps.
     */
    private void actHn_UseRelativeTime () {
        Log.setUseCurrentTime (false);
    }


    private void actHn_UseCurrentTime () {
        Log.setUseCurrentTime (true);
    }


    private void actHn_ClearMessage () {
        msgPnl.clear ();
    }

}
