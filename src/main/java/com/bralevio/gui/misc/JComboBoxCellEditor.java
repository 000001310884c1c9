package com.bralevio.gui.misc;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.RowSorter;

/**
 * Shows a combo box over the combo box model that the row owns (for example the outline of a
 * stream). Choosing an item ends the edit.
 */
@SuppressWarnings("serial")
public class JComboBoxCellEditor extends DefaultCellEditor {

    private final JComboBoxModelOwner owner;
    private final RowSorter<?> rowSorter;
    private final JComboBox<Object> comboBox;

    /**
     * @param owner the table model that owns the combo box models
     * @param rowSorter the table's sorter, to find the model row of a view row
     * @param isEditable whether text may be typed into the combo box
     */
    public JComboBoxCellEditor(JComboBoxModelOwner owner, RowSorter<?> rowSorter,
            boolean isEditable) {
        // DefaultCellEditor with a combo box stops editing on the combo box's action event, which
        // is how choosing an item ends the edit.
        super(new JComboBox<Object>());
        this.owner = owner;
        this.rowSorter = rowSorter;
        @SuppressWarnings("unchecked")
        JComboBox<Object> cb = (JComboBox<Object>) getComponent();
        comboBox = cb;
        comboBox.setEditable(isEditable);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        // The row is a view index, so the sorter maps it to the model row. The model is set before
        // super, so the value is selected in this row's model.
        comboBox.setModel(owner.getComboBoxModel(rowSorter.convertRowIndexToModel(row)));
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
}
