/*
 * Builds the tree behind the system settings dialog. Under one root it adds five group nodes for
 * system, session, stream, codec and filter, and each group gets its own fixed array of setting
 * pages.
 */
package com.bralevio.gui.dialog.property;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * デフォルトのシステム設定パネル. 五つのグループに既存の設定ページを並べる.
 */
public class DefaultSystemPropertyPanel extends SystemPropertyPanel {

	/**
	 * Runs inside the SystemPropertyPanel constructor: uses no instance field of this class.
	 */
	@Override
	protected DefaultMutableTreeNode createPropertyTreeNode() {
		// The root carries no user object; the group nodes are attached under it.
		DefaultMutableTreeNode	root = new DefaultMutableTreeNode();

		// Each call gets fresh page instances, so every panel build has its own pages rather than
		// shared ones.
		setupGroupAndPropertyPanel(root, new GroupPanel(this, STR_SYS_GROUP),
			new PropertyPanel[] {
				new SysMessageConnection(),
				new SysUserAndLdap(),
				new SysLog(),
				new SysResourceMonitor(),
				new SysRemocon(),
				new SysVideoMixer(),
				new SysMultimediaFramework(),
			});
		setupGroupAndPropertyPanel(root, new GroupPanel(this, STR_SES_GROUP),
			new PropertyPanel[] {
				new SesNodeFunctions(),
				new SesRelayServerTable(),
				new SesSharedNodeTable(),
			});
		setupGroupAndPropertyPanel(root, new GroupPanel(this, STR_SEG_GROUP),
			new PropertyPanel[] {
				new StmStreamConnection(),
				new StmSourceNodeTable(),
				new StmVideo(),
				new StmAudio(),
				new StmMidi(),
				new StmExtConnection(),
			});
		setupGroupAndPropertyPanel(root, new GroupPanel(this, STR_CODEC_GROUP),
			new PropertyPanel[] {
				new CodecWmv(),
				new CodecMpeg2(),
				new CodecH264(),
			});
		setupGroupAndPropertyPanel(root, new GroupPanel(this, STR_FLT_GROUP),
			new PropertyPanel[] {
				new FltSourceFilter(),
				new FltVideoEncoder(),
				new FltAudioEncoder(),
			});

		return root;
	}
}
