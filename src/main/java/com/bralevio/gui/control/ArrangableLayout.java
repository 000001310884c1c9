/*
 * Shows one video-mixer layout as a fixed-size vertical box: a control row with a radio button, a
 * name field and a close button, above a TilePane that holds the tile arrangement. Clicks on the
 * name field or the tile pane click the radio button, which asks the VideoMixer to make this
 * layout current, and the close button asks it to delete the layout. updateVidInMapArray keeps a
 * popup menu of inputs and the tile pane in step with the mixer's input array, and a chosen menu
 * item is attached to the selected tile. Construction ends by selecting the layout, and
 * getLayoutData gathers the name, tiles, ratios and box settings back into a LayoutData.
 */
package com.bralevio.gui.control;

import com.bralevio.gui.misc.CloseButton;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.protocol.MixerInputInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ArrangableLayout
		extends Box
		implements MouseListener, ActionListener {
	
	static final Dimension DIM_CONTAINER
			= new Dimension(190, 200);
	/**
	 * Used as preferred, minimum and maximum size in setupGui, so layout managers that honor these
	 * sizes keep the box at 184 by 185.
	 */
	static final Dimension DIM_ARR_LAYOUT
			= new Dimension(184, 185);
	static final Dimension DIM_CTL_TILE_PANE
			= new Dimension(180, 160);
	
	private static final String STR_LAYOUT_LABEL
			= Messages.getString("ArrangableLayout.0"); //$NON-NLS-1$
	private static final String STR_UNSELECTED
			= Messages.getString("ArrangableLayout.3"); //$NON-NLS-1$
	// #%d - %d ==> input index
	// %s   ==> video name
	private static final String STR_BUTTON_LABEL = "#%d %s";  //$NON-NLS-1$

	private static final String CMD_SELECT_VIDEO = "CMD_SELECT_VIDEO"; //$NON-NLS-1$
	private static final String CMD_LAYOUT_NAME = "CMD_LAYOUT_NAME";   //$NON-NLS-1$
	private static final String CMD_DELETE = "CMD_DELETE";				//$NON-NLS-1$
	
	private VideoMixer vidMix = null;
	private JTextField txtLayoutName = null;
	private TilePane tilePane = null;
	/**
	 * Box alpha, space ratio and location index are only stored here and carried in and out
	 * through LayoutData; their defaults are set in setupGui.
	 */
	private double boxAlpha = 0;
	private double boxSpaceRatio = 0;
	private int boxLocIndex = 0;
	/**
	 * Input array from the last updateVidInMapArray call. Menu item n maps to element n, and the
	 * next update compares against it to find an added or removed input.
	 */
	private MixerInputInfo[] curInfArray = null;
	private JPopupMenu popupMenu = null;
	/**
	 * Menu items for the popup, one per input in array order followed by the unselected item. The
	 * list is rebuilt on every input update.
	 */
	private List<JMenuItem> lsMiVidName = null;
	private JRadioButton rbLabel = null;
	private CloseButton btnClose = null;
	
	@Override
	public void mouseClicked(MouseEvent ev) {
		// Any click on the tile pane or the name field selects this layout first. A double click
		// on the name field also lets the user edit the name.
		rbLabel.doClick();
		Object obj = ev.getSource();
		if (obj == txtLayoutName) {
			if (ev.getClickCount() == 2) {
				txtLayoutName.setEditable(true);
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent ev) {
		// Nothing to do.
	}

	@Override
	public void mouseExited(MouseEvent ev) {
		// Leaving the name field ends editing, as pressing Enter does through actHn_LayoutName;
		// the text typed so far stays in the field.
		Object obj = ev.getSource();
		if (obj == txtLayoutName) {
			txtLayoutName.setEditable(false);
		}
	}

	@Override
	public void mousePressed(MouseEvent ev) {
		// Nothing to do.
	}

	@Override
	public void mouseReleased(MouseEvent ev) {
		// Nothing to do.
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		Object srcObj = ev.getSource();
		if (srcObj == rbLabel) {
			actHn_SetCurrentLayout();
		}
		else if (srcObj == txtLayoutName) {
			actHn_LayoutName();
		}
		else if (srcObj == btnClose) {
			actHn_DeleteLayout();
		}
		else {
			// The remaining sources are the popup's menu items, which all share CMD_SELECT_VIDEO;
			// actHn_SelectVideo tells them apart by identity.
			String command = ev.getActionCommand();
			if (command.equals(CMD_SELECT_VIDEO)) {
				actHn_SelectVideo(ev.getSource());
			}
		}
	}
	
	/**
	 * layDat may be null for a new layout, in which case setupGui uses the default name and box
	 * settings. Building the GUI ends with selectLayout, so the layout becomes the mixer's current
	 * one as soon as it exists.
	 */
	ArrangableLayout(
			VideoMixer  vidMix,
			Dimension   mixSize,
			LayoutData  layDat) {
		super(BoxLayout.Y_AXIS);
		this.vidMix = vidMix;
		setupGui(mixSize, layDat);
	}
	
	/**
	 * The menu is rebuilt before the tile pane is synced because updateVideoInputArray replaces
	 * curInfArray. Afterwards, menu item n and curInfArray[n] refer to the same input.
	 */
	void updateVidInMapArray(MixerInputInfo[] infArray) {
		updateMenuItemList(infArray);
		updateVideoInputArray(infArray);
	}
	
	void selectLayout() {
		// doClick fires the radio button's action listeners, so this runs actHn_SetCurrentLayout
		// rather than only changing the button state.
		rbLabel.doClick();
	}
	
	String getLayoutName() {
	    return txtLayoutName.getText();
	}
	
	JRadioButton getSelectButton() {
	    return rbLabel;
	}
	
	double getBoxAlphaValue() {
		return boxAlpha;
	}
	
	double getBoxSpaceRatio() {
		return boxSpaceRatio;
	}
	
	int getBoxLocation() {
		return boxLocIndex;
	}
	
	TilePane getTilePane() {
		return tilePane;
	}
	
	boolean isSelected() {
		// Returns false while rbLabel is still null. That is the case while setupGui builds the
		// TilePane, before the radio button is created.
		boolean isSelected = false;
		if (rbLabel != null) {
			isSelected = rbLabel.isSelected();
		}
		return isSelected;
	}
	
	void setLayoutName(String layoutName) {
		txtLayoutName.setText(layoutName);
	}
	
	void setBoxAlphaValue(double alpha) {
		boxAlpha = alpha;
	}
	
	void setBoxSpaceRatio(double ratio) {
		boxSpaceRatio = ratio;
	}
	
	void setBoxLocation(int index) {
		boxLocIndex = index;
	}
	
	void setDeleteButtonEnabled(boolean isEnabled) {
		btnClose.setEnabled(isEnabled);
		btnClose.setActive(isEnabled);
	}
	
	void popupVideoSelectionMenu(Component comp, int x, int y) {
		// The item list is replaced on every input update, so the popup is refilled from it each
		// time it is shown.
		popupMenu.removeAll();
		for (JMenuItem mi : lsMiVidName) {
			popupMenu.add(mi);
		}
		popupMenu.show(comp, x, y);
	}
	
	LayoutData getLayoutData() {
		// Builds a new LayoutData from the current name, the tile pane's arrays and the box
		// settings, which are the same fields setupGui reads from a passed LayoutData.
		LayoutData layDat = new LayoutData();
		layDat.setLayoutName(getLayoutName());
		layDat.setTileArray(tilePane.getTileArray());
		layDat.setRowRatioArray(tilePane.getRowRatioArrayCopy());
		layDat.setColRatioArray(tilePane.getColumnRatioArrayCopy());
		layDat.setBoxAlphaValue(getBoxAlphaValue());
		layDat.setBoxSpaceRatio(getBoxSpaceRatio());
		layDat.setBoxLocation(getBoxLocation());
		return layDat;
	}
	
	private void setupGui(Dimension mixSize, LayoutData layDat) {
		popupMenu = new JPopupMenu();
		lsMiVidName = new ArrayList<JMenuItem>();
		
		tilePane = new TilePane(vidMix, this, mixSize, layDat);
		tilePane.addMouseListener(this);
		
		String layoutName = null;
		// Saved data restores the name and box settings. Otherwise a new layout gets the default
		// label, full alpha 1.0, space ratio 0.3 and location 0.
		if (layDat != null) {
			layoutName = layDat.getLayoutName();
			boxAlpha = layDat.getBoxAlphaValue();
			boxSpaceRatio = layDat.getBoxSpaceRatio();
			boxLocIndex = layDat.getBoxLocation();
		}
		else {
			layoutName = STR_LAYOUT_LABEL;
			boxAlpha = 1.0;
			boxSpaceRatio = 0.3;
			boxLocIndex = 0;
		}
	
		rbLabel = new JRadioButton();
		rbLabel.addActionListener(this);
		
		txtLayoutName = new JTextField(layoutName);
		// The name starts read-only; a double click unlocks it, and Enter or leaving the field
		// locks it again.
		txtLayoutName.setEditable(false);
		txtLayoutName.setBorder(GuiConstants.BDR_EMPTY);
		txtLayoutName.setActionCommand(CMD_LAYOUT_NAME);
		txtLayoutName.addActionListener(this);
		txtLayoutName.addMouseListener(this);
		
		btnClose = new CloseButton(true);
	    btnClose.setContentAreaFilled(false);
	    btnClose.setBorderPainted(false);
		btnClose.setActionCommand(CMD_DELETE);
		btnClose.addActionListener(this);

		setBorder(GuiConstants.BDR_LOWERED_BEVEL);
		setPreferredSize(DIM_ARR_LAYOUT);
		setMinimumSize(DIM_ARR_LAYOUT);
		setMaximumSize(DIM_ARR_LAYOUT);
		
		Box boxCtl = Box.createHorizontalBox();
		boxCtl.add(rbLabel);
		boxCtl.add(txtLayoutName);
		boxCtl.add(Box.createHorizontalGlue());
		boxCtl.add(btnClose);
		add(boxCtl);
		
		add(tilePane);
		
		selectLayout();
	}
	
	private void actHn_SetCurrentLayout() {
		vidMix.setCurrentLayout(this);
	}
	
	private void actHn_LayoutName() {
		txtLayoutName.setEditable(false);
	}
	
	private void actHn_DeleteLayout() {
		vidMix.deleteLayout(this);
	}
	
	private void actHn_SelectVideo(Object srcObj) {
		int index = -1;
		String pfmrId = null;
		
		int size = lsMiVidName.size();
		// The loop stops before the last item, the unselected entry, so choosing that entry leaves
		// index -1 and pfmrId null for attachVideoToSelectedTile. Example: with three inputs the
		// list holds four items; item 1 gives index 1 and curInfArray[1]'s performer id, while
		// item 3 gives -1.
		for (int n = 0; n < size - 1; n++) {
			JMenuItem miVidName = lsMiVidName.get(n);
			if (miVidName == srcObj) {
				index = n;
				MixerInputInfo inf = curInfArray[index];
				pfmrId = inf.getImportPerformerId();
				break;
			}
		}
		
		tilePane.attachVideoToSelectedTile(index, pfmrId);
		// The mixer is asked to recompute video rectangles only when this layout is the selected
		// one.
		if (isSelected()) {
			vidMix.updateAllVideoRects();
		}
	}
	
	private void updateMenuItemList(MixerInputInfo[] infArray) {
		lsMiVidName.clear();
		
		int size = 0;
		if (infArray != null) {
			size = infArray.length;
		}
		
		String vidName;
		String buttonLabel;
		for (int n = 0; n < size; n++) {
			MixerInputInfo inf = infArray[n];
			vidName = inf.getDescription();
			if (vidName == null) {
				vidName = inf.getStreamName();
			}
			// Inputs are numbered from zero, e.g. "#0" followed by the name. The name is the
			// description or, when that is null, the stream name.
			buttonLabel = String.format(STR_BUTTON_LABEL, n, vidName);
			JMenuItem mi = new JMenuItem(buttonLabel);
			mi.addActionListener(this);
			mi.setActionCommand(CMD_SELECT_VIDEO);
			lsMiVidName.add(mi);
		}

		// The unselected item is always appended last, even for a null or empty array, and
		// actHn_SelectVideo relies on that position.
		JMenuItem mi0 = new JMenuItem(STR_UNSELECTED);
		mi0.addActionListener(this);
		mi0.setActionCommand(CMD_SELECT_VIDEO);
		lsMiVidName.add(mi0);
	}
	
	private void updateVideoInputArray(MixerInputInfo[] newInfArray) {
		int newSize = 0;
		if (newInfArray != null  ) {
			newSize = newInfArray.length;
		}
		
		// With no previous array, each input gets a tile as a later arrival does.
		if (curInfArray == null) {
			for (int vidNum = 0; vidNum < newSize; vidNum++) {
				MixerInputInfo inf = newInfArray[vidNum];
				String pfmrId = inf.getImportPerformerId();
				addNewVideoInput(vidNum, pfmrId);
			}
		}
		else {
			int curSize = curInfArray.length;
			// A longer array is taken to have one new input appended at the end, so only its last
			// element gets a new tile.
			if (curSize < newSize) {
				int vidNum = newSize - 1;
				MixerInputInfo inf = newInfArray[vidNum];
				String pfmrId = inf.getImportPerformerId();
				addNewVideoInput(vidNum, pfmrId);
			}
			else {
				// When the array did not grow, including equal length or a null array, one input
				// is treated as removed.
				removeVideoInput(newInfArray);
			}
		}
		
		// Stored only after the comparison above, because that comparison needs the previous
		// array.
		curInfArray = newInfArray;
	}
	
	private void addNewVideoInput(int vidNum, String pfmrId) {
		tilePane.addNewVideo(vidNum, pfmrId);
		if (isSelected()) {
			vidMix.updateAllVideoRects();
		}
	}
	
	private void removeVideoInput(MixerInputInfo[] newInfArray) {
		int delVidNum = getRemovedVideoNumber(curInfArray, newInfArray);
		tilePane.removeDeletedVideo(delVidNum);
	}
	
	/**
	 * Finds the first position where the performer ids differ, which is where one input was
	 * removed. If every shared position matches, the last old input is the removed one. Example:
	 * old A,B,C and new A,C gives 1; old A,B,C and new A,B gives 2.
	 */
	private int getRemovedVideoNumber(
			MixerInputInfo[] oldInfArray,
			MixerInputInfo[] newInfArray) {
		int delVidNum = oldInfArray.length - 1;
		
		int newSize = 0;
		if (newInfArray != null) {
			newSize = newInfArray.length;
		}
		
		String oldId;
		String newId;
		for (int n = 0; n < newSize; n++) {
			oldId = oldInfArray[n].getImportPerformerId();
			newId = newInfArray[n].getImportPerformerId();
			if (!oldId.equals(newId)) {
				delVidNum = n;
				break;
			}
		}
		
		return delVidNum;
	}

}
