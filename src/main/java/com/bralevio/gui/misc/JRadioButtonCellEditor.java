package com.bralevio.gui.misc;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

/**
 * Edits a row's selection with the radio button that the row owns. A click on the button ends
 * the edit; the value given to the model is a Boolean (whether the button is selected).
 */
@SuppressWarnings("serial")
public class JRadioButtonCellEditor extends AbstractCellEditor
        implements TableCellEditor, ActionListener {

    private final JRadioButtonOwner owner;
    private final RowSorter<?> rowSorter;

    /** The button being edited, null while no edit runs. */
    private JRadioButton rbEditing = null;

    /**
     * @param owner the table model that owns the buttons
     * @param rowSorter the table's sorter, to find the model row of a view row
     */
    public JRadioButtonCellEditor(JRadioButtonOwner owner, RowSorter<?> rowSorter) {
        this.owner = owner;
        this.rowSorter = rowSorter;
    }

    /** The button was clicked: the edit is done. */
    @Override
    public void actionPerformed(ActionEvent ev) {
        stopCellEditing();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        // A button left over from an earlier edit would keep this listener, and a later click on
        // it would stop an unrelated edit.
        releaseButton();
        // The owner keeps the button, so it is the same object that the renderer draws.
        rbEditing = owner.getJRadioButton(rowSorter.convertRowIndexToModel(row));
        rbEditing.setHorizontalAlignment(SwingConstants.CENTER);
        rbEditing.setOpaque(true);
        // While being edited the row always shows the selection background.
        rbEditing.setBackground(table.getSelectionBackground());
        rbEditing.addActionListener(this);
        return rbEditing;
    }

    @Override
    public Object getCellEditorValue() {
        // Gives false when no edit runs.
        return Boolean.valueOf((rbEditing != null) && rbEditing.isSelected());
    }

    @Override
    public boolean stopCellEditing() {
        // the table reads the value while the editing stops, so the button is released after
        boolean isStopped = super.stopCellEditing();
        releaseButton();
        return isStopped;
    }

    @Override
    public void cancelCellEditing() {
        super.cancelCellEditing();
        // A cancelled edit gives no value, so the button may be released at once.
        releaseButton();
    }

    private void releaseButton() {
        if (rbEditing != null) {
            // The button outlives the edit; without this, clicks after the edit would still stop
            // editing.
            rbEditing.removeActionListener(this);
            rbEditing = null;
        }
    }
}
