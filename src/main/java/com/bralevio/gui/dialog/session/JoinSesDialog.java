/*
 * Collects what a member needs to join a session (relay server, session, member name, auto-receive
 * flag and private mixer choices) and builds a MemberProperty from them. A showDialog call runs
 * the setup on the event dispatch thread, shows the modal dialog and returns resultStat once it is
 * hidden; the caller then reads getMemberProperty. Button handlers validate input through
 * newMemberProperty, set resultStat and hide the dialog, which lets the blocked setVisible(true)
 * return. The server selector is handed the session selector and the name field, and the session
 * selector is handed the mixer panel, so the three components share state.
 */
package com.bralevio.gui.dialog.session;

import com.bralevio.api.session.MemberProperty;
import com.bralevio.api.stream.ConnectionMode;
import com.bralevio.api.stream.ProtocolType;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamFormat;
import com.bralevio.api.util.Constants;
import com.bralevio.api.util.Log;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.PopupMessage;
import com.bralevio.gui.misc.StringCheck;
import com.bralevio.protocol.PerformerIo;
import com.bralevio.protocol.SessionProperty;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * One instance can be shown repeatedly: the selectors, the result code, the last built
 * MemberProperty and the typed member name all persist between showings.
 */
@SuppressWarnings("serial")
public class JoinSesDialog extends JDialog implements ActionListener {

    // ///////////////////////////////////////////////////////////////////
    // [Constants]
    private static final String STR_JOIN_SES =
          Messages.getString("JoinSessionDialog.0");			//$NON-NLS-1$

    private static final String STR_RELAY_SERVER =
          Messages.getString("JoinSessionDialog.2");            //$NON-NLS-1$

    private static final String STR_SESSION_NAME =
          Messages.getString("JoinSessionDialog.4");            //$NON-NLS-1$

    private static final String STR_MEMBER_NAME =
          Messages.getString("JoinSessionDialog.5");            //$NON-NLS-1$

    private static final String STR_AUTO_RECEIVE =
          Messages.getString("JoinSessionDialog.7");            //$NON-NLS-1$

    /**
     * JButton uses its label text as the default action command, so actionPerformed dispatches on
     * these label strings and Constants.STR_CANCEL; changing a label's text changes its dispatch
     * key too.
     */
    private static final String STR_OUTGOING_SETTINGS =
          Messages.getString("JoinSessionDialog.16");           //$NON-NLS-1$

    private static final String STR_JOIN =
          Messages.getString("JoinSessionDialog.17");           //$NON-NLS-1$

    private static final String STR_PRIVATE_VIDEO_MIXER =
          Messages.getString("JoinSessionDialog.8");            //$NON-NLS-1$

    private static final String STR_PRIVATE_AUDIO_MIXER =
          Messages.getString("JoinSessionDialog.9");            //$NON-NLS-1$

    private static final String STR_SELECT_RELAY_SERVER =
          Messages.getString("JoinSessionDialog.13");           //$NON-NLS-1$

    private static final String STR_SELECT_SES_NAME =
          Messages.getString("JoinSessionDialog.14");           //$NON-NLS-1$

    private static final String STR_ENTER_MEM_NAME =
          Messages.getString("JoinSessionDialog.15");           //$NON-NLS-1$


    // ///////////////////////////////////////////////////////////////////
    // [Member/Attribute]
    private RelayServerSelectorToJoin svrSelector = null;
    private SesPropSelector propSelector = null;

    private JTextField txtMemName = null;
    private JCheckBox chkAutoRecv = null;

    private PrivateMixerSetupPanel pnlMixSetup = null;

    /**
     * Join and Outgoing settings overwrite this, with null if validation fails; Cancel leaves
     * whatever an earlier showing stored.
     */
    private MemberProperty memProp = null;
    // -1: cancelled, 0: join, 1: outgoing settings
    private int resultStat = -1;


    // ///////////////////////////////////////////////////////////////////
    // [Constructor]
    public JoinSesDialog(Frame owner) {
        // Modal, so setVisible(true) in showDialogOnEdt blocks until a handler hides the dialog;
        // every component is built once here, before any showDialog call.
        super(owner, STR_JOIN_SES, true);
        setupGui(owner);
    }

    // ///////////////////////////////////////////////////////////////////
    // [Method]
    public int showDialog(Component parent, final SessionProperty sesProp) {
        // Swing components must be used on the event dispatch thread; from any other thread
        // invokeAndWait blocks the caller until the dialog closes, so resultStat is read only
        // after the user's choice.
        if ( SwingUtilities.isEventDispatchThread() ) {
            showDialogOnEdt(parent, sesProp);
        }
        else {
            final Component dialogParent = parent;
            final SessionProperty sessionProperty = sesProp;
            try {
                SwingUtilities.invokeAndWait( new Runnable() {
                    @Override
                    public void run() {
                        showDialogOnEdt(dialogParent, sessionProperty);
                    }} );
            }
            catch (Exception ex) {
                // A failed or interrupted invocation is only logged, and the method returns
                // whatever resultStat last held.
                Log.error(ex);
            }
        }
        // -1 means cancelled or window closed (the default hide-on-close never touches
        // resultStat), 0 means join, 1 means open the outgoing settings.
        return resultStat;
    }


    /**
     * Variant with no preselected session: both selectors are reset to their blank state and
     * remain editable.
     */
    public int showDialog(Component parent) {
    	if ( SwingUtilities.isEventDispatchThread() ) {
    		showDialogOnEdt(parent);
    	}
    	else {
    		final Component dialogParent = parent;
    		try {
    			SwingUtilities.invokeAndWait( new Runnable() {
    				@Override
    				public void run() {
    					showDialogOnEdt(dialogParent);
    				}} );
    		}
    		catch (Exception ex) {
    			Log.error(ex);
    		}
    	}
    	return resultStat;
    }


    public MemberProperty getMemberProperty() {
        return memProp;
    }


    @Override
    public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();
        if (cmd.equals(STR_OUTGOING_SETTINGS)) {
            actHn_OutgoingSettings();
        }
        else if (cmd.equals(STR_JOIN)) {
            actHn_Join();
        }
        else if (cmd.equals(Constants.STR_CANCEL)) {
            actHn_Cancel();
        }
    }


    /**
     * Variant for a known session: both selectors are filled from sesProp and locked, leaving only
     * name, auto-receive and mixer options editable.
     */
    public void showDialogOnEdt(Component parent, SessionProperty sesProp) {
        // Reset first so that closing the window without pressing a button reports -1.
        resultStat = -1;

        pnlMixSetup.resetOutputFormatList();

        svrSelector.reset(sesProp);
        svrSelector.setEnabled(false);

        propSelector.reset(sesProp);
        propSelector.setEnabled(false);

        // A session that already has a shared video mixer locks the video mixer selection.
        if ( sesProp.hasSharedVideoMixer() ) {
            pnlMixSetup.setEnabledVMSelection(false);
        }

        // A name typed in an earlier showing is kept; only an empty field receives the default
        // member name.
        String defName = txtMemName.getText();
        if (defName == null || defName.length() < 1) {
            defName = MemberProperty.getDefaultMemberName();
            txtMemName.setText(defName);
        }

        setLocationRelativeTo(parent);
        setVisible(true);

        // Runs after the modal dialog closes, undoing the locks so a later showDialog(Component)
        // starts with editable controls.
        svrSelector.setEnabled(true);
        propSelector.setEnabled(true);
        pnlMixSetup.setEnabledVMSelection(true);
    }


    public void showDialogOnEdt(Component parent) {
        resultStat = -1;

        String defName = txtMemName.getText();
        if (defName == null || defName.length() < 1) {
            defName = MemberProperty.getDefaultMemberName();
            txtMemName.setText(defName);
        }

        propSelector.reset();
        svrSelector.reset();

        pnlMixSetup.resetOutputFormatList();

        setLocationRelativeTo(parent);
        setVisible(true);
    }

    private void setupGui(Frame owner) {
        Component titlePane = setupTitlePane();
        // setupMainPane creates every field the handlers and show methods use, and it must run
        // before the layout steps that place those fields.
        Component mainPane = setupMainPane(owner);
        Component btnPane = setupButtonPane();

        Container contentPane = getContentPane();
        contentPane.setLayout( new BorderLayout() );
        contentPane.add( titlePane, BorderLayout.NORTH );
        contentPane.add( mainPane, BorderLayout.CENTER );
        contentPane.add( btnPane, BorderLayout.SOUTH );

        this.setSize( GuiConstants.DEF_DIALOG_WINDOW_SIZE );
        // The minimum size equals the default size, so the dialog can grow but never shrink below
        // its initial size.
        this.setMinimumSize( GuiConstants.DEF_DIALOG_WINDOW_SIZE );
    }

    private Component setupTitlePane() {
        JLabel labTitle = new JLabel(STR_JOIN_SES);
        labTitle.setFont(GuiConstants.FONT_TITLE_20PT);

        Box box = Box.createHorizontalBox();
        box.add(labTitle);

        box.setBorder( GuiConstants.BDR_NORTH_PANE );
        return box;
    }

    private Component setupMainPane(Frame owner) {
        // The name field and the session selector are created first because the server selector's
        // constructor takes both.
        txtMemName = new JTextField();

        propSelector = new SesPropSelector(this);

        svrSelector = new RelayServerSelectorToJoin(this, propSelector, txtMemName);

        chkAutoRecv = new JCheckBox(STR_AUTO_RECEIVE);
        // Auto-receive starts checked and keeps the user's last setting across showings.
        chkAutoRecv.setSelected(true);

        pnlMixSetup = new PrivateMixerSetupPanel(owner);
        propSelector.setPrivateMixerSetupPanel(pnlMixSetup);

        Component comp = layoutComponents();

        JPanel panel = new JPanel( new BorderLayout() );
        // Placed at NORTH so the grid keeps its preferred height at the top instead of stretching
        // over the dialog.
        panel.add( comp, BorderLayout.NORTH );

        panel.setBorder( GuiConstants.BDR_MAIN_PANE );
        return panel;
    }

    private Component layoutComponents() {
        Component joinSettingsPanel = layoutJoinSettingsPanel();

        Component incomingStreamsPanel = layoutIncomingSettingsPanel();

        JPanel panel = new JPanel( new GridBagLayout() );
        panel.setBorder( GuiConstants.BDR_INNER_MAIN );

        GridBagConstraints col = new GridBagConstraints();
        col.gridx = 0;
        // RELATIVE stacks each added panel below the previous one in a single column.
        col.gridy = GridBagConstraints.RELATIVE;
        col.fill = GridBagConstraints.HORIZONTAL;
        col.weightx = 1.0;
        col.insets = GuiConstants.INSETS_T01_B16_LR08;

        panel.add( joinSettingsPanel, col );
        panel.add( incomingStreamsPanel, col );
        return panel;
    }

    private Component layoutJoinSettingsPanel() {
        JPanel panel = new JPanel( new GridBagLayout() );

        GridBagConstraints col0 = new GridBagConstraints();
        GridBagConstraints col1 = new GridBagConstraints();

        col0.gridx = 0;
        col1.gridx = 1;

        col1.gridy = GridBagConstraints.RELATIVE;
        col0.gridy = GridBagConstraints.RELATIVE;

        col1.fill = GridBagConstraints.HORIZONTAL;
        col0.fill = GridBagConstraints.HORIZONTAL;

        col1.weightx = 1.0;
        // GridBagLayout copies the constraints on each add, so later reassignments of col0 and
        // col1 affect only the rows added after them.
        col0.insets = col1.insets = GuiConstants.INSETS_T16_B01_LR08;

        col0.gridwidth = 1;
        col1.gridwidth = 1;

        // Relay Server
        panel.add( new JLabel(STR_RELAY_SERVER), col0 );
        panel.add( svrSelector.getComponent(), col1 );

        col0.insets = col1.insets = GuiConstants.INSETS_TB01_LR08;
        // From here the value column spans two cells, while the relay server row's value uses one.
        col1.gridwidth = 2;

        // Session Name
        panel.add( new JLabel(STR_SESSION_NAME), col0 );
        panel.add( propSelector.getComponent(), col1 );

        col0.insets = col1.insets = GuiConstants.INSETS_TB01_LR08;
        col1.gridwidth = 2;

        // Member Name
        panel.add( new JLabel( STR_MEMBER_NAME ), col0 );
        panel.add( txtMemName, col1 );

        return panel;
    }

    private Component layoutIncomingSettingsPanel() {
        JPanel panel = new JPanel( new GridBagLayout() );

        GridBagConstraints col0 = new GridBagConstraints();

        col0.gridx = 0;
        col0.gridy = GridBagConstraints.RELATIVE;
        col0.fill = GridBagConstraints.HORIZONTAL;
        col0.weightx = 1.0;
        col0.insets = GuiConstants.INSETS_TB01_LR08;

        panel.add( chkAutoRecv, col0 );

        // The larger top inset sets the mixer panel apart from the auto-receive checkbox.
        col0.insets = GuiConstants.INSETS_T16_B01_LR08;
        panel.add( pnlMixSetup, col0 );

        return panel;
    }

    private Component setupButtonPane() {
        JButton btnOutStm = new JButton( STR_OUTGOING_SETTINGS );
        btnOutStm.addActionListener(this);

        JButton btnJoin = new JButton( STR_JOIN );
        btnJoin.addActionListener(this);

        JButton btnCancel = new JButton( Constants.STR_CANCEL );
        btnCancel.addActionListener(this);

        JPanel panel = new JPanel();
        panel.add( btnOutStm );
        panel.add( btnJoin );
        panel.add( btnCancel );

        panel.setBorder( GuiConstants.BDR_SOUTH_PANE );
        return panel;
    }

    /**
     * On validation failure newMemberProperty has already shown a message, so the dialog stays
     * open and resultStat keeps -1.
     */
    private void actHn_OutgoingSettings() {
        memProp = newMemberProperty();
        if (memProp != null) {
            resultStat = 1;
            setVisible(false);
        }
    }

    private void actHn_Join() {
        memProp = newMemberProperty();
        if (memProp != null) {
            resultStat = 0;
            setVisible(false);
        }
    }

    /**
     * Only resets the code; memProp is not cleared.
     */
    private void actHn_Cancel() {
        resultStat = -1;
        setVisible(false);
    }

    /**
     * Checks run in a fixed order (relay server, then session, then member name), and only the
     * first failure is reported before the method returns null.
     */
    private MemberProperty newMemberProperty() {
        MemberProperty memProp = null;
        if ( !svrSelector.isSelected() ) {
            String msg = STR_SELECT_RELAY_SERVER;
            PopupMessage.message(this, msg);
            return memProp;
        }
        if ( !propSelector.isSelected() ) {
            String msg = STR_SELECT_SES_NAME;
            PopupMessage.message(this, msg);
            return memProp;
        }

        String memName = txtMemName.getText();
        if ( !StringCheck.isValidName(memName) ) {
            String msg = STR_ENTER_MEM_NAME;
            PopupMessage.message(this, msg);
            return memProp;
        }

        SessionProperty sesProp = propSelector.getSesProperty();
        boolean isAutoRecv = chkAutoRecv.isSelected();

        // The shared video mixer choice takes priority. If it is selected, a private audio mixer
        // is used but no private video mixer; otherwise the private video mixer choice sets both.
        // For example, svm=false and pvm=true gives usePvm=true and usePam=true, while svm=false
        // and pvm=false gives neither.
        boolean useSvm = pnlMixSetup.isSvmSelected();
        boolean usePam = useSvm;

        boolean usePvm = false;
        SegmentIo pvmSegIo = null;
        if ( !useSvm ) {
            usePvm = pnlMixSetup.isPvmSelected();
            usePam = usePvm;

            // The private video mixer segment is built only when that mixer is used; pvmSegIo
            // stays null otherwise.
            if (usePvm) {
                pvmSegIo = getPrivateVideoMixerIO(memName);
            }
        }

        SegmentIo pamSegIo = null;
        if (usePam) {
            pamSegIo = getPrivateAudioMixerIO(memName);
        }

        // The session properties come from the selector, so they reflect a preset sesProp only
        // when the dialog was opened with one.
        memProp = new MemberProperty(sesProp);
        memProp.setAutoReceive(isAutoRecv);

        memProp.setSharedVideoMixerUsed(useSvm);
        memProp.setMemberName(memName);

        memProp.setPrivateVideoMixerUsed(usePvm);
        if (usePvm) {
            // Each used mixer's segment settings are wrapped in a PerformerIo before being stored
            // on the member property.
            PerformerIo pvmIo = new PerformerIo(pvmSegIo);
            memProp.setPrivateVideoMixerIO(pvmIo);
        }
        memProp.setPrivateAudioMixerUsed(usePam);
        if (usePam) {
            PerformerIo pamIo = new PerformerIo(pamSegIo);
            memProp.setPrivateAudioMixerIO(pamIo);
        }
        return memProp;
    }

    /**
     * The mixer input takes the panel's mixing video format with no audio and is described as the
     * mixer label followed by the member name in parentheses. The output carries only the panel's
     * video output format, over TCP in active connection mode.
     */
    private SegmentIo getPrivateVideoMixerIO(String memName) {
        SegmentIo segIo = new SegmentIo();

        // Incoming stream
        StreamFormat inVidFmt = pnlMixSetup.getMixingVideoFormat();
        String desc = String.format("%s(%s)", STR_PRIVATE_VIDEO_MIXER, memName); //$NON-NLS-1$

        segIo.configureStreamingMixer(desc, inVidFmt, null);

        // Outgoing stream
        StreamFormat outVidFmt = pnlMixSetup.getVideoOutputFormat();
        StreamFormat audOutFmt = null;

        ProtocolType type = ProtocolType.TCP;
        ConnectionMode mode = ConnectionMode.ACTIVE;

        segIo.configureOutgoingStream(outVidFmt, audOutFmt);
        segIo.setTransportProtocol(type, mode);

        return segIo;
    }

    /**
     * Mirrors getPrivateVideoMixerIO with video and audio swapped: the mixer input is audio only
     * and the output carries only the panel's audio output format, over TCP in active mode.
     */
    private SegmentIo getPrivateAudioMixerIO(String memName) {
        SegmentIo segIo = new SegmentIo();

        // Incoming stream
        StreamFormat inAudFmt = pnlMixSetup.getMixingAudioFormat();
        String desc = String.format("%s(%s)", STR_PRIVATE_AUDIO_MIXER, memName); //$NON-NLS-1$

        segIo.configureStreamingMixer(desc, null, inAudFmt);

        // Outgoing stream
        StreamFormat outAudFmt = pnlMixSetup.getAudioOutputFormat();
        StreamFormat outVidFmt = null;

        ProtocolType type = ProtocolType.TCP;
        ConnectionMode mode = ConnectionMode.ACTIVE;

        segIo.configureOutgoingStream(outVidFmt, outAudFmt);
        segIo.setTransportProtocol(type, mode);

        return segIo;
    }

}
