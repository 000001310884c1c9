/*
 * Shows a column of buttons, one per name registered with registerPropertyPanel. Pressing a button
 * passes that event's action command to the parent SystemPropertyPanel's setSelectionNode. The
 * panel holds no settings of its own, so both SystemProperty methods do nothing. Names must be
 * registered before setupMainPanel runs, because the buttons are built from the list only at that
 * point.
 */
package com.bralevio.gui.dialog.property;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.TextButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * システムプロパティやモジュールとのマッピング設定を行う場合に
 * 必要となるプロパティのエントリポイントとなるパネルです．<br>
 *
 */
public class GroupPanel extends PropertyPanel implements ActionListener {
	/**
	 * Passed to each TextButton along with its name.
	 */
	private static final int LEFT_MARGIN_OF_TEXT = 16;

	/** このグループプロパティを構成する他のプロパティパネルの親 */
	private SystemPropertyPanel propPnl = null;
	/** このグループプロパティのエントリポイントのタイトル */
	private String title = null;
	/** このグループプロパティを構成する他のプロパティパネルの名前リスト */
	private List<String> lsPanelName = null;

	/**
	 * @param propPnl
	 *   このグループプロパティを構成するプロパティパネルの親
	 * @param title
	 *   このグループプロパティのタイトル
	 */
	public GroupPanel(SystemPropertyPanel propPnl, String title) {
		// Passing false means setupPanel adds no reset button to this panel.
		super(false);
		this.propPnl = propPnl;
		this.title = title;
		// Starts empty. Names registered after setupMainPanel has run get no button.
		this.lsPanelName = new ArrayList<String>();
	}

	/**
	 * このグループパネルを構成する各プロパティパネルへと遷移するための
	 * リストインタフェースの名前を返します．<br>
	 * @return このパネルのタイトル
	 */
	@Override
	public String toString() {
		return title;
	}

	/**
	 * このグループパネルの中央に位置するリストインタフェースを構築して返します．<br>
	 * @return このグループパネルの中央に位置するリストインタフェース
	 */
	@Override
	public Component setupMainPanel() {
		JPanel pnlGrid = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		// inset はこのパネルでは無視する．
		gbc.fill = GridBagConstraints.BOTH;
		// RELATIVE rows with a fixed column 0 stack the buttons vertically in registration order.
		// weightx 1 with fill BOTH stretches each button to the full width.
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridx = 0;
		gbc.weightx = 1.0d;

		for (String pnlName : lsPanelName) {
			JButton btnPnlName = new TextButton(pnlName, LEFT_MARGIN_OF_TEXT);
			btnPnlName.setFont(GuiConstants.FONT_ITEM_18PT);
			btnPnlName.addActionListener(this);
			pnlGrid.add(btnPnlName, gbc);
		}

		JPanel panel = new JPanel(new BorderLayout());
		// Placing the grid at NORTH keeps the buttons at their preferred height at the top, rather
		// than spread over the whole area.
		panel.add(pnlGrid, BorderLayout.NORTH);
		return panel;
	}

	/**
	 * システムプロパティをセットしますが，このパネルでは何もしません．<br>
	 */
	@Override
	public void setSystemProperty(SystemProperty p) {}

	/**
	 * システム構成をプロパティパネルの値に応じて更新しますが，このパネルでは
	 * 何もしません．<br>
	 */
	@Override
	public void updateSystemProperty(SystemProperty p) {}

	/**
	 * {@inheritDoc}<br>
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		// For a JButton, the action command defaults to its text unless something else is set.
		String name = ev.getActionCommand();

		// 押されたボタンの名前に対応するプロパティパネルを選択ノードとしてセットします．
		propPnl.setSelectionNode(name);
	}

	/**
	 * このグループを構成するプロパティパネルの名前を追加します．<br>
	 * @param name プロパティパネルの名前
	 */
	/* pkg */void registerPropertyPanel(String name) {
		// Repeats are kept, and the call order is the button order.
		lsPanelName.add(name);
	}
}
