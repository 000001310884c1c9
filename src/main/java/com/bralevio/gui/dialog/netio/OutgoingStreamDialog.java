/*
 * Builds a modal dialog where the user picks a source (device or file), watches a preview and
 * chooses the video and audio formats to send. On Send it configures a SegmentIo for an outgoing
 * TCP stream. showDialog blocks until the dialog is hidden and reports whether Send went through,
 * and getSegmentIo then returns the configured SegmentIo. The segIo field and the format lists are
 * supplied through updateSendFormatList. Every path that leaves the dialog or switches source
 * stops the Previewer first.
 */
package com.bralevio.gui.dialog.netio;

import com.bralevio.api.stream.AudioFormat;
import com.bralevio.api.stream.ConnectionMode;
import com.bralevio.api.stream.ProtocolType;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamFormat;
import com.bralevio.api.stream.VideoFormat;
import com.bralevio.api.util.Constants;
import com.bralevio.api.util.Log;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.PopupMessage;
import com.bralevio.gui.misc.TextRadioButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

public class OutgoingStreamDialog
extends JDialog
implements ActionListener {

    /**
     * Gap in pixels between the source panel and the format selector in the settings column.
     */
    static final int VERTICAL_STRUT = 16;

    private static final String STR_NEW_OUTGOING_STREAM = Messages.getString("OutgoingStreamDialog.0");
    private static final String STR_OUTGOING_STREAM     = Messages.getString("OutgoingStreamDialog.1");
    private static final String STR_CONFIRM_SETTINGS    = Messages.getString("OutgoingStreamDialog.5");
    private static final String STR_IN_DEVICE           = Messages.getString("OutgoingStreamDialog.2");
    private static final String STR_IN_FILE             = Messages.getString("OutgoingStreamDialog.3");
    private static final String STR_SEND                = Messages.getString("OutgoingStreamDialog.4");

    /**
     * Action commands handed to the two source radio buttons and compared in actHn_InTypeSelected.
     */
    private static final String CMD_IN_DEVICE = "CMD_IN_DEVICE";
    private static final String CMD_IN_FILE   = "CMD_IN_FILE";

    private JPanel settingPane = null;
    private JPanel switchPane = null;
    private DeviceSourcePanel devSrcPanel = null;
    private FileSourcePanel fileSrcPanel = null;
    private SendFormatSelector sndFmtSel = null;
    private Previewer previewer = null;
    /**
     * Set only by updateSendFormatList and null until then; after a successful Send, getSegmentIo
     * hands this object back.
     */
    private SegmentIo segIo = null;
    /**
     * Outcome of the last showing: true only after actHn_Send passes its check, reset to false on
     * each show and on cancel.
     */
    private boolean isOk = false;

    // ---------------------------------------------------------------- //

    public
    OutgoingStreamDialog(Frame owner) {
       // The third argument makes the dialog modal, so setVisible(true) in showDialogOnEdt blocks
       // until the dialog is hidden.
       super(owner, STR_NEW_OUTGOING_STREAM, true);    // modal
       setupGui();
    }


    public boolean
    showDialog(final Component parent) {
        // Swing components must be shown from the event dispatch thread. From any other thread the
        // work runs there through invokeAndWait, which waits for the modal dialog to close before
        // returning.
        if (SwingUtilities.isEventDispatchThread()) {
            showDialogOnEdt(parent);
        } else {
            final Component _parent = parent;
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        showDialogOnEdt(_parent);
                    }
                }
                );
            } catch (Exception ex) {
                // If the call fails or is interrupted, the error is logged and the current isOk is
                // returned.
                Log.error(ex);
            }
        }
        // Read after the dialog is hidden, so it holds the outcome of Send or Cancel.
        return isOk;
    }

    public SegmentIo
    getSegmentIo() {
        return segIo;
    }

    @Override
    public void
    actionPerformed(ActionEvent ev) {
        Object srcObj = ev.getSource();
        String cmd = ev.getActionCommand();
        // Any radio button event is treated as a source switch, and its command string picks the
        // source. JButtons are told apart by their action command, which defaults to the label
        // text, so STR_SEND and Constants.STR_CANCEL act as commands.
        if (srcObj instanceof JRadioButton) {
            actHn_InTypeSelected(cmd);
        } else if (cmd.equals(STR_SEND)) {
            actHn_Send();
        } else if (cmd.equals(Constants.STR_CANCEL)) {
            actHn_Cancel();
        }
    }

    // ---------------------------------------------------------------- //
    // package-private

    void
    showDialogOnEdt(Component parent) {
        // Cleared before showing, so closing the dialog any way other than Send reports false.
        isOk = false;
        // Both source panels are refreshed on every show, not only the one currently displayed.
        devSrcPanel.refresh();
        fileSrcPanel.refresh();
        setLocationRelativeTo(parent);
        // Blocks here until actHn_Send, actHn_Cancel or the close box hides the dialog.
        setVisible(true);
    }

    void
    removeSendFormatList() {
        sndFmtSel.removeSendFormatList();
    }

    void
    updateSendFormatList(SegmentIo segIo) {
        // Stores the SegmentIo whose output formats fill the lists; actHn_Send later configures
        // this same object. Calling this again replaces segIo and both lists.
        this.segIo = segIo;
        List<StreamFormat> lsVidFmt = this.segIo.getOutputVideoFormatList();
        List<StreamFormat> lsAudFmt = this.segIo.getOutputAudioFormatList();
        sndFmtSel.updateSendFormatList(lsVidFmt, lsAudFmt);
    }

    // ---------------------------------------------------------------- //
    // private methods 

    private void
    setupGui() {
        Component titlePane = setupTitlePane();
        Component mainPane = setupMainPane();
        Component btnPane = setupButtonPane();

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(titlePane, BorderLayout.NORTH);
        contentPane.add(mainPane, BorderLayout.CENTER);
        contentPane.add(btnPane, BorderLayout.SOUTH);

        // The default size is also the minimum, so the dialog cannot be shrunk below it.
        setSize(GuiConstants.DEF_DIALOG_WINDOW_SIZE);
        setMinimumSize(GuiConstants.DEF_DIALOG_WINDOW_SIZE);

        // The window's close box cancels, so a running preview is stopped as on Cancel.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent ev) {
                actHn_Cancel();
            }
        });

        // Creates the native peer now, making the dialog displayable before its first setVisible.
        addNotify();
    }

    private Component
    setupTitlePane() {
        JLabel labTitle = new JLabel(STR_OUTGOING_STREAM);
        labTitle.setFont(GuiConstants.FONT_TITLE_20PT);

        TextRadioButton rbInDev = new TextRadioButton(
            STR_IN_DEVICE, GuiConstants.FONT_ITEM_18PT, CMD_IN_DEVICE, this
        );
        TextRadioButton rbInFile = new TextRadioButton(
            STR_IN_FILE, GuiConstants.FONT_ITEM_18PT, CMD_IN_FILE, this
        );
        // The group makes the two sources mutually exclusive.
        ButtonGroup bg = new ButtonGroup();
        bg.add(rbInDev.getRadioButton());
        bg.add(rbInFile.getRadioButton());

        Box box = Box.createHorizontalBox();
        box.add(labTitle);
        box.add(rbInDev);
        box.add(rbInFile);
        box.setBorder(GuiConstants.BDR_NORTH_PANE);

        // setSelected fires no action event, so actHn_InTypeSelected is not called here. That
        // matters because previewer is still null at this point, since setupMainPane runs after
        // setupTitlePane. The selection matches the device panel that setupMainPane puts in
        // switchPane first.
        rbInDev.getRadioButton().setSelected(true);
        return box;
    }

    private Component
    setupMainPane() {
        // The previewer is created first because both source panels receive it.
        previewer = new Previewer(this);
        sndFmtSel = new SendFormatSelector();
        devSrcPanel = new DeviceSourcePanel(this, previewer);
        fileSrcPanel = new FileSourcePanel(this, previewer);

        // switchPane holds one source panel at a time, in NORTH; actHn_InTypeSelected swaps it.
        switchPane = new JPanel(new BorderLayout());
        switchPane.add(devSrcPanel, BorderLayout.NORTH);

        Box box = Box.createVerticalBox();
        box.add(switchPane);
        box.add(Box.createVerticalStrut(VERTICAL_STRUT));
        box.add(sndFmtSel);

        settingPane = new JPanel(new BorderLayout());
        settingPane.add(box, BorderLayout.NORTH);
        settingPane.setBorder(GuiConstants.BDR_INNER_MAIN);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(settingPane, BorderLayout.CENTER);
        // The preview sits to the right of the settings column.
        panel.add(previewer, BorderLayout.EAST);
        panel.setBorder(GuiConstants.BDR_MAIN_PANE);

        return panel;
    }

    private Component
    setupButtonPane() {
        // Each button's text also serves as its action command in actionPerformed.
        JButton btnSend = new JButton(STR_SEND);
        btnSend.addActionListener(this);

        JButton btnCancel = new JButton(Constants.STR_CANCEL);
        btnCancel.addActionListener(this);

        JPanel panel = new JPanel();
        panel.add(btnSend);
        panel.add(btnCancel);
        panel.setBorder(GuiConstants.BDR_SOUTH_PANE);
        return panel;
    }

    private void
    actHn_InTypeSelected(String type) {
        // The running preview and the format lists come from the previous source, so both are
        // dropped before the panels are swapped.
        previewer.stopPreview();
        sndFmtSel.removeSendFormatList();

        if (type.equals(CMD_IN_DEVICE)) {
            // The source being hidden is cleared; the one being shown keeps its state.
            fileSrcPanel.clear();
            switchPane.remove(fileSrcPanel);
            switchPane.add(devSrcPanel, BorderLayout.NORTH);
        } else if (type.equals(CMD_IN_FILE)) {
            devSrcPanel.clear();
            switchPane.remove(devSrcPanel);
            switchPane.add(fileSrcPanel, BorderLayout.NORTH);
        }

        // The container changed while visible, so layout and painting must be redone explicitly.
        switchPane.revalidate();
        switchPane.repaint();
    }

    private void
    actHn_Send() {
        VideoFormat vidFmt = sndFmtSel.getSendVideoFormat();
        AudioFormat audFmt = sndFmtSel.getSendAudioFormat();
        // At least one format must be chosen. A disabled combo box in SendFormatSelector also
        // yields null here, so an empty video list plus a disabled audio box shows the message.
        if ((vidFmt == null) && (audFmt == null)) {
            PopupMessage.message(this, STR_CONFIRM_SETTINGS);
            return;
        }
        // Transport is always TCP with an active connection; the dialog offers no choice.
        ProtocolType type = ProtocolType.TCP;
        ConnectionMode mode = ConnectionMode.ACTIVE;
        // Reaching this line means a format was selected. The lists are filled only by
        // updateSendFormatList, which also sets segIo.
        segIo.configureOutgoingStream(vidFmt, audFmt);
        segIo.setTransportProtocol(type, mode);
        // The preview is stopped before hiding, so no preview performer keeps running after the
        // dialog closes.
        previewer.stopPreview();
        isOk = true;
        setVisible(false);
    }

    private void
    actHn_Cancel() {
        // Does the same stop as Send, so closing never leaves a preview running.
        previewer.stopPreview();
        isOk = false;
        setVisible(false);
    }

    // ---------------------------------------------------------------- //
}
