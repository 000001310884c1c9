/*
 * Wraps a FltFilterSelector so the source filter list in a SystemProperty can be chosen and
 * ordered. setupMainPanel builds the selector from the source names InternalComponentManager
 * reports. setSystemProperty loads the property's current names into the chosen list, and
 * updateSystemProperty writes the chosen list back in order. setupMainPanel must run first,
 * because it creates pnlFltSelector. PropertyPanel.setupPanel calls it.
 */
package com.bralevio.gui.dialog.property;

import com.bralevio.api.stream.InternalComponentManager;
import com.bralevio.api.system.SystemProperty;

import java.awt.Component;
import java.util.List;

/**
 * システムプロパティで有効な外部フィルタのうち，ソースとなるフィルタの
 * 構成を選択するパネルです．<br>
 * <br>
 */
public class FltSourceFilter extends PropertyPanel {
	/** このパネルのタイトルを保持します．*/
	private static final String TITLE_PANEL;
	/** 登録されているフィルタフレームのタイトルを保持します． */
	private static final String STR_DS_FILTER;
	/** 選択されたフィルタフレームのタイトルを保持します． */
	private static final String STR_SELECTED;
	static {
		// The titles are read once when the class loads and are fixed afterwards.
		TITLE_PANEL = Messages.getString("PnlExtSourceFilter.0");
		STR_DS_FILTER = Messages.getString("PnlExtSourceFilter.1");
		STR_SELECTED = Messages.getString("PnlExtSourceFilter.2");
	}

	/** フィルタセレクタを保持します． */
	private FltFilterSelector pnlFltSelector = null;

	/**
	 * このパネルのコンポーネントタイトルを返します．<br>
	 */
	@Override
	public String toString() {
		return TITLE_PANEL;
	}

	/**
	 * このパネルにおける現在のシステムプロパティをセットします．<br>
	 * この場合，システム上の現在のプロパティではなく，編集途中の
	 * ローカルなプロパティになります．
	 */
	@Override
	public void setSystemProperty(SystemProperty p) {
		// A null array leaves the chosen list empty, because setSelectedFilterNames skips null.
		String[] srcFlts = p.getExtSourceFilterNames();
		pnlFltSelector.setSelectedFilterNames(srcFlts);
	}

	/**
	 * 編集された外部フィルタのソースリストを，システムプロパティに対して
	 * 設定します．<br>
	 */
	@Override
	public void updateSystemProperty(SystemProperty p) {
		// The array is never null. An empty selection stores a zero-length array.
		String[] fltNames = pnlFltSelector.getSelectedFilterNames();
		p.setExtSourceFilterNames(fltNames);
	}

	/**
	 * このパネルの中央部分を構成するコンポーネントを生成し，設定します．<br>
	 * @return このパネルの中央部分を構成するコンポーネント
	 */
	@Override
	protected Component setupMainPanel() {
		// The registered names come from the shared manager instance. A null list shows as an
		// empty left list.
		InternalComponentManager icMgr = InternalComponentManager.getInstance();
		List<String> lsFltName = icMgr.getInternalSourceList();

		pnlFltSelector = new FltFilterSelector(
				STR_DS_FILTER, STR_SELECTED, lsFltName);
		return pnlFltSelector;
	}
}
