/*
 * Offers a media file as the stream source, with a use checkbox, a read-only path field and a file
 * button. Choosing a file stops any file preview, shows the absolute path, records the file, and
 * then reruns the checkbox handler. A ticked box with a path starts a file preview and gives the
 * dialog a SegmentIo configured from that file. Unticking stops the preview and asks the dialog to
 * remove its send formats. The chooser and the last chosen file are static, so every instance
 * shares them.
 */
package com.bralevio.gui.dialog.netio;

import com.bralevio.api.stream.SegmentIo;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.GuiUtilities;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * ファイルセレクタパネル。<br>
 *
 */
public class FileSourcePanel extends JPanel implements ActionListener {

	/** String of MediaFile */
	private static final String STR_MEDIA_FILE= Messages.getString("OutgoingFilePanel.0"); //$NON-NLS-1$
	/** String of Filename */
	private static final String STR_FILE_NAME= Messages.getString("OutgoingFilePanel.1"); //$NON-NLS-1$
	/** String of Select File */
	private static final String STR_FILE= Messages.getString("OutgoingFilePanel.2"); //$NON-NLS-1$

	/** Event Command: Select Input type */
	private static final String CMD_SELECTION_UPDATED= "CMD_SELECTION_UPDATED"; //$NON-NLS-1$

	/** 共有のファイルチューザ */
	private static JFileChooser fileChooser= null;
	/** 最後に選択したメディアファイル */
	private static File lastMediaFile= null;

	// Data Member.
	/** Owner dialog */
	private OutgoingStreamDialog dialog= null;
	/** Stream Previewer */
	private Previewer previewer= null;

	// GUI
	/** Use Chack Box */
	private JCheckBox chkUse= null;
	/** Selected File Name TextField */
	private JTextField txtMediaFile= null;

	/**
	 * コンストラクタ
	 *
	 * @param dialog 親のダイアログ
	 * @param previewer ストリームプレビューア
	 */
	FileSourcePanel(OutgoingStreamDialog dialog, Previewer previewer) {
		super();

		this.dialog= dialog;
		this.previewer= previewer;
		setupGui();
	}

	/**
	 * 使用しない設定をします。<br>
	 */
	void refresh() {
		// The programmatic untick fires no ActionEvent, so the preview and the dialog's send
		// format list are left as they are.
		chkUse.setSelected(false);
	}

	/**
	 * 選択をクリアします。<br>
	 */
	void clear() {
		// Removing the listener around the change guarantees that actHn_SelectionUpdated does not
		// run.
		chkUse.removeActionListener(this);
		chkUse.setSelected(false);
		chkUse.addActionListener(this);
	}

	/**
	 * Action Listener<br>
	 *
	 * @param ev ActionEvent
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		String cmd= ev.getActionCommand();

		if (cmd.equals(CMD_SELECTION_UPDATED)) {
			actHn_SelectionUpdated();

		} else if (cmd.equals(STR_FILE)) {
			// The button has no explicit command, so the match is against its label; renaming its
			// text changes what arrives here.
			actHn_MediaFile();
		}
	}

	/**
	 * GUI セットアップを行います。<br>
	 */
	private void setupGui() {
		chkUse= new JCheckBox(STR_FILE_NAME);
		chkUse.setActionCommand(CMD_SELECTION_UPDATED);
		chkUse.addActionListener(this);

		txtMediaFile= new JTextField();
		// The path can only be set through the chooser.
		txtMediaFile.setEditable(false);
		txtMediaFile.setOpaque(true);
		txtMediaFile.setBackground(Color.WHITE);

		// アクションコマンドはボタン文字列 (STR_FILE) となる
		JButton btnFile= new JButton(STR_FILE);
		btnFile.addActionListener(this);

		setLayout(new GridBagLayout());
        setBorder(GuiUtilities.createTitledEmptyBorder(STR_MEDIA_FILE));

        GridBagConstraints col0= new GridBagConstraints();
		GridBagConstraints col1= new GridBagConstraints();

		col0.gridx= 0;
		col1.gridx= 1;
		col1.gridy= col0.gridy= GridBagConstraints.RELATIVE;	// 次の行へ.
        col0.insets= col1.insets= GuiConstants.INSETS_T01_B16_LR08;

        col1.fill= GridBagConstraints.HORIZONTAL;
        col1.weightx= 1.0;

        add(chkUse, col0);
		add(txtMediaFile, col1);

		// Reusing col1 with RELATIVE rows puts the button on the next row under the path field, at
		// its natural size and right-aligned.
		col1.fill= GridBagConstraints.NONE;
        col1.weightx= 0.0;
		col1.anchor= GridBagConstraints.EAST;

        add(btnFile, col1);
	}

	/**
	 * 「対象」チェックの状態が変更された場合の処理を行います。<br>
	 */
	private void actHn_SelectionUpdated() {
		boolean isSelected= chkUse.isSelected();

		if (isSelected) {
        	String fileName= txtMediaFile.getText();
        	// Ticking before any file is chosen does nothing, and the box stays ticked with no
        	// preview.
        	if (fileName != null && fileName.length() > 0) {
            	previewer.startFilePreview(fileName);
    			// A new SegmentIo is built on each change instead of reusing a stored one.
    			SegmentIo segIo= new SegmentIo();
    	        segIo.configureSourceFile(fileName);
    	        dialog.updateSendFormatList(segIo);
        	}

        } else {
        	previewer.stopFilePreview();
        	dialog.removeSendFormatList();
        }
	}

	/**
	 * ファイル選択ボタンが押された場合の処理を行います。<br>
	 */
	private void actHn_MediaFile() {
		// Created lazily on first use and then kept for all later uses by any instance.
		if (fileChooser == null) {
			fileChooser= new JFileChooser();
		}

		JFileChooser chooser= fileChooser;
		// lastMediaFile is null until the first approved choice.
		chooser.setSelectedFile(lastMediaFile);

		int res= chooser.showOpenDialog(dialog);
		// Cancel leaves the path, the preview and the send formats unchanged.
		if (res == JFileChooser.APPROVE_OPTION) {
			// 仮状態へ.
			previewer.stopFilePreview();

			File selectedFile= chooser.getSelectedFile();
        	String fileName= selectedFile.getAbsolutePath();
			txtMediaFile.setText(fileName);

			// Stored statically, so the chooser opened from any instance starts from this file
			// next time.
			lastMediaFile= selectedFile.getAbsoluteFile();

			// 本状態へ.
			actHn_SelectionUpdated();
		}
	}

}
