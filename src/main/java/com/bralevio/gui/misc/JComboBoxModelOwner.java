package com.bralevio.gui.misc;

import javax.swing.ComboBoxModel;

/**
 * A table model whose rows each own a combo box model (shown by JComboBoxCellEditor).
 */
public interface JComboBoxModelOwner {

    /** The combo box model of the row (a model row index). */
    ComboBoxModel<Object> getComboBoxModel(int modelRow);
}
