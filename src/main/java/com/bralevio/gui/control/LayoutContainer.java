/*
 * Manages a row of ArrangableLayout components in a horizontally scrolling box, with a button that
 * appends a new default layout. setupGui must run first, since it creates the container and the
 * button group that every other method uses. Layouts are saved as a LayoutData array and rebuilt
 * from one. Each new layout is selected and made current on the VideoMixer. When adding or
 * deleting leaves only one layout, its delete button is disabled. Deleting the current layout
 * moves the selection to a neighbour.
 */
package com.bralevio.gui.control;

import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.TextButton;
import com.bralevio.protocol.MixerInputInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class LayoutContainer implements ActionListener {

	// ------------------------ const variables --------------------------

	private static final String STR_NEW_LAYOUT = Messages
			.getString("VideoMixer.5"); //$NON-NLS-1$

	private static final String CMD_NEW_LAYOUT = "CMD_NEW_LAYOUT"; //$NON-NLS-1$

	// ------------------------- instance variales ------------------------------

	private VideoMixer vidMix = null;

	/**
	 * Holds only ArrangableLayout components, and a component's index is its layout number.
	 */
	private JComponent container = null;

	/**
	 * Groups every layout's select button so that only one is selected at a time.
	 */
	private ButtonGroup btnGrpLayout = null;

	// ------------------------- instance methods ------------------------------

	@Override
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		if (cmd.equals(CMD_NEW_LAYOUT))
			newDefaultLayout();
	}

	LayoutContainer(VideoMixer vidMix) {
		this.vidMix = vidMix;
	}

	Component setupGui() {
		container = Box.createHorizontalBox();
		container.setBorder(GuiConstants.BDR_EMPTY_TB4);
		btnGrpLayout = new ButtonGroup();

		TextButton btnNew = TextButton.newSmallButton(STR_NEW_LAYOUT,
				CMD_NEW_LAYOUT, this);
		Box btnBox = Box.createVerticalBox();
		btnBox.add(Box.createVerticalGlue());
		btnBox.add(btnNew);

		Box baseBox = Box.createHorizontalBox();
		baseBox.add(container);
		baseBox.add(btnBox);

		JScrollPane scrollPane = new JScrollPane(baseBox,
				JScrollPane.VERTICAL_SCROLLBAR_NEVER,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		// The horizontal scroll bar is always shown and the vertical never, so extra layouts
		// extend sideways.
		scrollPane.setPreferredSize(ArrangableLayout.DIM_CONTAINER);
		scrollPane.setBorder(GuiConstants.BDR_EMPTY);
		return scrollPane;
	}

	/**
	 * Entries follow on-screen order, so passing the result to setupByLayoutDataArray rebuilds
	 * layouts in the same order.
	 */
	LayoutData[] getLayoutDataArray() {
		int layoutCount = container.getComponentCount();
		LayoutData[] layDatArray = new LayoutData[layoutCount];
		for (int i = 0; i < layoutCount; i++) {
			ArrangableLayout layout = (ArrangableLayout) container.getComponent(i);
			LayoutData layDat = layout.getLayoutData();
			layDatArray[i] = layDat;
		}
		return layDatArray;
	}

	/**
	 * Null or empty input creates one default layout. Otherwise one layout is built per entry, in
	 * order.
	 */
	void setupByLayoutDataArray(LayoutData[] layDatArray) {
		if (layDatArray == null || layDatArray.length == 0)
			newDefaultLayout();
		else {
			for (LayoutData layDat : layDatArray) {
				newLayout(layDat);
			}
		}
		// Each newLayout selects its own layout, leaving the last one selected. This reselects the
		// first. With three entries, layouts 0 to 2 are built and layout 0 ends up selected.
		ArrangableLayout layout = (ArrangableLayout) container.getComponent(0);
		layout.selectLayout();
	}

	/** return current layoutCount **/
	int getNumLayouts() {
		int num = container.getComponentCount();
		return num;
	}

	void newDefaultLayout() {
		newLayout(null);
	}

	// returns null if layoutNumber is out of range
	ArrangableLayout getArrangableLayout(int layoutNumber) {
		int layoutCount = container.getComponentCount();
		// With three layouts, valid numbers are 0 to 2, and 3 or -1 returns null.
		if (layoutNumber < 0 || layoutNumber >= layoutCount)
			return null;
		ArrangableLayout layout = (ArrangableLayout) container
				.getComponent(layoutNumber);
		return layout;
	}

	void deleteLayout(ArrangableLayout delLayout) {
		int layoutCount = container.getComponentCount();
		int index = 0;
		// Finds delLayout's position. If it is absent, index stays 0.
		for (int i = 0; i < layoutCount; i++) {
			ArrangableLayout layout = (ArrangableLayout) container.getComponent(i);
			if (layout == delLayout) {
				index = i;
				break;
			}
		}

		// The last remaining layout is never removed.
		if (layoutCount > 1) {
			layoutCount = layoutCount - 1;

			container.remove(delLayout);
			container.revalidate();
			container.repaint();

			ArrangableLayout curLayout = vidMix.getCurrentLayout();
			if (delLayout == curLayout) {
				// Selects the layout before the deleted one, or the new first layout if the first
				// was deleted. Deleting the current index 2 of three selects index 1. Deleting
				// index 0 selects the layout that shifted into index 0.
				if (index > 0)
					index = index - 1;

				ArrangableLayout nextLayout = (ArrangableLayout) container
						.getComponent(index);
				nextLayout.selectLayout();
			}
		}

		// Also reached when only one layout existed and nothing was removed.
		if (layoutCount == 1) {
			ArrangableLayout arrLayout = (ArrangableLayout) container.getComponent(0);
			arrLayout.setDeleteButtonEnabled(false);
		}

		btnGrpLayout.remove(delLayout.getSelectButton());
	}

	/**
	 * Pushes the same current input info to every layout.
	 */
	void updateVidInMapArray(MixerInputInfo[] curInfArray) {
		Component[] comps = container.getComponents();
		for (Component comp : comps) {
			ArrangableLayout layout = (ArrangableLayout) comp;
			layout.updateVidInMapArray(curInfArray);
		}
	}

	// local methods

	private void newLayout(LayoutData layDat) {

		// Size and inputs are read from the mixer at creation time. A null layDat makes a default
		// layout.
		Dimension mixSize = vidMix.getMixingVideoSize();
		MixerInputInfo[] curInfArray = vidMix
				.getCurrentInputInfoArray();

		ArrangableLayout layout = new ArrangableLayout(vidMix, mixSize,
				layDat);

		btnGrpLayout.add(layout.getSelectButton());
		layout.selectLayout();
		if (curInfArray != null)
			layout.updateVidInMapArray(curInfArray);

		// The new layout becomes current before it is added to the container.
		vidMix.setCurrentLayout(layout);
		container.add(layout);
		container.revalidate();
		container.repaint();

		int layoutCount = container.getComponentCount();
		// A lone first layout cannot be deleted. When a second is added, the first one's delete
		// button is enabled again.
		if (layoutCount == 1)
			layout.setDeleteButtonEnabled(false);
		if (layoutCount == 2) {
			layout = (ArrangableLayout) container.getComponent(0);
			layout.setDeleteButtonEnabled(true);
		}
	}

}
