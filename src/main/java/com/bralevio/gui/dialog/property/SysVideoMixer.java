/*
 * Edits the video mixer, audio mixer, mixer behavior and mixer output settings of a SystemProperty
 * by delegating to helper components: a video format box, a resolution box for the size limit, an
 * audio format panel, a behavior panel and an exporter panel, plus two checkboxes.
 * setSystemProperty and updateSystemProperty move the same fifteen values in opposite directions,
 * each through the matching helper getter or setter. setupMainPanel creates the components, then
 * lays them out, and must run before either copy method.
 */
package com.bralevio.gui.dialog.property;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.gui.misc.AudioMixerFormatPanel;
import com.bralevio.gui.misc.ExporterPanel;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.VideoMixerFormatBox;
import com.bralevio.gui.misc.VideoResolutionBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * This class is for the panel which is dedicated to the 'Video Mixer' tab in the 'System Property' window.
 *
 */
public class SysVideoMixer extends PropertyPanel {

  /**
   * Also returned by toString as the panel's name.
   */
  public static final String NODE_NAME = Messages.getString("PnlSysStandardMixer.0"); //$NON-NLS-1$
  public static final String STR_LIMIT_SIZE = Messages.getString("SysVideoMixer.0");
  public static final String STR_EXTERNAL_OUTPUT = Messages.getString("SysVideoMixer.1");

  /** Video format box */
  private VideoMixerFormatBox vidFmtBox = null;

  /** result of Limit size on */
  private JCheckBox chkLimitOn = null;

  /** Video Resolution box */
  private VideoResolutionBox vidResBox = null;

  /**  Audio Mixer format panel*/
  private AudioMixerFormatPanel audFmtPnl = null;

  /** Mixer behavior panel */
  private SysMixerBehaviorPanel mixBehPnl = null;

  /** result of External Output Used */
  private JCheckBox chkExport = null;

  /** Exporter panel */
  private ExporterPanel pnlExport = null;


  @Override
  public String toString() {
    return NODE_NAME;
  }

  @Override
  public void setSystemProperty(SystemProperty prop) {
    vidFmtBox.setVideoFormat(prop.getSysVideoMixerFormat());
    chkLimitOn.setSelected(prop.isSysVidMixLimitApplied());
    // The limit width and height are shown in the resolution box whether or not the limit checkbox
    // is selected; the checkbox state is kept on its own.
    vidResBox.setVideoWidth(prop.getSysVidMixLimitWidth());
    vidResBox.setVideoHeight(prop.getSysVidMixLimitHeight());
    audFmtPnl.setAudioFormat(prop.getSysAudioMixerFormat());
    mixBehPnl.setSysVidMixMovingSpeed(prop.getSysVidMixMovingSpeed());
    mixBehPnl.setSysVidMixMaxEOSTime(prop.getSysVidMixMaxEosTime());
    mixBehPnl.setSysVidMixEOSCountdown(prop.isSysVidMixEosCountdown());
    mixBehPnl.setSysMixAutoDelete(prop.isSysMixAutoDelete());
    chkExport.setSelected(prop.isSysMixOutUsed());
    // All output settings go to the exporter panel, while the output-used flag stays with the
    // separate checkbox.
    pnlExport.setExportLocalAddress(prop.getSysMixOutMapalAddress());
    pnlExport.setExportVideoPortNumber(prop.getSysMixOutVideoPortNumber());
    pnlExport.setExportAudioPortNumber(prop.getSysMixOutAudioPortNumber());
    pnlExport.setExportWithFormatInfo(prop.isSysMixOutWithFormatInfo());
    pnlExport.setExportWithSampleLength(prop.isSysMixOutWithSampleLength());
  }

  @Override
  public void updateSystemProperty(SystemProperty prop) {
    prop.setSysVideoMixerFormat(vidFmtBox.getVideoFormat());
    // Width and height are written even when the limit is off, so a deselected limit keeps its
    // last size in the property.
    prop.setSysVidMixLimitApplied(chkLimitOn.isSelected());
    prop.setSysVidMixLimitWidth(vidResBox.getVideoWidth());
    prop.setSysVidMixLimitHeight(vidResBox.getVideoHeight());
    prop.setSysAudioMixerFormat(audFmtPnl.getAudioFormat());
    prop.setSysVidMixMovingSpeed(mixBehPnl.getSysVidMixMovingSpeed());
    prop.setSysVidMixMaxEosTime(mixBehPnl.getSysVidMixMaxEOSTime());
    prop.setSysVidMixEosCountdown(mixBehPnl.isSysVidMixEOSCountdown());
    prop.setSysMixAutoDelete(mixBehPnl.isSysMixAutoDelete());
    prop.setSysMixOutUsed(chkExport.isSelected());
    prop.setSysMixOutMapalAddress(pnlExport.getExportLocalAddress());
    prop.setSysMixOutVideoPortNumber(pnlExport.getExportVideoPortNumber());
    prop.setSysMixOutAudioPortNumber(pnlExport.getExportAudioPortNumber());
    prop.setSysMixOutWithFormatInfo(pnlExport.isExportWithFormatInfo());
    prop.setSysMixOutWithSampleLength(pnlExport.isExportWithSampleLength());
  }


  @Override
  protected Component setupMainPanel() {
    // Components must exist before layoutComponents adds them to the grid, so this order is
    // required.
    createComponents();
    Component baseComp = layoutComponents();
    return baseComp;
  }


  private void createComponents() {
    vidFmtBox = new VideoMixerFormatBox();
    chkLimitOn = new JCheckBox(STR_LIMIT_SIZE);
    vidResBox = new VideoResolutionBox();
    audFmtPnl = new AudioMixerFormatPanel();
    mixBehPnl = new SysMixerBehaviorPanel();
    chkExport = new JCheckBox(STR_EXTERNAL_OUTPUT);
    pnlExport = new ExporterPanel();
  }


  private Component layoutComponents() {
    JPanel pnlGrid = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.BOTH;
    // This is a single column: with gridx 0 and gridy RELATIVE each add starts a new row, and
    // weightx 1.0 lets every row take the full width.
    gbc.gridy = GridBagConstraints.RELATIVE; gbc.gridx = 0; gbc.weightx = 1.0;

    gbc.insets = GuiConstants.INSETS_TB01_LR08;
    pnlGrid.add(vidFmtBox, gbc);
    // Separator rows and the limit checkbox use the INSETS_T16_BLR01 spacing, while section
    // contents use the LR08 insets, so the sections stand apart from their contents.
    gbc.insets = GuiConstants.INSETS_T16_BLR01;
    pnlGrid.add(chkLimitOn, gbc);
    gbc.insets = GuiConstants.INSETS_TB01_LR08;
    pnlGrid.add(vidResBox, gbc);
    gbc.insets = GuiConstants.INSETS_T16_BLR01;
    pnlGrid.add(new JSeparator(), gbc);
    gbc.insets = GuiConstants.INSETS_T08_B01_LR08;
    pnlGrid.add(audFmtPnl, gbc);
    gbc.insets = GuiConstants.INSETS_T16_BLR01;
    pnlGrid.add(new JSeparator(), gbc);
    gbc.insets = GuiConstants.INSETS_T08_B01_LR08;
    pnlGrid.add(mixBehPnl, gbc);
    gbc.insets = GuiConstants.INSETS_T16_BLR01;
    pnlGrid.add(new JSeparator(), gbc);
    gbc.insets = GuiConstants.INSETS_T08_B01_LR08;
    // The output checkbox and the exporter panel share the same insets and form one section under
    // the last separator.
    pnlGrid.add(chkExport, gbc);
    pnlGrid.add(pnlExport, gbc);

    JPanel panel = new JPanel(new BorderLayout());
    panel.add(pnlGrid, BorderLayout.NORTH);
    return panel;
  }
}
