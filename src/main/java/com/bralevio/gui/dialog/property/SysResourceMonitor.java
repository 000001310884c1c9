/*
 * Edits the resource monitor settings of a SystemProperty: the MA and SD sample sizes, the SD
 * tolerance, a maximum bitrate and a local I/O flag. setupMainPanel creates the components through
 * setupField and must run before setSystemProperty or updateSystemProperty, which copy values
 * between the property and the fields in opposite directions.
 */
package com.bralevio.gui.dialog.property;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.gui.misc.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class is for the panel which is dedicated to the 'Resource Monitor' tab in the 'System Property' window.
 *
 */
public class SysResourceMonitor extends PropertyPanel {

  private static final String TITLE_PANEL = Messages.getString("PnlSysResourceMonitor.0"); //$NON-NLS-1$
  private static final String STR_RES_MA_SAMPLE_SIZE = Messages.getString("PnlSysResourceMonitor.1"); //$NON-NLS-1$
  private static final String STR_RES_SD_SAMPLE_SIZE = Messages.getString("PnlSysResourceMonitor.2"); //$NON-NLS-1$
  private static final String STR_RES_SD_TOLERANCE = Messages.getString("PnlSysResourceMonitor.3"); //$NON-NLS-1$
  private static final String STR_RES_BITRATE = Messages.getString("PnlSysResourceMonitor.4"); //$NON-NLS-1$
  private static final String STR_RES_LOCAL_BITRATE = Messages.getString("PnlSysResourceMonitor.6"); //$NON-NLS-1$

  /** result of MA Sample Size */
  private JTextField txtMASampleSize = null;
  /** result of SD Sample Size */
  private JTextField txtSDSampleSize = null;
  /** result of SD Tolerance Value */
  private JTextField txtSDTolerance = null;
  /** result of max bitrate */
  private JTextField txtMaxBitrate = null;
  /** result of localBitrate */
  private JCheckBox chkLocalBitrate = null;

  @Override
  public String toString() {
    return TITLE_PANEL;
  }

  @Override
  public void setSystemProperty(SystemProperty prop) {
    // The stored bitrate is shown divided by one million, so a stored 25000000 appears as "25.0";
    // updateSystemProperty multiplies by the same factor to restore it.
    txtMaxBitrate.setText(Double.toString(prop.getSysMaxBitrateOnMonitor() / 1000000.0));
    chkLocalBitrate.setSelected(prop.isSysIncludingLocalIo());
    txtMASampleSize.setText(Integer.toString(prop.getSysNumOfMaSamples()));
    txtSDSampleSize.setText(Integer.toString(prop.getSysNumOfSdSamples()));
    txtSDTolerance.setText(Double.toString(prop.getSysSdToleranceValue()));
  }


  @Override
  public void updateSystemProperty(SystemProperty prop) {
    // Text is scaled back up and truncated to int, so "2.5" stores 2500000. A product beyond the
    // int range is clamped by the cast, so "3000" stores 2147483647. Non-numeric text here throws
    // before any setter runs, but a failure in a later field leaves the earlier values written.
    prop.setSysMaxBitrateOnMonitor((int) (Double.parseDouble(txtMaxBitrate.getText()) * 1000000.0));
    prop.setSysIncludingLocalIo(chkLocalBitrate.isSelected());
    // Sample sizes also go through Double and truncate, so "10.7" stores 10, while the tolerance
    // keeps its fraction.
    prop.setSysNumOfMaSamples((int) Double.parseDouble(txtMASampleSize.getText()));
    prop.setSysNumOfSdSamples((int) Double.parseDouble(txtSDSampleSize.getText()));
    prop.setSysSdToleranceValue(Double.parseDouble(txtSDTolerance.getText()));
  }


  @Override
  protected Component setupMainPanel() {
    setupField();

    JPanel pnlGrid = new JPanel(new GridBagLayout());
    GridBagConstraints gbcL = new GridBagConstraints();
    GridBagConstraints gbcR = new GridBagConstraints();
    gbcR.fill = GridBagConstraints.BOTH;
    gbcL.fill = GridBagConstraints.BOTH;
    gbcR.gridy = GridBagConstraints.RELATIVE;
    gbcL.gridy = GridBagConstraints.RELATIVE;
    gbcL.gridx = 0; gbcL.gridwidth = 1;
    gbcR.gridx = 1; gbcR.weightx = 1.0;
    gbcL.insets = gbcR.insets = GuiConstants.INSETS_TB01_LR08;

    pnlGrid.add(new JLabel(STR_RES_MA_SAMPLE_SIZE), gbcL);
    pnlGrid.add(txtMASampleSize, gbcR);

    pnlGrid.add(new JLabel(STR_RES_SD_SAMPLE_SIZE), gbcL);
    pnlGrid.add(txtSDSampleSize, gbcR);

    // The tolerance row closes the sample-size group with a larger bottom inset before the bitrate
    // row; the normal insets are restored right after it.
    gbcL.insets = gbcR.insets = GuiConstants.INSETS_T01_B16_LR08;
    pnlGrid.add(new JLabel(STR_RES_SD_TOLERANCE), gbcL);
    pnlGrid.add(txtSDTolerance, gbcR);
    gbcL.insets = gbcR.insets = GuiConstants.INSETS_TB01_LR08;

    pnlGrid.add(new JLabel(STR_RES_BITRATE), gbcL);
    pnlGrid.add(txtMaxBitrate, gbcR);

    // The local I/O checkbox spans both columns as the last row.
    gbcL.gridwidth = 2;
    pnlGrid.add(chkLocalBitrate, gbcL);

    JPanel panel = new JPanel(new BorderLayout());
    panel.add(pnlGrid, BorderLayout.NORTH);
    return panel;
  }

  private void setupField() {
    txtMaxBitrate = new JTextField();
    chkLocalBitrate = new JCheckBox(STR_RES_LOCAL_BITRATE);
    txtMASampleSize = new JTextField();
    txtSDSampleSize = new JTextField();
    txtSDTolerance = new JTextField();
  }
}
