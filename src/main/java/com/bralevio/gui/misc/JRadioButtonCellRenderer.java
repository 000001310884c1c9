package com.bralevio.gui.misc;

import java.awt.Component;

import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Shows the radio button that the row owns.
 */
public class JRadioButtonCellRenderer implements TableCellRenderer {

    private final JRadioButtonOwner owner;
    private final RowSorter<?> rowSorter;

    /**
     * @param owner the table model that owns the buttons
     * @param rowSorter the table's sorter, to find the model row of a view row
     */
    public JRadioButtonCellRenderer(JRadioButtonOwner owner, RowSorter<?> rowSorter) {
        this.owner = owner;
        this.rowSorter = rowSorter;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // The button is the owner's and is shared with the editor, so alignment, opacity and
        // background are set again on every paint.
        JRadioButton rb = owner.getJRadioButton(rowSorter.convertRowIndexToModel(row));
        rb.setHorizontalAlignment(SwingConstants.CENTER);
        rb.setOpaque(true);
        rb.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        return rb;
    }
}
