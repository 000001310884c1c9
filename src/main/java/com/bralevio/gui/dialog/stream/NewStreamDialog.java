package com.bralevio.gui.dialog.stream;

import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamInfoListener;
import com.bralevio.api.stream.StreamInfoManager;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.util.Constants;
import com.bralevio.api.util.Log;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.PopupMessage;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Wizard for a new stream: input, output, option and filter pages in that order. The pages fill a
 * SegmentIo; Finish is possible from the output page on, later pages keep their defaults.
 */
public class NewStreamDialog extends JDialog implements ActionListener {

    /** The kind of wizard: a new stream of any input, or a stream from a given file. */
    public enum DialogType {
        NEW_STREAM,
        FILE_SOURCE,
    }

    private static final String STR_TITLE = Messages.getString("DlgNewStream.0"); //$NON-NLS-1$
    private static final String STR_BACK = Messages.getString("NewStreamDialog.0"); //$NON-NLS-1$
    private static final String STR_NEXT = Messages.getString("NewStreamDialog.1"); //$NON-NLS-1$
    private static final String STR_FINISH = Messages.getString("NewStreamDialog.2"); //$NON-NLS-1$
    private static final String STR_NO_INPUT = Messages.getString("NewStreamDialog.3"); //$NON-NLS-1$
    private static final String STR_NO_OUTPUT = Messages.getString("NewStreamDialog.4"); //$NON-NLS-1$

    private static final String CMD_BACK = "CMD_BACK"; //$NON-NLS-1$
    private static final String CMD_NEXT = "CMD_NEXT"; //$NON-NLS-1$
    private static final String CMD_FINISH = "CMD_FINISH"; //$NON-NLS-1$
    private static final String CMD_CANCEL = "CMD_CANCEL"; //$NON-NLS-1$

    private static final int PAGE_INPUT = 0;
    private static final int PAGE_OUTPUT = 1;

    private DialogType dlgType = DialogType.NEW_STREAM;
    private SettingInputPanel pnlInput = null;
    private SettingOutputPanel pnlOutput = null;
    private SettingOptionPanel pnlOption = null;
    private SettingFilterPanel pnlFilter = null;
    private SettingBasePanel[] pages = null;
    private CardLayout clPage = null;
    private JPanel pnlPage = null;
    private int curPage = PAGE_INPUT;

    private JButton btnBack = null;
    private JButton btnNext = null;
    private JButton btnFinish = null;

    private SegmentIo segIo = null;
    private boolean isOk = false;

    /** Stream lists arrive on any thread; the table is filled on the EDT. */
    private final StreamInfoListener stmInfLsnr = outInf ->
            SwingUtilities.invokeLater(() -> pnlInput.addSourceStreamData(outInf));

    public NewStreamDialog(Frame owner) {
        this(owner, null);
    }

    /**
     * With a file, the input page offers only that file.
     */
    public NewStreamDialog(Frame owner, File file) {
        super(owner, STR_TITLE, true); // modal
        if (file != null) {
            dlgType = DialogType.FILE_SOURCE;
        }
        setupGui(file);
    }

    /**
     * Shows the dialog modally on the EDT and waits until it closes.
     *
     * @return true when Finish accepted the settings
     */
    public boolean showDialog(Component parent) {
        if (SwingUtilities.isEventDispatchThread()) {
            showDialogOnEdt(parent);
        } else {
            try {
                SwingUtilities.invokeAndWait(() -> showDialogOnEdt(parent));
            } catch (Exception ex) {
                Log.error(ex);
            }
        }
        return isOk;
    }

    /**
     * The settings made by the last Finish (null before).
     */
    public SegmentIo getSegmentIo() {
        return segIo;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();
        if (cmd.equals(CMD_BACK)) {
            showPage(curPage - 1);
        } else if (cmd.equals(CMD_NEXT)) {
            actHn_Next();
        } else if (cmd.equals(CMD_FINISH)) {
            actHn_Finish();
        } else if (cmd.equals(CMD_CANCEL)) {
            isOk = false;
            setVisible(false);
        }
    }

    private void showDialogOnEdt(Component parent) {
        isOk = false;
        boolean listens = (dlgType == DialogType.NEW_STREAM);
        StreamInfoManager stmInfMgr = StreamInfoManager.getInstance();
        if (listens) {
            // registered before refresh, which asks for the source stream lists
            stmInfMgr.addStreamInfoListener(stmInfLsnr);
            pnlInput.refresh();
        }
        pnlOutput.setPlayoutPanel();
        if (segIo != null) {
            // a reused dialog: the option and filter pages start from their defaults again
            pnlPage.remove(pnlOption);
            pnlPage.remove(pnlFilter);
            setupLaterPages();
        }
        showPage(PAGE_INPUT);
        setLocationRelativeTo(parent);
        try {
            setVisible(true);
        } finally {
            if (listens) {
                stmInfMgr.removeStreamInfoListener(stmInfLsnr);
            }
        }
    }

    private void setupGui(File file) {
        pnlInput = new SettingInputPanel(file);
        pnlOutput = new SettingOutputPanel(dlgType);
        clPage = new CardLayout();
        pnlPage = new JPanel(clPage);
        pnlPage.add(pnlInput, String.valueOf(PAGE_INPUT));
        pnlPage.add(pnlOutput, String.valueOf(PAGE_OUTPUT));
        setupLaterPages();

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(pnlPage, BorderLayout.CENTER);
        contentPane.add(setupButtonPane(), BorderLayout.SOUTH);

        // wide enough for the title rows of the pages
        Dimension defSize = GuiConstants.DEF_DIALOG_WINDOW_SIZE;
        Dimension prefSize = getPreferredSize();
        setSize(Math.max(defSize.width, prefSize.width), Math.max(defSize.height, prefSize.height));
        setMinimumSize(defSize);
    }

    /** The option and filter pages; card names are the page indices. */
    private void setupLaterPages() {
        pnlOption = new SettingOptionPanel();
        pnlFilter = new SettingFilterPanel();
        pages = new SettingBasePanel[] { pnlInput, pnlOutput, pnlOption, pnlFilter };
        for (int i = PAGE_OUTPUT + 1; i < pages.length; i++) {
            pnlPage.add(pages[i], String.valueOf(i));
        }
    }

    private Component setupButtonPane() {
        btnBack = createButton(STR_BACK, CMD_BACK);
        btnNext = createButton(STR_NEXT, CMD_NEXT);
        btnFinish = createButton(STR_FINISH, CMD_FINISH);
        JButton btnCancel = createButton(Constants.STR_CANCEL, CMD_CANCEL);

        JPanel panel = new JPanel();
        panel.add(btnBack);
        panel.add(btnNext);
        panel.add(btnFinish);
        panel.add(btnCancel);
        panel.setBorder(GuiConstants.BDR_SOUTH_PANE);
        return panel;
    }

    private JButton createButton(String text, String cmd) {
        JButton btn = new JButton(text);
        btn.setActionCommand(cmd);
        btn.addActionListener(this);
        return btn;
    }

    private void showPage(int page) {
        curPage = page;
        clPage.show(pnlPage, String.valueOf(page));
        btnBack.setEnabled(page > PAGE_INPUT);
        btnNext.setEnabled(page < pages.length - 1);
        btnFinish.setEnabled(page >= PAGE_OUTPUT);
    }

    /**
     * Leaving the input or output page stores that page's choice; an error keeps the page.
     */
    private void actHn_Next() {
        if (curPage == PAGE_INPUT) {
            if (!updateInput()) {
                return;
            }
        } else if (curPage == PAGE_OUTPUT) {
            if (!updateOutput()) {
                return;
            }
        }
        showPage(curPage + 1);
    }

    private void actHn_Finish() {
        // the output page is stored here unless Next already did it
        if (curPage == PAGE_OUTPUT && !updateOutput()) {
            return;
        }
        segIo.setDescription(pnlOption.getDescription());
        segIo.setLiveSource(pnlOption.isLiveSource());
        segIo.setRendererType(pnlOption.getRendererType());
        segIo.setVideoEffector(pnlFilter.getVideoEffector());
        segIo.setAudioEffector(pnlFilter.getAudioEffector());
        isOk = true;
        setVisible(false);
    }

    /**
     * Starts a new SegmentIo from the input page and adjusts the later pages to it.
     */
    private boolean updateInput() {
        SegmentIo newSegIo = new SegmentIo();
        try {
            pnlInput.updateSegmentIo(newSegIo);
        } catch (SystemException ex) {
            PopupMessage.warning(this, ex.getMessage());
            return false;
        }
        if (isEmpty(newSegIo.getInputParamList())) {
            PopupMessage.warning(this, STR_NO_INPUT);
            return false;
        }
        segIo = newSegIo;
        pnlOutput.adjustToInput(segIo);
        pnlOption.updateDescription(segIo);
        return true;
    }

    private boolean updateOutput() {
        try {
            pnlOutput.updateSegmentIo(segIo);
        } catch (SystemException ex) {
            PopupMessage.warning(this, ex.getMessage());
            return false;
        }
        if (isEmpty(segIo.getOutputParamList())) {
            PopupMessage.warning(this, STR_NO_OUTPUT);
            return false;
        }
        return true;
    }

    private static boolean isEmpty(List<?> list) {
        return (list == null) || list.isEmpty();
    }

}
