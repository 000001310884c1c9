/*
 * Builds a horizontal toolbar of six icon buttons, grouped for rows, columns and merge/split, and
 * forwards each press to the matching VideoMixer call. Every button carries its own command string
 * and this box listens to all of them, so actionPerformed dispatches on the string alone.
 */
package com.bralevio.gui.control;

import com.bralevio.gui.misc.GuiConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;

public class TileControl extends Box implements ActionListener
{
	/**
	 * Action commands only need to match between setupGui and actionPerformed, one distinct value
	 * per button.
	 */
	private static final String CMD_INSERT_ROW = "CMD_INSERT_ROW";
	private static final String CMD_REMOVE_ROW = "CMD_REMOVE_ROW";
	private static final String CMD_INSERT_COL = "CMD_INSERT_COLUMN";
	private static final String CMD_REMOVE_COL = "CMD_REMOVE_COLUMN";
	
	private static final String CMD_MERGE_TILE = "CMD_MERGE_TILE";
	private static final String CMD_SPLIT_TILE = "CMD_SPLIT_TILE";
	
	/**
	 * Gap in pixels between the button groups.
	 */
	private static final int HOR_STRUT = 15;
	
	private VideoMixer vidMix = null;
	
	
	/**
	 * Commands not listed below are ignored.
	 */
	@Override
	public void actionPerformed( ActionEvent ev )
	{
		// ユーザーによるボタン押下のコントローラの振り分け
		
		String cmd = ev.getActionCommand();
		
		if ( cmd.equals( CMD_INSERT_ROW ) )
		{
			vidMix.insertRow();
		}
		else if ( cmd.equals( CMD_REMOVE_ROW ) )
		{
			vidMix.removeRow();
		}
		else if ( cmd.equals( CMD_INSERT_COL ) )
		{
			vidMix.insertColumn();
		}
		else if ( cmd.equals( CMD_REMOVE_COL ) )
		{
			vidMix.removeColumn();
		}
		else if ( cmd.equals( CMD_MERGE_TILE ) )
		{
			vidMix.mergeVideoTile();
		}
		else if ( cmd.equals( CMD_SPLIT_TILE ) )
		{
			vidMix.splitVideoTile();
		}
	}
	
	
	/**
	 * Lays the buttons out left to right along the X axis.
	 */
	TileControl( VideoMixer vidMix )
	{
		super( BoxLayout.X_AXIS );
		
		this.vidMix = vidMix;
		
		setupGui();
	}
	
	
	private void setupGui()
	{
		JButton btnInsRow = newButton( GuiConstants.ICON_INSERT_ROW, CMD_INSERT_ROW );
		JButton btnRemRow = newButton( GuiConstants.ICON_REMOVE_ROW, CMD_REMOVE_ROW );
		
		JButton btnInsCol = newButton( GuiConstants.ICON_INSERT_COL, CMD_INSERT_COL );
		JButton btnRemCol = newButton( GuiConstants.ICON_REMOVE_COL, CMD_REMOVE_COL );
		
		JButton btnMerge = newButton( GuiConstants.ICON_MERGE_TILE, CMD_MERGE_TILE );
		JButton btnSplit = newButton( GuiConstants.ICON_SPLIT_TILE, CMD_SPLIT_TILE );
		
		add( btnInsRow );
		add( btnRemRow );
		
		add( Box.createHorizontalStrut( HOR_STRUT ) );
		
		add( btnInsCol );
		add( btnRemCol );
		
		add( Box.createHorizontalStrut( HOR_STRUT ) );
		
		add( btnMerge );
		add( btnSplit );
		// Trailing glue takes up spare width, keeping the buttons packed at the left.
		add( Box.createHorizontalGlue() );
		
		setBorder( GuiConstants.BDR_EMPTY_8 );		
	}
	
	
	/**
	 * This object listens to every button, so the command string is the only thing that tells
	 * presses apart.
	 */
	private JButton newButton( Icon icon, String cmd )
	{
		JButton btn = new JButton( icon );
		btn.addActionListener( this );
		btn.setActionCommand( cmd );
		
		return btn;
	}

}
