/*
 * Shows the absolute path of a file fixed when the panel is created, in a read-only field. When
 * the segment is updated, its input is replaced with that file as the source.
 */
package com.bralevio.gui.dialog.stream;

import com.bralevio.api.stream.SegmentIo;
import com.bralevio.gui.misc.GuiConstants;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Input panel for a given media file (e.g. one dropped on a window); the file cannot be changed.
 */
public class InputFileSourcePanel extends JPanel implements IoListCreator {

    private static final int HGAP_LABEL = 8;

    private static final String STR_MEDIA_FILE = Messages.getString("InputMediaFilePanel.0"); //$NON-NLS-1$

    /**
     * Set only by the constructor; file must be non-null, because its path is read at once.
     */
    private File file = null;

    InputFileSourcePanel(File file) {
        this.file = file;

        JTextField txtFile = new JTextField(file.getAbsolutePath());
        txtFile.setEditable(false);

        Box box = Box.createHorizontalBox();
        box.add(new JLabel(STR_MEDIA_FILE));
        box.add(Box.createHorizontalStrut(HGAP_LABEL));
        box.add(txtFile);
        box.setBorder(GuiConstants.BDR_INNER_MAIN);

        setLayout(new BorderLayout());
        add(box, BorderLayout.NORTH);
    }

    @Override
    public void updateSegmentIo(SegmentIo segIo) {
        // Existing input parameters are removed before the file is set, so earlier input does not
        // linger.
        segIo.removeInputParams();
        segIo.configureSourceFile(file.getAbsolutePath());
    }

}
