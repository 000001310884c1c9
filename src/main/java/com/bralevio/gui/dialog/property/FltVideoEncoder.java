/*
 * Applies the same selector pattern as the source filter panel to video encoder names. The left
 * list comes from the manager's video encoder list, and the property's encoder names are read into
 * and written back from the ordered right list. setupMainPanel creates pnlFltSelector, so it must
 * run before setSystemProperty or updateSystemProperty.
 */
package com.bralevio.gui.dialog.property;

import com.bralevio.api.stream.InternalComponentManager;
import com.bralevio.api.system.SystemProperty;

import java.awt.Component;
import java.util.List;

/**
 * エンコーダパネルです．<br>
 * <br>
 */
public class FltVideoEncoder extends PropertyPanel {
	/** このパネルのタイトルを保持します．*/
	private static final String TITLE_PANEL;
	/** 登録されている選択可能エンコーダリストのラベルタイトル */
	private static final String STR_VID_REG_LABEL =
			Messages.getString("PnlExtVideoEncoder.1"); //$NON-NLS-1$
	/** 選択されたエンコーダリストのラベルタイトル */
	private static final String STR_VID_SEL_LABEL =
			Messages.getString("PnlExtVideoEncoder.2"); //$NON-NLS-1$

	static {
		// The two list labels are set by their field initialisers, which run before this block
		// because they come earlier in the class.
		TITLE_PANEL = Messages.getString("PnlExtVideoEncoder.0"); //$NON-NLS-1$
	}

	/** フィルタセレクタを保持します． */
	private FltFilterSelector pnlFltSelector = null;

	/**
	 * このパネルのコンポーネントタイトルを返します．<br>
	 * @return このパネルのタイトル
	 */
	@Override
	public String toString() {
		return TITLE_PANEL;
	}

	/** {@inheritDoc} */
	@Override
	public void setSystemProperty(SystemProperty p) {
		// A null array leaves the chosen list empty.
		String[] vidEncs = p.getExtVideoEncoderNames();
		pnlFltSelector.setSelectedFilterNames(vidEncs);
	}

	/** {@inheritDoc} */
	@Override
	public void updateSystemProperty(SystemProperty p) {
		// The array follows the arrow-set order and is empty, never null, when nothing is chosen.
		String[] vidEncs = pnlFltSelector.getSelectedFilterNames();
		p.setExtVideoEncoderNames(vidEncs);
	}

	/**
	 * 登録されているエンコーダを選択するフィルタセレクタを生成して返します．<br>
	 * @return フィルタセレクタ
	 */
	@Override
	protected Component setupMainPanel() {
		// The registered names are fetched once, when the panel is built, so encoders added later
		// do not appear in this panel.
		InternalComponentManager icMgr = InternalComponentManager.getInstance();
		List<String> lsVidEncName = icMgr.getInternalVideoEncoderList();

		pnlFltSelector = new FltFilterSelector(
				STR_VID_REG_LABEL, STR_VID_SEL_LABEL, lsVidEncName);
		return pnlFltSelector;
	}

}
