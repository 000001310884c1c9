/*
 * Supplies an alpha submenu for a video-mixer popup, holding a slider from 0 to 100 whose value
 * divided by 100 becomes the mixer's video box alpha. setup stores the mixer and builds the
 * slider. addComponentsToPopupMenu then loads the slider from the mixer before adding the submenu,
 * and stateChanged sends later slider moves back to the mixer.
 */
package com.bralevio.gui.visual;

import com.bralevio.gui.control.VideoMixer;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PopupVideoBoxControl implements ChangeListener
{
  /* Constants */
  // Labels and Strings
  private static final String STR_ALPHA = Messages.getString( "PopupVideoBoxControl.0" );  //$NON-NLS-1$
  
  // Sizes
  private static final Dimension DIM_ALPHA_SLIDER = new Dimension( 120, 24 );
  
  // Values
  private static final double ALPHA_VALUE_MIN = 0.0;
  private static final double ALPHA_VALUE_MAX = 1.0;
  @SuppressWarnings("unused")
  private static final double ALPHA_VALUE_DEF = 1.0;
  
  // Others
  private static final int   ALPHA_LEFT_MARGIN = 4;
  
  /* Variables */
  private VideoMixer vidMix  = null;
  
  private JMenu      menuAlpha   = null;
  private JSlider    sldAlpha   = null;
 
//--------------------------------
// Event Handler
//--------------------------------
  public void stateChanged( ChangeEvent ev )
  {
    Object objSrc = ev.getSource();
    
    // Only the alpha slider is handled; a change event from any other source is ignored.
    if( objSrc == sldAlpha )
    {
      evHn_SetVideoBoxAlphaValue();
    }
    
  }


//--------------------------------
// Constructor
//--------------------------------
  PopupVideoBoxControl()
  {}
  
  
  void setup( VideoMixer vidMix )
  {
    this.vidMix = vidMix;
    setupGui();
  }

  
  void addComponentsToPopupMenu( JPopupMenu popup )
  {
    double  value = vidMix.getVideoBoxAlphaValue();
    // Alpha 0.0 to 1.0 maps to 0 to 100, rounded. If the value changes, the slider fires
    // stateChanged, which writes the rounded value back to the mixer: for example 0.457 shows as
    // 46 and becomes 0.46.
    sldAlpha.setValue( (int) Math.round(value * 100.0) );
    popup.add( menuAlpha );
  }
  
  
//--------------------------------
// GUI Setup Process
//--------------------------------
  private void setupGui()
  {
    // Alpha Slider
    sldAlpha = new JSlider(
                (int) (ALPHA_VALUE_MIN * 100),
                (int) (ALPHA_VALUE_MAX * 100),
                (int) (ALPHA_VALUE_MAX * 100) );
    // Range 0 to 100 with initial value 100, which means alpha 1.0 until addComponentsToPopupMenu
    // loads the mixer's value. Not focusable, so clicking it does not move keyboard focus onto it.
    sldAlpha.setFocusable( false );
    sldAlpha.setPreferredSize( DIM_ALPHA_SLIDER );
    sldAlpha.setMaximumSize( DIM_ALPHA_SLIDER );
    sldAlpha.addChangeListener( this );

    // The strut puts a 4-pixel gap to the left of the slider inside the submenu.
    Box box = Box.createHorizontalBox();
    box.add( Box.createHorizontalStrut( ALPHA_LEFT_MARGIN ) );
    box.add( sldAlpha );

    menuAlpha = new JMenu( STR_ALPHA );
    menuAlpha.add( box );

  }


//--------------------------------
// Event Handler Process
//--------------------------------
  private void evHn_SetVideoBoxAlphaValue()
  {
    // Division by 100.0 gives steps of 0.01, so a slider at 73 sets alpha 0.73. Change events
    // arrive for each intermediate value while dragging, so the mixer is updated during the drag
    // as well as at its end.
    double  value = sldAlpha.getValue() / 100.0;
    vidMix.setVideoBoxAlphaValue( value );
  }
  
}
