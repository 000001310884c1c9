package com.bralevio.gui.console;

/** <H1>ConsoleTreeNode</H1>
 * I/F class as user object of tree node.
 */
public interface ConsoleTreeNode 
{
	/**
	 * Name used to order sibling nodes in the tree.
	 */
	public abstract String getTreeNodeName();
	/**
	 * Key by which tree nodes are found, selected and removed.
	 */
	public abstract String getAssociatedObjectId();
}
