package com.bralevio.gui.dialog.property;

import com.bralevio.api.system.MfsNode;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Constants;
import com.bralevio.gui.MfsGui;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.PopupMessage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * This class is a base panel class for MFS system property panel.
 * 
 */
public abstract class SystemPropertyPanel extends JPanel
	implements ActionListener, TreeSelectionListener {

	// Strings for GUI
	/** The string for the system group name. */
	protected static final String STR_SYS_GROUP =
		Messages.getString("SysSystem.0");	//$NON-NLS-1$
	/** The string for the session group name. */
	protected static final String STR_SES_GROUP =
		Messages.getString("SesNode.0");	//$NON-NLS-1$
	/** The string for the segmenter group name. */
	protected static final String STR_SEG_GROUP =
		Messages.getString("PnlStmStream.0");	//$NON-NLS-1$
	/** The string for the codec group name. */
	protected static final String STR_CODEC_GROUP =
		Messages.getString("CodecNode.0");	//$NON-NLS-1$
	/** The string for the filter group name. */
	protected static final String STR_FLT_GROUP =
		Messages.getString("FltNode.0");	//$NON-NLS-1$

	/** The string for the title of this panel. */
	private static final String STR_PROPERTY =
		Messages.getString("SystemPropertyPanel.0");	//$NON-NLS-1$
	/** The string for the apply button. */
	private static final String STR_APPLY =
		Messages.getString("SystemPropertyPanel.1");	//$NON-NLS-1$
	/** The string for the cancel button. */
	private static final String STR_CANCEL = Constants.STR_CANCEL;
	/** The string for the confirmation message of the system restart. */
	private static final String STR_CONFIRMATION =
		Messages.getString("SystemPropertyPanel.3");	//$NON-NLS-1$
	/** The string for the "OK" option button. */
	private static final String STR_DLG_OK = Constants.STR_OK;
	/** The string for the "Cancel" option button. */
	private static final String STR_DLG_CANCEL =
		Constants.STR_CANCEL;
	/** The string for the title of the dialog to restart MFS system. */
	private static final String STR_RESTART_TITLE =
		Messages.getString("SystemPropertyPanel.5");	//$NON-NLS-1$
	/** The string for the message of the dialog to restart MFS system.  */
	private static final String STR_RESTART_MESSAGE =
		Messages.getString("SystemPropertyPanel.6");	//$NON-NLS-1$
	/** The format string of the warning message for wrong system property. */
	private static final String FSTR_WRONG_VALUE =
		Messages.getString("SystemPropertyPanel.7");	//$NON-NLS-1$

	// for GUI components
	private static final Component NORTH_STRUT = Box.createVerticalStrut(8);
	/**
	 * The tree side of the split pane keeps a width of 210 pixels; the zero height leaves the
	 * height to the layout.
	 */
	private static final	Dimension DIM_MIN_PROP_TREE =
		new Dimension(210, 0);
	private static final	Dimension DIM_PREF_PROP_TREE =
		new Dimension(210, 0);

	// An instance of the property dialog.
	private SystemPropertyDialog	dialog = null;
	// The list of the property panel.
	private List<PropertyPanel>		lsPnlProp = null;
	// The map of property pane name and the tree path.
	private Map<String, TreePath>	mapNamePath = null;

	// The split pane of property panels and the property tree.
	private JSplitPane					splitPane = null;

	// The root tree node.
	private DefaultTreeModel	dtmRoot = null;
	// The property tree of this system.
	private JTree		spTree = null;

	// The button to apply the modifications to this system.
	private JButton		btnApply = null;
	// The button to cancel the modifications to this system property.
	private JButton		btnCancel = null;

	/**
	 * Creates and initializes this object.
	 * This constructor creates the list and the map instance
	 * and sets up the GUI components.
	 */
	public SystemPropertyPanel() {
		super();

		// The list must exist before setupGui runs, because setupGui calls the subclass's
		// createPropertyTreeNode, which fills this list and map through
		// setupGroupAndPropertyPanel.
		lsPnlProp = new ArrayList<PropertyPanel>();
		mapNamePath = new HashMap<String, TreePath>();

		// Runs inside the constructor, so the subclass's createPropertyTreeNode executes before
		// the subclass's own field initializers have run; it must not rely on them.
		setupGui();
	}

	/**
	 * Sets an instance of the property dialog that shows this panel.
	 * @param dialog    An instance of the property dialog.
	 */
	public void setSystemPropertyDialog(SystemPropertyDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Returns the string for the property of this system.
	 * @return  This method returns the string for the property of this system.
	 */
	@Override
	public String toString() {
		return STR_PROPERTY;
	}

	/**
	 * Sets the current property of this system.
	 */
	public void setCurrentSystemProperty() {
		SystemProperty	curProp = SystemProperty.getCurrentProperty();

		// Sets the current property of this system.
		for (PropertyPanel pnlProp : lsPnlProp) {
			pnlProp.setSystemProperty(curProp);
		}
	}

	/**
	 * Sets the name of the tree node you want to be selected.
	 * @param name    The name of the tree node.
	 */
	public void setSelectionNode(String name) {
		TreePath	path = mapNamePath.get(name);

		if (path != null) {
			// An unknown name is ignored and leaves the selection unchanged.
			spTree.setSelectionPath(path);
		}
	}

	/**
	 * Invoked when an action occurs.
	 * @param ev	This action event.
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		String command = ev.getActionCommand();
		// Commands are compared with the button labels, so the Apply and Cancel labels must stay
		// distinct.
		if (command.equals(STR_APPLY)) {
			actHn_Apply();
		} else if (command.equals(STR_CANCEL)) {
			actHn_Cancel();
		}
	}

	/**
	 * Invoked when the node in the system property tree is currently selected.
	 * @param ev    This tree selection event.
	 */
	@Override
	public synchronized void valueChanged(TreeSelectionEvent ev) {
		JTree	tree = (JTree)ev.getSource();

		DefaultMutableTreeNode	node = (DefaultMutableTreeNode)
						tree.getLastSelectedPathComponent();
		// A null node means the selection was cleared; the panel currently shown stays in place.
		if (node != null) {
			// Every tree node holds a PropertyPanel or GroupPanel as its user object, so the cast
			// holds for any node added through addGroupPanel or addPropertyPanel.
			JComponent	comp = (JComponent)node.getUserObject();
			splitPane.setRightComponent(comp);
		}
	}

	/**
	 * Creates the tree node associated with this system property.
	 * @return      This method returns the tree node associated with each
	 *			system property.
	 */
	abstract protected DefaultMutableTreeNode createPropertyTreeNode();

	//
	// Follows the methods used in derived class.
	//

	/**
	 * Sets up the group panel and the property panel.
	 * @param	parent    The parent node.
	 * @param	group     The group panel to be associated with the node.
	 * @param	panels    The array of the property panel to be associated with
	 *				the group.
	 */
	protected void setupGroupAndPropertyPanel(DefaultMutableTreeNode parent,
						GroupPanel group, PropertyPanel[] panels) {
		DefaultMutableTreeNode	node;

		node = addGroupPanel(parent, group);
		// Each property panel is registered with its group before the group calls setupPanel, so
		// the group's layout can list all of its children.
		for (PropertyPanel panel : panels) {
			addPropertyPanel(node, group, panel);
		}

		final boolean hasTitle = true;
		group.setupPanel(hasTitle);
	}

	//
	// Follows the utility methods for GUI layout.
	//

	/**
	 * Sets up the GUI components.
	 */
	private void setupGui() {
		setLayout(new BorderLayout(0, 0));

		Component	comp;
		comp = createMainPane();
		add(comp, BorderLayout.CENTER);

		comp = createControlBox();
		add(comp, BorderLayout.SOUTH);
	}

	/**
	 * Creates the main pane.
	 * @return      This method returns the box containing the split pane.
	 */
	private Component createMainPane() {
		// Creates the tree panel and the property panel.
		spTree = createSystemPropertyTree();
		// This local shadows the spTree field; the field keeps the JTree and the local is its
		// scroll pane, which is what goes into the split pane.
		JScrollPane		spTree = new JScrollPane(this.spTree);
		spTree.setMinimumSize(DIM_MIN_PROP_TREE);
		spTree.setPreferredSize(DIM_PREF_PROP_TREE);
		spTree.setBorder(GuiConstants.BDR_EMPTY_ETCHED_8);

		// The first registered panel is shown initially.
		PropertyPanel	panel = lsPnlProp.get(0);

		// Creates the split pane.
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, spTree, panel);

		Box		box = Box.createVerticalBox();

		box.add(splitPane);
		box.add(new JSeparator());

		return box;
	}

	/**
	 * Creates the system property tree for this system property.
	 * @return	This method returns the system property tree.
	 */
	private JTree createSystemPropertyTree() {
		DefaultMutableTreeNode	root = createPropertyTreeNode();
		dtmRoot = new DefaultTreeModel(root);

		DefaultTreeCellRenderer	renderer = new DefaultTreeCellRenderer();
		renderer.setClosedIcon(GuiConstants.ICON_GREEN_RECT1);
		renderer.setOpenIcon(GuiConstants.ICON_GREEN_RECT2);
		renderer.setLeafIcon(GuiConstants.ICON_GREEN_LINE);

		JTree		tree = new JTree(dtmRoot);
		tree.setBorder(GuiConstants.BDR_EMPTY_8);
		tree.setShowsRootHandles(false);
		tree.setRootVisible(false);
		tree.addTreeSelectionListener(this);
		tree.setCellRenderer(renderer);

		// Rows are expanded from the bottom up. Expanding a row inserts its children below it and
		// shifts the later row indexes, so going upward keeps indexes 0 to 4 pointing at the
		// original top-level rows.
		tree.expandRow(4);
		tree.expandRow(3);
		tree.expandRow(2);
		tree.expandRow(1);
		tree.expandRow(0);

		return tree;
	}

	/**
	 * Adds the group panel to the property tree.
	 * @param	parentNode The parent node.
	 * @param	group The group panel to be added to the property tree.
	 * @return	This method returns the tree node with the specified name.
	 */
	private DefaultMutableTreeNode addGroupPanel(
					DefaultMutableTreeNode parentNode, GroupPanel group) {
		// Group panels go into the same list as property panels, so they also receive
		// setSystemProperty and updateSystemProperty calls.
		lsPnlProp.add(group);

		DefaultMutableTreeNode	newNode = new DefaultMutableTreeNode(group);
		parentNode.add(newNode);

		return	newNode;
	}

	/**
	 * Adds the property panel to the tree of this property dialog.
	 * @param	parentNode The parent node.
	 * @param	group The group panel to be added to the property tree.
	 * @param	panel The property panel to be added under
	 *				the specified group.
	 * @return	This method returns the tree node with the specified name.
	 */
	private DefaultMutableTreeNode addPropertyPanel(
					DefaultMutableTreeNode parentNode, GroupPanel group,
					PropertyPanel panel) {
		lsPnlProp.add(panel);

		DefaultMutableTreeNode	newNode = new DefaultMutableTreeNode(panel);
		parentNode.add(newNode);

		String	name = panel.toString();
		group.registerPropertyPanel(name);

		final boolean hasTitle = true;
		panel.setupPanel(hasTitle);

		TreePath	path = new TreePath(newNode.getPath());
		// Keys are the panels' toString names. A duplicate name replaces the earlier path, so
		// setSelectionNode reaches only the last panel with that name.
		mapNamePath.put(name, path);

		return	newNode;
	}


	/**
	 * Creates the box with the control buttons.
	 * @return      This method returns the box with control buttons.
	 */
	private Component createControlBox() {
		btnApply = new JButton(STR_APPLY);
		btnApply.setActionCommand(STR_APPLY);
		btnApply.addActionListener(this);

		btnCancel = new JButton(STR_CANCEL);
		btnCancel.setActionCommand(STR_CANCEL);
		btnCancel.addActionListener(this);

		Box	box = Box.createHorizontalBox();
		box.setBorder(GuiConstants.BDR_EMPTY_8);

		box.add(Box.createHorizontalGlue());
		box.add(btnApply);
		box.add(btnCancel);
		box.add(Box.createHorizontalGlue());

		return box;
	}

	//
	// Follows the methods to be invoked due to the action GUI components.
	//

	/**
	 * This method is called when the apply button is pressed.
	 * This method checks whether the system updates are necessary
	 * in the system restart, and invokes the setSystemProperty method of
	 * each of the property panels.
	 */
	private void actHn_Apply() {
		// The result is set to true before any checks. A warning or a declined restart leaves the
		// dialog open, but the result is still true.
		dialog.setResult(true);

		if (MfsNode.isRunning()) {
			applyInRunningSystem();
		} else {
			if (applyUpdates()) {
				dialog.setVisible(false);
			}
		}
	}

	/**
	 * Sets the system property while this MFS system is running.
	 */
	private void applyInRunningSystem() {
		boolean		isRequiredToReboot = false;

		try {
			// Values are first collected into a scratch property, so that a SystemException from a
			// bad value is raised before the live property is touched.
			isRequiredToReboot = isRequiredToReboott();
		} catch(Exception ex) {
			// The exception message is inserted into the wrong-value format string, and the dialog
			// stays open so the user can correct the value.
			String	msg = String.format(FSTR_WRONG_VALUE, ex.getMessage());
			PopupMessage.warning(this, msg);
			return;
		}

		if (isRequiredToReboot) {
			boolean		doRestart = confirmRestart();
			if (doRestart) {
				if (!applyUpdates()) {
					return;
				}
				dialog.setVisible(false);

				// Reboots MFS system.
				MfsGui	mfsGui = MfsGui.getInstance();
				// Reboot runs only after the updates are applied and the dialog is hidden, so the
				// restarted system starts with the new values.
				mfsGui.reboot();
			}
		} else {
			if (applyUpdates()) {
				dialog.setVisible(false);
			}
		}
	}

	/**
	 * Returns whether this system property shall be applied to the system.
	 * @return	<code>true</code> is returned when this system property shall
	 *			be applied to the system; <code>false</code> otherwise.
	 * @throws	com.bralevio.api.system.SystemException
	 */
	private boolean isRequiredToReboott() throws SystemException {
		boolean		isRequired = false;

		SystemProperty	tmpProp = SystemProperty.newInstance();
		for (PropertyPanel pnlProp : lsPnlProp) {
			pnlProp.updateSystemProperty(tmpProp);
		}

		SystemProperty	curProp = SystemProperty.getCurrentProperty();

		// Only the comparison with the live property decides whether a restart is needed. If
		// nothing differs, the values are applied without asking.
		if (curProp.isUpdated(tmpProp)) {
			isRequired = true;
		} else {
			isRequired = false;
		}

		return	isRequired;
	}

	/**
	 * Confirms the restart of MFS system.
	 * @return      This method returns <code>true</code> to restart the MFS
	 *				system, or <code>false</code> otherwise.
	 */
	private boolean confirmRestart() {
		boolean		doRestart = false;

		int res = JOptionPane.showConfirmDialog(
						this,
						STR_RESTART_MESSAGE,
						STR_RESTART_TITLE,
						JOptionPane.YES_NO_OPTION);

		if (res == JOptionPane.YES_OPTION) {
			doRestart = true;
		}

		return doRestart;
	}

	/**
	 * Updates the property of this system.
	 * @return	<code>true</code> when the update completed without an error.
	 */
	private boolean applyUpdates() {
		// Unlike the check, this writes straight into the live property object. If a panel throws
		// partway through, the panels before it have already written their values.
		SystemProperty	sp = SystemProperty.getCurrentProperty();

		try {
			for (PropertyPanel pnlProp : lsPnlProp) {
				pnlProp.updateSystemProperty(sp);
			}

			// Applies the updated system property.
			SystemProperty.applyUpdates();
			return true;
		} catch(Exception ex) {
			String	msg = ex.getMessage();
			PopupMessage.warning(this, msg);
			// On failure the dialog stays visible. Callers hide it only after this method returns,
			// and they do that only when it succeeded.
			return false;
		} finally {
			// Redraw GUIs with the current system property.
			for (PropertyPanel pnlProp : lsPnlProp) {
				pnlProp.setSystemProperty(sp);
			}
		}
	}

	/**
	 * This method is called when the cancel button is pressed.
	 * This method just closes the property dialog.
	 */
	private void actHn_Cancel() {
		dialog.setResult(false);
		dialog.setVisible(false);
	}

}
