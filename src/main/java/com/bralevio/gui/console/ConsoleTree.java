package com.bralevio.gui.console;

import com.bralevio.gui.MfsGui;
import com.bralevio.gui.misc.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/** <h1>ConsoleTree</h1>
 * JTree object and related setting for tree-shaped view model.
 * This class also provides methods to change/edit node for each visual panel.
 */
public class ConsoleTree implements TreeSelectionListener 
{
	
    static final Dimension 		DIM_CONS_TREE_MIN = new Dimension(200,0);
	
    private DefaultMutableTreeNode 	rootNode = null;
    private DefaultTreeModel		treeModel = null;
    private TreePath				pathToRoot = null;
    private JTree					tree = null;
    private JPanel					consMainPane = null;
	
	/* (非 Javadoc)
	 * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
	 */
	@Override
	public void valueChanged(final TreeSelectionEvent ev) 
	{
		// Selection events are handled only for this tree, so the source is always a JTree; the
		// local name shadows the field.
		JTree tree = (JTree)ev.getSource();
		DefaultMutableTreeNode	node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
		// Null when the selection is cleared, e.g. after the selected node is removed.
		if(node == null) return;
		// Every node's user object must be a JComponent, the root included; anything else fails
		// this cast.
		JComponent comp = (JComponent)node.getUserObject();
		updateConsolPanel(comp);
		// The root holds a ConsoleMessagePanel, so selecting it shows the panel without changing
		// the selected visual panel.
		if(comp instanceof ConsoleTreeNode) {
			ConsoleTreeNode dtn = (ConsoleTreeNode)comp;
			String exForm = dtn.getAssociatedObjectId();
			MfsGui mfsGui = MfsGui.getInstance();
			mfsGui.setSelectedVisualPanel(exForm);
		}
	}

    /** 
     * Returns an instance for this class by assigning the main console pane.
     * @param pnlCons : panel in which the selected component is displayed.
	 */
    ConsoleTree(final JPanel pnlCons) 
    {
    	consMainPane = pnlCons;
    }

	/**
	 * Sets up GUI for this Tree-view panel.
	 * @param pnlCons : console message panel as root of JTree obj. 
	 * @return JComponent contains JTree obj. with JScrollPane.
	 */
	JComponent setupGui(final ConsoleMessagePanel pnlCons)
	{
        // The root node holds the message panel itself, so row 0 always shows the console.
        rootNode = new DefaultMutableTreeNode(pnlCons);
        treeModel = new DefaultTreeModel(rootNode);
        // Kept so that removal can reselect the root without rebuilding its path.
        pathToRoot = new TreePath(rootNode);
        
        //  Three kinds of icon for DefaultTreeCellRenderer
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        renderer.setClosedIcon(GuiConstants.ICON_GREEN_RECT1);
        renderer.setOpenIcon(GuiConstants.ICON_GREEN_RECT2);
        renderer.setLeafIcon(GuiConstants.ICON_GREEN_LINE);
        
        tree = new JTree(treeModel);
        // The root stays visible but gets no expand handle.
        tree.setShowsRootHandles(false);
        // This object listens before any node exists, so every later selection change reaches
        // valueChanged.
        tree.addTreeSelectionListener(this);
        tree.setCellRenderer(renderer);
        tree.setBorder(GuiConstants.BDR_EMPTY_8);

        JScrollPane treePane = new JScrollPane(tree);
        treePane.setBorder(GuiConstants.BDR_EMPTY_ETCHED_8);
        treePane.setMinimumSize(DIM_CONS_TREE_MIN);
        return treePane;  	
	}
	
	/**
	 * Selects root tree node.
	 */
	void setSelectionConsole()
	{
		// Row 0 is the root, which is always shown because root handles are off and the root is
		// visible.
		tree.setSelectionRow(0);
	}
	
	/**
	 * Selects specified object ID of tree node.
	 * @param objId : object ID of object data.
	 */
	void setSelectionNode(final String objId)
	{
		// The search starts at the root; an unknown ID leaves the current selection as it is.
		DefaultMutableTreeNode dmtNode = getTreeNodeByObjectId(rootNode, objId);
		if(dmtNode != null) {
			TreePath nextPath = new TreePath(dmtNode.getPath());
			tree.setSelectionPath(nextPath);
		}
	}
	
	/**
	 * Adds a new member console panel.
	 * @param dmtNewNode : tree node contains JPanel for each object data.
	 */
	void addConsolePanel(final DefaultMutableTreeNode dmtNewNode)
	{
		addConsolePanel(null, dmtNewNode);
	}

	/**
	 * Adds a new component panel in which specified object-equivalent JPanel
	 * will be displayed.
	 * @param upperFullName : object name of tree node on parent level.
	 * @param dmtNewNode : tree node contains JPanel for each object data.
	 */
	void addConsolePanel(final String upperFullName, final DefaultMutableTreeNode dmtNewNode)
	{
		DefaultMutableTreeNode dmtParent = null;
		// A null or unknown parent name puts the node directly under the root.
		if(upperFullName != null) {
			dmtParent = getTreeNodeByObjectId(rootNode, upperFullName);
		}
		if(dmtParent != null) {
			addConsoleTreeNode(dmtParent, dmtNewNode);
		} else {
			addConsoleTreeNode(rootNode, dmtNewNode);
		}
	}
	
	/**
	 * Returns JComponent panel for displaying each component object.
	 * @param exForm : external form of ObjectId for finding out component 
	 * @return JComponent of the component, or null if not found.
	 */
	JComponent getConsolePanel(final String exForm)
	{
		JComponent comp = null;
		DefaultMutableTreeNode dmtNode = getTreeNodeByObjectId(rootNode, exForm);
	    if (dmtNode != null) {
	    	// The cast assumes each user object is a JComponent, as valueChanged does.
	    	comp = (JComponent)dmtNode.getUserObject();
	    }
	    return comp;
	}
	
	/**
	 * Removes a member console panel by specified object name.
	 * @param upperMpName : object name of tree node on parent level.
	 * @param coName : object name of tree node on mother component level.
	 */
	void removeConsolePanelByComObjName(final String upperMpName, final String coName)
	{
		// The child is searched only under the matched parent's subtree, so the same child ID
		// under another parent is not removed.
		DefaultMutableTreeNode dmtParent = getTreeNodeByObjectId(rootNode, upperMpName);
	    if (dmtParent != null) {
		    DefaultMutableTreeNode remNode = getTreeNodeByObjectId(dmtParent, coName);
		    if (remNode != null) {
		        removeConsolePanel(remNode);
		    }
	    }	    
	}
	
	/**
	 * Removes a member console panel by specified tree node. 
	 * @param remNode : specified tree node for removal. 
	 */
	void removeConsolePanel(final DefaultMutableTreeNode remNode) 
	{
		// Removing a node that is not in this tree would make removeNodeFromParent fail, so it is
		// checked first.
		if(hasTreeNode(remNode) == false) return;
		
		TreePath remPath = new TreePath(remNode.getPath());
		// Read before removal, because removal changes the selection state.
		TreePath curPath = tree.getSelectionPath();

		treeModel.removeNodeFromParent(remNode);
		// Only when the removed node was itself selected; a selected descendant of it is not moved
		// back to the root.
		if (remPath.equals(curPath)) {
			//	先頭(コンソール)のノードを選択しなおす。
			tree.setSelectionPath(pathToRoot);
		}
	}

	/**
	 * Refresh JPanel for displaying tree-equivalent component.
	 * @param comp : selected component for view
	 */
	private void updateConsolPanel(final JComponent comp)
	{
		// The main pane shows exactly one component, placed in the CENTER of its BorderLayout.
		consMainPane.removeAll();
		consMainPane.add(comp, BorderLayout.CENTER);
		consMainPane.validate();
		consMainPane.repaint();		
		tree.validate();
		tree.repaint();
	}

	/**
	 * Adds tree node of member module into correct position of tree data.
	 * @param dmtParent : parent component node
	 * @param dmtNewNode : new member module node
	 */
	private void addConsoleTreeNode(final DefaultMutableTreeNode dmtParent, final DefaultMutableTreeNode dmtNewNode)
	{
		// The new node's user object must be a ConsoleTreeNode, or this cast fails.
		ConsoleTreeNode newNode = (ConsoleTreeNode)dmtNewNode.getUserObject();
		String newNodeName = newNode.getTreeNodeName();
		int  index = 0;
		int childCnt = dmtParent.getChildCount();
		// Defaults to appending at the end when no sibling sorts after the new name.
		index = childCnt;
		for (int i=0; (i < childCnt); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)dmtParent.getChildAt(i);
			Object obj = child.getUserObject();
			if(obj instanceof ConsoleTreeNode) {
				ConsoleTreeNode node = (ConsoleTreeNode)child.getUserObject();
				String targetName = node.getTreeNodeName();
				// Inserts before the first sibling whose name is greater, so siblings stay in
				// ascending order and equal names keep their arrival order. Example: with children
				// "a" and "c", "b" goes to index 1.
				if (targetName.compareTo(newNodeName) > 0) {
					index = i;
					break;
				}
			}
		}
		// Going through the model, not the node, fires the insert event so the JTree repaints.
		treeModel.insertNodeInto(dmtNewNode, dmtParent, index);
		TreePath path = new TreePath(dmtParent.getPath());
		// Expanding the parent makes the new child visible at once.
		tree.expandPath(path);
	}

	/**
	 * returns matched DefaultMutableTreeNode by specified object name from tree model data.
     * @param parentNode : parent tree node of target search
	 * @param exForm : external form of ObjectId for finding out component 
	 * @return DefaultMutableTreeNode, if matched component, otherwise "null" will be returned.
	 */
	private DefaultMutableTreeNode getTreeNodeByObjectId(final DefaultMutableTreeNode parentNode, final String exForm)
	{
	    @SuppressWarnings("unchecked")
		Enumeration<TreeNode> en = parentNode.breadthFirstEnumeration();
	    DefaultMutableTreeNode tgtNode = null;
	    boolean existsNode = false;
	    TreeNode node = null;
	    while (en.hasMoreElements()) {
	    	node = en.nextElement();
	    	Object obj = ((DefaultMutableTreeNode)node).getUserObject();
	    	if(obj instanceof ConsoleTreeNode) {
		    	ConsoleTreeNode dtn = (ConsoleTreeNode)obj;
		    	// exForm must not be null; a node whose ID is null never matches.
		    	if (exForm.equals(dtn.getAssociatedObjectId())) {
		    		existsNode = true;
		    		break;
		    	}
	    		
	    	}
	    }
	    if (existsNode) {
	    	tgtNode = (DefaultMutableTreeNode)node;
	    }
	    return tgtNode;
	}

	/**
	 * Returns TRUE if specified DefaultMutableTreeNode data are found out from tree data. 
	 * @param dmtNode : tree node for finding 
	 * @return TRUE if specified DefaultMutableTreeNode exists in current tree data.
	 */
	private boolean hasTreeNode(DefaultMutableTreeNode dmtNode) 
	{
		boolean hasNode = false;
		
		@SuppressWarnings("unchecked")
	    Enumeration<TreeNode> en = rootNode.breadthFirstEnumeration();
	    TreeNode node = null;
	    while (en.hasMoreElements()) {
	    	node = en.nextElement();
	    	// Compared by identity, not equals, so only this exact node object counts.
	    	if(node == dmtNode) {
	    		hasNode = true;
	    		break;
	    	}
	    }
		return hasNode;
	}
}
