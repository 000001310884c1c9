/*
 * Lets the user choose a media file through a file chooser and shows its absolute path in a
 * read-only field. updateSegmentIo reads that field back and makes the path the segment's source
 * file, or leaves the input empty when no file has been chosen.
 */
package com.bralevio.gui.dialog.stream;

import com.bralevio.api.stream.SegmentIo;
import com.bralevio.gui.misc.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Input panel for a media file chosen with a file chooser.
 */
public class InputMediaFilePanel extends JPanel implements IoListCreator, ActionListener {

    private static final int HGAP_LABEL = 8;

    private static final String STR_MEDIA_FILE = Messages.getString("InputMediaFilePanel.0"); //$NON-NLS-1$
    private static final String STR_BROWSE = Messages.getString("InputMediaFilePanel.1"); //$NON-NLS-1$

    /** Shared, so the chooser keeps the last directory. */
    private static JFileChooser fileChooser = null;

    /**
     * The text field is the panel's only record of the chosen path.
     */
    private JTextField txtMediaFile = null;

    InputMediaFilePanel() {
        txtMediaFile = new JTextField();
        txtMediaFile.setEditable(false);
        // The field keeps a white background even though it cannot be edited.
        txtMediaFile.setBackground(Color.WHITE);

        JButton btnBrowse = new JButton(STR_BROWSE);
        btnBrowse.addActionListener(this);

        Box box = Box.createHorizontalBox();
        box.add(new JLabel(STR_MEDIA_FILE));
        box.add(Box.createHorizontalStrut(HGAP_LABEL));
        box.add(txtMediaFile);
        box.add(btnBrowse);
        box.setBorder(GuiConstants.BDR_INNER_MAIN);

        setLayout(new BorderLayout());
        add(box, BorderLayout.NORTH);
    }

    /**
     * Without a chosen file the segment gets no input.
     */
    @Override
    public void updateSegmentIo(SegmentIo segIo) {
        // Input is cleared even when no file has been chosen, so stale input is removed.
        segIo.removeInputParams();
        String path = txtMediaFile.getText();
        // The text is empty until the first approved choice, and in that case no source is
        // configured.
        if (path.length() > 0) {
            segIo.configureSourceFile(path);
        }
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // Created lazily on the first Browse click and held in a static field, so every panel uses
        // the same chooser.
        if (fileChooser == null) {
            fileChooser = new JFileChooser();
        }
        // Blocks until the modal chooser closes, with this panel as its parent.
        int res = fileChooser.showOpenDialog(this);
        // Cancel or an error leaves the previously shown path unchanged.
        if (res == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            txtMediaFile.setText(file.getAbsolutePath());
        }
    }

}
