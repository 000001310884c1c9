package com.bralevio.gui.dialog.property;

import com.bralevio.api.system.SystemException;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.gui.misc.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * システムプロパティの各パネルの抽象クラスです．<br>
 * サブクラスは，システムプロパティを指定されて設定値を表示し，
 * 編集された設定値をシステムプロパティに反映します．<br>
 *
 */
public
abstract class PropertyPanel extends JPanel {
	/** このパネルが「リセットボタン」を必要とするかどうか */
	private boolean hasRstBtn = false;

	/**
	 * 新しいプロパティパネルを構築します．
	 * このプロパティパネルは，リセットボタンを必要とします．<br>
	 */
	public PropertyPanel() {
		// The no-argument form gives a reset button. GroupPanel passes false to go without one.
		this(true);
	}

	/**
	 * リセットボタンを持つかどうかを指定して，新しい
	 * プロパティパネルを構築します．<br>
	 * @param hasRstBtn リセットボタンを持つ場合に {@code true}
	 */
	public PropertyPanel(boolean hasRstBtn) {
		this.hasRstBtn = hasRstBtn;
	}

	/**
	 * 各パネルをセットアップします．<br>
	 * パネルのフレーム構成は，
	 * <pre>
	 * +-----------------------+
	 * | title                 |
	 * +-----------------------+
	 * |                       |
	 * |       MainPanel       |
	 * |                       |
	 * +-----------------------+
	 * |          reset button |
	 * +-----------------------+
	 * </pre>
	 * になります．ここで，「reset button」は，プロパティパネルの設定値を
	 * リセットするボタンです．<br>
	 * このリセットボタンを持たない場合，この下方部分はなくなります．<br>
	 * 詳細は，PropertyResetButton を参照して下さい．
	 * @param hasTitle タイトルを表示する場合には {@code true}
	 */
	public void setupPanel(boolean hasTitle) {
		setLayout(new BorderLayout());

		if (hasTitle) {
			// タイトルとして，各ノード名をフレーム上部に表示する．
			setBorder(GuiConstants.BDR_SP_WITH_TITLE);

			// toString supplies the title text, so a subclass's title must be available before
			// setupPanel runs.
			JLabel title = new JLabel(toString());
			title.setFont(GuiConstants.FONT_TITLE_20PT);
			title.setBorder(GuiConstants.BDR_SP_TITLE);
			add(title, BorderLayout.NORTH);
		} else {
			setBorder(GuiConstants.BDR_SP_WO_TITLE);
		}

		// このプロパティへの各コントロールは，セットアップするプロパティ
		// フレームが持つ．
		Component mainPanel = setupMainPanel();
		// setupMainPanel is called here, not in the constructor. Subclasses create their controls
		// in it, so setSystemProperty and updateSystemProperty may only be used after setupPanel.
		add(mainPanel, BorderLayout.CENTER);

		// リセットボタンを持つ場合は，フレーム下部の右端に配置する．
		if (hasRstBtn) {
			// The reset button is built only after the main panel exists, and it is given this
			// panel.
			PropertyResetButton btn = new PropertyResetButton(this);
			Box box = Box.createHorizontalBox();  // ボタンは常に右
			box.add(Box.createHorizontalGlue());
			box.add(btn);
			add(box, BorderLayout.SOUTH);
		}
	}

	/**
	 * 引数に指定されたシステムプロパティの値を，このプロパティパネルに
	 * セットします．<br>
	 * @param p システムプロパティ
	 */
	public abstract void setSystemProperty(SystemProperty p);

	/**
	 * 設定値をシステムプロパティのインスタンスに対して反映します．<br>
	 * @param p システムプロパティ
	 * @throws SystemException
	 *   設定値をシステムプロパティに反映できない場合に送出します．
	 */
	public abstract void updateSystemProperty(SystemProperty p) throws SystemException;

	/**
	 * このプロパティへの各コントロールをセットアップします．<br>
	 * 返されたコンポーネントはパネルの中央部に配置されます．
	 * @return このプロパティへの各コントロールを含むコンポーネント
	 */
	protected abstract Component setupMainPanel();
}
