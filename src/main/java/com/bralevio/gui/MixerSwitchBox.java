/*
 * A vertical Swing box that lets the user choose the system mixer or the stream viewer as the
 * preferred playout module, and shows the mixer's video format. Button clicks reach
 * actionPerformed, which routes each action command to a handler. The On and Off handlers store
 * the choice in the field and in PreferredPlayoutModule, recolor the buttons, dim or light the
 * format row, and move the chosen button next to the title. Construction ends with a simulated
 * click on On, so the mixer starts selected. The format label stays empty until reset runs, either
 * directly or through a system property update.
 */
package com.bralevio.gui;

import com.bralevio.api.event.PropertyUpdateListener;
import com.bralevio.api.stream.PreferredPlayoutModule;
import com.bralevio.api.stream.PreferredPlayoutModule.PlayoutModule;
import com.bralevio.api.stream.VideoFormat;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.gui.console.Console;
import com.bralevio.gui.dialog.property.SysVideoMixer;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.PixelResolution;
import com.bralevio.gui.misc.TextButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class MixerSwitchBox extends Box implements ActionListener, PropertyUpdateListener {

  private static final String STR_MIXER         = Messages.getString("MixerSwitchBox.0"); //$NON-NLS-1$
  private static final String STR_MIXER_OFF     = Messages.getString("MixerSwitchBox.1"); //$NON-NLS-1$
  private static final String STR_MIXER_ON      = Messages.getString("MixerSwitchBox.2"); //$NON-NLS-1$
  private static final String STR_UPDATE        = Messages.getString("MixerSwitchBox.3"); //$NON-NLS-1$

  /**
   * Used when the mixer size matches a standard resolution: name, size and aspect ratio, with
   * trailing spaces to keep a gap before the Update button. For example, a 1280x720 entry with
   * aspect 16:9 gives "<name>  1280x720 pixel (16:9)  ".
   */
  private static final String STR_PIX_RES_LONG  = "%s  %dx%d pixel (%d:%d)  "; //$NON-NLS-1$
  private static final String STR_PIX_RES_SHORT = "%dx%d pixel  ";  //$NON-NLS-1$


  /**
   * These action commands tie each button to its branch in actionPerformed.
   */
  private static final String CMD_MIXER_OFF     = "CMD_MIXER_OFF";  //$NON-NLS-1$
  private static final String CMD_MIXER_ON      = "CMD_MIXER_ON";   //$NON-NLS-1$
  private static final String CMD_UPDATE        = "CMD_UPDATE";     //$NON-NLS-1$

  private static final Dimension  DIM_ON_OFF_BUTTON   = new Dimension(48, 22);

  /**
   * Set by the On and Off handlers only, so it already holds SYSTEM_MIXER once the constructor
   * returns.
   */
  private PlayoutModule playoutModule  = null;

  private TextButton    btnOff          = null;
  private TextButton    btnOn           = null;
  private Box           switchBox       = null;

  private JLabel        labMixFmt       = null;
  private TextButton    btnUpdate       = null;



  /**
   * Commands that match none of the three constants are ignored.
   */
  public void actionPerformed(ActionEvent ev) {

    String  cmd = ev.getActionCommand();

    if (cmd.equals(CMD_MIXER_OFF)) {
      actHn_MixerOff();
    } else if (cmd.equals(CMD_MIXER_ON)) {
      actHn_MixerOn();
    } else if (cmd.equals(CMD_UPDATE)) {
      actHn_Update();
    }

  }

  /**
   * Every property update re-reads the mixer format, whichever property changed; the passed
   * property is not used, because reset fetches the current one itself.
   */
  @Override
public void propertyUpdate(SystemProperty sp) {
    reset();
  }




  /**
   * The listener is registered after setupGui, so a property update can never reach reset before
   * labMixFmt exists.
   */
  MixerSwitchBox() {

    super(BoxLayout.Y_AXIS);

    setupGui();

    SystemProperty  sp = SystemProperty.getCurrentProperty();
    sp.addPropertyUpdateListener(this);

  }


  PlayoutModule getPlayoutModule() {
    return playoutModule;
  }

  /**
   * STREAM_VIEWER selects Off; any other value, null included, selects On. The argument is not
   * stored directly: the handler sets the field and publishes the choice.
   */
  void setPlayoutModule(PlayoutModule playoutModule) {

    if (playoutModule == PlayoutModule.STREAM_VIEWER) {
      actHn_MixerOff();
    } else {
      actHn_MixerOn();
    }
  }



  /**
   * Reads the current SystemProperty on every call instead of caching it, so the label always
   * follows the latest mixer format.
   */
  void reset() {

    SystemProperty  sp = SystemProperty.getCurrentProperty();

    VideoFormat vidFmt = sp.getSysVideoMixerFormat();
    String      text   = getVideoFormatString(vidFmt);
    labMixFmt.setText(text);
  }





  private void setupGui() {

    JLabel  labPlayout = new JLabel(STR_MIXER);
    labPlayout.setForeground(Color.white);
    labPlayout.setFont(GuiConstants.FONT_ITEM_18PT);

    btnOff = TextButton.newButton(STR_MIXER_OFF, CMD_MIXER_OFF, VisualPanelPane.ON_MOUSE_COLOR, this);
    btnOff.setPreferredSize(DIM_ON_OFF_BUTTON);
    btnOn  = TextButton.newButton(STR_MIXER_ON,  CMD_MIXER_ON,  VisualPanelPane.ON_MOUSE_COLOR, this);
    btnOn.setPreferredSize(DIM_ON_OFF_BUTTON);


    switchBox = Box.createHorizontalBox();
    switchBox.add(labPlayout);
    switchBox.add(btnOff);
    switchBox.add(btnOn);
    // The glue takes up the spare width, so the label and buttons stay packed at the left.
    switchBox.add(Box.createHorizontalGlue());
    
    labMixFmt = new JLabel();
    labMixFmt.setForeground(Color.white);
    labMixFmt.setFont(GuiConstants.FONT_ITEM_18PT);

    btnUpdate = TextButton.newButton(STR_UPDATE, CMD_UPDATE, VisualPanelPane.ON_MOUSE_COLOR, this);
    // Only the Update button gets its off-mouse color here; On and Off get theirs in the mixer
    // handlers.
    btnUpdate.setOffMouseColor(VisualPanelPane.OFF_MOUSE_COLOR);

    Box  mixFmtBox = Box.createHorizontalBox();
    mixFmtBox.add(labMixFmt);
    mixFmtBox.add(btnUpdate);
    mixFmtBox.add(Box.createHorizontalGlue());

    add(switchBox);
    add(mixFmtBox);
    
    // doClick runs the On handler synchronously through actionPerformed. It must come after every
    // component is built, because the handler uses labMixFmt, btnUpdate and switchBox.
    btnOn.doClick();

  }



  /**
   * Searches the standard resolutions in order, and the first exact width and height match wins.
   * With no match it falls back to size only, so 1000x500 gives "1000x500 pixel  " with no name or
   * aspect.
   */
  private String getVideoFormatString(VideoFormat vidFmt) {

    String  text = null;
    int     vidW = vidFmt.getWidth();
    int     vidH = vidFmt.getHeight();

    PixelResolution[]  pixResArray = PixelResolution.getStandardResolutionArray();

    for (PixelResolution  pixRes : pixResArray) {

      int pixW = pixRes.getWidth();
      int pixH = pixRes.getHeight();

      if ((vidW == pixW) && (vidH == pixH)) {

        text = String.format(STR_PIX_RES_LONG, pixRes.getName(),
            pixRes.getWidth(), pixRes.getHeight(),
            pixRes.getAspectX(), pixRes.getAspectY());
        break;
      }
    }

    if (text == null) {

      text = String.format(STR_PIX_RES_SHORT,  vidW, vidH);
    }

    return text;
  }





  /**
   * White marks the selected button and OFF_MOUSE_COLOR the other one. While the mixer is off, the
   * format row is greyed and Update is disabled.
   */
  private void actHn_MixerOff() {

    playoutModule = PlayoutModule.STREAM_VIEWER;
    PreferredPlayoutModule.setPlayoutModule(playoutModule);

    btnOn.setOffMouseColor(VisualPanelPane.OFF_MOUSE_COLOR);
    btnOff.setOffMouseColor(Color.white);

    labMixFmt.setForeground(VisualPanelPane.OFF_MOUSE_COLOR);
    btnUpdate.setEnabled(false);

    // put the selected button right after the label
    switchBox.add(btnOff, 1);
    // Adding a child that is already in the box moves it rather than duplicating it. Index 0 is
    // the title label. The revalidate and repaint calls are needed for the new order to show.
    switchBox.add(btnOn,  2);
    switchBox.revalidate();
    switchBox.repaint();



  }

  private void actHn_MixerOn() {

    playoutModule = PlayoutModule.SYSTEM_MIXER;
    PreferredPlayoutModule.setPlayoutModule(playoutModule);

    btnOff.setOffMouseColor(VisualPanelPane.OFF_MOUSE_COLOR);
    btnOn.setOffMouseColor(Color.white);

    labMixFmt.setForeground(Color.white);
    btnUpdate.setEnabled(true);


    // put the selected button right after the label
    switchBox.add(btnOn,  1);
    switchBox.add(btnOff, 2);
    switchBox.revalidate();
    switchBox.repaint();

  }


  /**
   * The label is not refreshed here; it changes only through propertyUpdate or reset.
   */
  private void actHn_Update() {

    MfsGui    mfsGui  = MfsGui.getInstance();
    Console   console = Console.getInstance();

    console.showSystemPropertyDialog(mfsGui, SysVideoMixer.NODE_NAME);

  }





}
