/*
 * Builds the tile part of a video-mixer popup menu and turns each menu choice into one call on a
 * VideoMixer. setup must run first: it stores the mixer, reads its current interpolation code and
 * creates every item, and until then the item fields that addComponentsToPopupMenu adds are still
 * null. Every item created here registers this object as its ActionListener, and actionPerformed
 * dispatches on the action command string set on that item. Interpolation is picked through three
 * radio items that share one ButtonGroup inside a submenu, while the row, column and tile items
 * are plain items with icons.
 */
package com.bralevio.gui.visual;

import com.bralevio.gui.control.VideoMixer;
import com.bralevio.gui.misc.GuiConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * Popup Menu Control class for Video Tile Module.
 */
public class PopupTileControl
				implements ActionListener
{

  /* Constants */
  
  // Men/Itm Strings
  private static final String STR_IP_METHOD = Messages.getString( "PopupTileControl.0" );  //$NON-NLS-1$
  /**
   * Labels come from the Messages bundle, while dispatch uses the fixed CMD_ strings below, so a
   * label can change without affecting which mixer call an item makes.
   */
  private static final String STR_BILINEAR  = Messages.getString( "PopupTileControl.1" );  //$NON-NLS-1$
  private static final String STR_BICUBIC   = Messages.getString( "PopupTileControl.2" );  //$NON-NLS-1$
  private static final String STR_NEAREST   = Messages.getString( "PopupTileControl.3" );  //$NON-NLS-1$
  
  private static final String ITEM_INSERT_ROW   = Messages.getString( "PopupTileControl.4" );  //$NON-NLS-1$
  private static final String ITEM_REMOVE_ROW   = Messages.getString( "PopupTileControl.5" );  //$NON-NLS-1$
  private static final String ITEM_INSERT_COL   = Messages.getString( "PopupTileControl.6" );  //$NON-NLS-1$
  private static final String ITEM_REMOVE_COL   = Messages.getString( "PopupTileControl.7" );  //$NON-NLS-1$
  private static final String ITEM_MERGE_TILE   = Messages.getString( "PopupTileControl.8" );  //$NON-NLS-1$
  private static final String ITEM_SPLIT_TILE   = Messages.getString( "PopupTileControl.9" );  //$NON-NLS-1$
  
  // Action Commands
  private static final String CMD_BILINEAR    = "CMD_BILINEAR";  //$NON-NLS-1$
  private static final String CMD_BICUBIC     = "CMD_BICUBIC";   //$NON-NLS-1$
  private static final String CMD_NEAREST     = "CMD_NEAREST_NEIGHBOR";   //$NON-NLS-1$
  private static final String CMD_INSERT_ROW  = "CMD_INSERT_ROW";  //$NON-NLS-1$
  private static final String CMD_REMOVE_ROW  = "CMD_REMOVE_ROW";  //$NON-NLS-1$
  private static final String CMD_INSERT_COL  = "CMD_INSERT_COLUMN";  //$NON-NLS-1$
  private static final String CMD_REMOVE_COL  = "CMD_REMOVE_COLUMN";  //$NON-NLS-1$
  private static final String CMD_MERGE_TILE  = "CMD_MERGE_TILE";  //$NON-NLS-1$
  private static final String CMD_SPLIT_TILE  = "CMD_SPLIT_TILE";  //$NON-NLS-1$
  
  
  /* Variables */
  // Software Mixer
  private VideoMixer  vidMix    = null;
  
  // GUI
  private JMenu       menuInter = null;
  /**
   * Kept as fields because setupGui creates them and addComponentsToPopupMenu adds them to the
   * popup later; menuInter is handled the same way.
   */
  private JMenuItem   itemInsRow = null;
  private JMenuItem   itemRemRow = null;
  private JMenuItem   itemInsCol = null;
  private JMenuItem   itemRemCol = null;
  private JMenuItem   itemMerge  = null;
  private JMenuItem   itemSplit   = null;
  
  
 
//--------------------------------
// Event Handler
//--------------------------------
  public void actionPerformed( ActionEvent ev )
  {
    // Each branch compares against the command given to an item in setupGui, and a command
    // matching none falls through and does nothing. The interpolation codes sent to the mixer are
    // 0 for nearest neighbour, 1 for bilinear and 2 for bicubic, the same mapping setupGui uses to
    // preselect a radio item.
    String cmd = ev.getActionCommand();

    if( cmd.equals( CMD_BILINEAR ) )
    {
      vidMix.setInterpolationMethod( 1 );
    }
    else if( cmd.equals( CMD_BICUBIC ) )
    {
      vidMix.setInterpolationMethod( 2 );
    }
    else if( cmd.equals( CMD_NEAREST ) )
    {
      vidMix.setInterpolationMethod( 0 );
    }
    else if( cmd.equals( CMD_INSERT_ROW) )
    {
      vidMix.insertRow();
    }
    else if( cmd.equals( CMD_REMOVE_ROW ) )
    {
      vidMix.removeRow();
    }
    else if( cmd.equals( CMD_INSERT_COL ) )
    {
      vidMix.insertColumn();
    }
    else if( cmd.equals( CMD_REMOVE_COL ) )
    {
      vidMix.removeColumn();
    }
    else if( cmd.equals( CMD_MERGE_TILE ) )
    {
      vidMix.mergeVideoTile();
    }
    else if( cmd.equals( CMD_SPLIT_TILE ) )
    {
      vidMix.splitVideoTile();
    }
    
  }
 
    
//--------------------------------
// Constructor
//--------------------------------
  PopupTileControl()
  {}

  /**
   * The mixer stored here is the target of every later menu action, and its current interpolation
   * code decides which radio item starts selected.
   */
  void setup( VideoMixer vidMix )
  {
    this.vidMix = vidMix;
    
    int ipMethod = this.vidMix.getInterpolationMethod();
    
    setupGui( ipMethod );
  }
  
  
  /**
   * The same item instances are added on every call: the tile items first, then the interpolation
   * submenu last. A Swing component has one parent, so adding them to another popup takes them out
   * of the previous one.
   */
  void addComponentsToPopupMenu( JPopupMenu popup )
  {
    popup.add( itemInsRow );
    popup.add( itemRemRow );
    popup.add( itemInsCol );
    popup.add( itemRemCol );
    popup.add( itemMerge );
    popup.add( itemSplit );
    popup.add( menuInter );
  }
  
  
//--------------------------------
// GUI Setup Process
//--------------------------------
  private void setupGui( int ipMethod )
  {
    // Interpolation Method
    menuInter = new JMenu( STR_IP_METHOD );
    // The group makes the three radio items mutually exclusive, so picking one clears the previous
    // choice.
    ButtonGroup group = new ButtonGroup();
    
    JRadioButtonMenuItem rbBilinear = newJRadioButtonMenuItem
            ( menuInter, group, STR_BILINEAR, CMD_BILINEAR );
    JRadioButtonMenuItem rbBicube = newJRadioButtonMenuItem
            ( menuInter, group, STR_BICUBIC, CMD_BICUBIC );
    JRadioButtonMenuItem rbNearest = newJRadioButtonMenuItem
            ( menuInter, group, STR_NEAREST, CMD_NEAREST );

    // Any code outside 0 to 2, for example 5, reaches default and shows bilinear as selected.
    // setSelected fires no ActionEvent, so this only sets the display and leaves the mixer's
    // setting unchanged.
    switch( ipMethod )
    {
    case 0:
      rbNearest.setSelected( true );
      break;
    case 1:
      rbBilinear.setSelected( true );
      break;
    case 2:
      rbBicube.setSelected( true );
      break;
    default:
      rbBilinear.setSelected( true );
      break;
    }
    
    // Insert/Remove Column/Row
    itemInsRow = newJMenuItem( ITEM_INSERT_ROW, GuiConstants.ICON_INSERT_ROW, CMD_INSERT_ROW );
    itemRemRow = newJMenuItem( ITEM_REMOVE_ROW, GuiConstants.ICON_REMOVE_ROW, CMD_REMOVE_ROW );
    itemInsCol = newJMenuItem( ITEM_INSERT_COL, GuiConstants.ICON_INSERT_COL, CMD_INSERT_COL );
    itemRemCol = newJMenuItem( ITEM_REMOVE_COL, GuiConstants.ICON_REMOVE_COL, CMD_REMOVE_COL );
    
    // Merge/Split Video Tile
    itemMerge =
      newJMenuItem( ITEM_MERGE_TILE, GuiConstants.ICON_MERGE_TILE, CMD_MERGE_TILE );
    itemSplit =
      newJMenuItem( ITEM_SPLIT_TILE, GuiConstants.ICON_SPLIT_TILE, CMD_SPLIT_TILE );

  }
  
  
  /**
   * Each radio item goes into the submenu so it is displayed and into the group so selection stays
   * exclusive, and it reports to this listener with its own command.
   */
  private JRadioButtonMenuItem newJRadioButtonMenuItem
                          ( JMenu menu, ButtonGroup bg, String text, String cmd )
  {
    JRadioButtonMenuItem rbItem = new JRadioButtonMenuItem( text );
    rbItem.setActionCommand( cmd );
    rbItem.addActionListener( this );
    
    menu.add( rbItem );
    bg.add( rbItem );
    
    return rbItem;
  }


  /**
   * Unlike the radio items, these are not added to any menu here; addComponentsToPopupMenu places
   * them.
   */
  private JMenuItem newJMenuItem( String text, Icon icon, String command )
  {
    JMenuItem item = new JMenuItem( text, icon );
    item.setActionCommand( command );
    item.addActionListener( this );

    return item;
  }

}
