package com.bralevio.gui.dialog.property;

import com.bralevio.api.system.SystemException;
import com.bralevio.api.util.NodeInfo;
import com.bralevio.gui.misc.StringCheck;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * 接続先情報テーブルのテーブルモデル実装です．<br>
 * @param <E_NodeInfo>
 *   接続先情報の実装クラス
 *
 */
@SuppressWarnings("serial")
public class NodeInfoTableModel<E_NodeInfo extends NodeInfo> extends AbstractTableModel
		implements Comparator<E_NodeInfo> {
	/** 接続先選択コラムの表示ヘッダ文字列を保持します．*/
	private static final String COL_CHECK_BOX;
	/** 接続先名コラムの表示ヘッダ文字列を保持します．*/
	private static final String COL_NODE_NAME;
	/** 接続先アドレスコラムの表示ヘッダ文字列を保持します．*/
	private static final String COL_NODE_ADDR;
	static {
		COL_CHECK_BOX = " "; //$NON-NLS-1$
		COL_NODE_NAME = Messages.getString("NodeInfoTableModel.0"); //$NON-NLS-1$
		COL_NODE_ADDR = Messages.getString("NodeInfoTableModel.1"); //$NON-NLS-1$
	}

	/** テーブルカラムの表示文字列を保持します．*/
	private static final String[] COLUMN_NAME =
		{COL_CHECK_BOX, COL_NODE_NAME, COL_NODE_ADDR};

	/** 接続先名が正しく入力されていない場合のメッセージを保持します．*/
	private static final String STR_INPUT_NODE_NAME;
	/** 接続先アドレスの入力チェック例外情報を報知する文字列を保持します．*/
	private static final String FSTR_INVALID_NODE_ADDR;
	static {
		STR_INPUT_NODE_NAME = Messages.getString("NodeInfoTableModel.3");
		FSTR_INVALID_NODE_ADDR = Messages.getString("NodeInfoTableModel.2");
	}

	/** 接続先情報のリストを保持します．*/
	private List<E_NodeInfo> lsNodeInf = null;

	/**
	 * このモデルが保持する行数を返します．<br>
	 * @return このモデルの行数
	 */
	@Override
	public int getRowCount() {
		int size = lsNodeInf.size();
		return size;
	}

	/**
	 * このモデルが保持するカラム数を返します．<br>
	 * @return このモデルのカラム数
	 */
	@Override
	public int getColumnCount() {
		return COLUMN_NAME.length;
	}

	/**
	 * 指定された行，カラムにおける値を返します．<br>
	 * 行，カラムは 0 オリジンです．
	 * @param row 行
	 * @param col カラム
	 * @return 指定された行，カラムにおける値
	 */
	@Override
	public Object getValueAt(int row, int col) {
		Object obj = null;
		int size = lsNodeInf.size();
		// Rows past the end return null instead of throwing. A negative row still reaches List.get
		// and throws.
		if (size <= row) {
			return obj;
		}
		NodeInfo inf = lsNodeInf.get(row);
		switch (col) {
		case 0: obj = inf.isSelected();        break;
		case 1: obj = inf.getNodeName();       break;
		case 2: obj = inf.getHostnameOrAddress(); break;
		default: /* IGNORE */
		}
		return obj;
	}

	/**
	 * 指定されたカラムの名前を返します．<br>
	 * @param col カラム
	 * @return 指定されたカラムの名前
	 */
	@Override
	public String getColumnName(int col) {
		return COLUMN_NAME[col];
	}

	/**
	 * 指定されたカラムにおけるセル要素の表示クラスを返します．<br>
	 * @param col カラム
	 * @return 指定されたカラムにおけるセル要素の表示クラス
	 */
	@Override
	public Class<?> getColumnClass(int col) {
		Class<?> cls = String.class;
		switch (col) {
		case 0: cls = Boolean.class; break;
		case 1: cls = String.class;  break;
		case 2: cls = String.class;  break;
		default: /* IGNORE */
		}
		return cls;
	}

	/**
	 * 接続情報テーブルモデルの，指定された行，カラムがユーザによる編集を
	 * 許可するかどうかを返します．<br>
	 * @param row 行
	 * @param col カラム
	 * @return 指定された行，カラムの要素の編集可能ならば {@code true}
	 */
	@Override
	public boolean isCellEditable(int row, int col) {
		// Every cell is editable, including the check box column.
		boolean editable = true;
		// 選択列は編集可能にしておく．
		// この場合は，チェックボックス．
		return editable;
	}

	/**
	 * 指定された行，カラムにオブジェクトをセットします．<br>
	 * 行，カラムは 0 オリジンです．
	 * @param value 行，カラムに設定するオブジェクト．
	 * @param row 行
	 * @param col カラム
	 */
	@Override
	public void setValueAt(Object value, int row, int col) {
		int size = lsNodeInf.size();
		if (size <= row) {
			return;
		}
		NodeInfo inf = lsNodeInf.get(row);
		switch (col) {
		case 0: {
			// Because column 0 is declared as Boolean, JTable passes a Boolean here. Any other
			// type throws ClassCastException.
			Boolean isSelected = (Boolean)value;
			inf.setSelected(isSelected);
			break;
			}
		case 1: inf.setNodeName((String)value);           break;
		case 2: inf.setHostnameOrAddress((String)value); break;
		default: /* IGNORE */
		}
	}

	/**
	 * 引数に指定された 2 つの接続先情報を比較し，接続先名に対して
	 * {@code String} の compareTo を適用した値を返します．<br>
	 */
	@Override
	public int compare(E_NodeInfo ti0, E_NodeInfo ti1) {
		String tn0 = ti0.getNodeName();
		String tn1 = ti1.getNodeName();
		// A null node name on either side throws NullPointerException. The sort in
		// checkNodeInfoTable runs only after every row has passed isValidName.
		int res = tn0.compareTo(tn1);
		return res;
	}

	/** コンストラクタ */
	NodeInfoTableModel() {
		lsNodeInf = new ArrayList<E_NodeInfo>();
	}

	/**
	 * このテーブルモデルに対して新しい情報の配列をセットします．<br>
	 * 既にこのモデル内に保持している内容はクリアされ，引数に指定された
	 * 配列の要素でリストが再構成されます．<br>
	 * @param infArray 接続先情報の配列
	 */
	void update(E_NodeInfo[] infArray) {
		// A null array leaves the current rows untouched instead of clearing them. The elements
		// are stored as given, so edits in the table change those same objects.
		if (infArray == null) {
			return;
		}

		lsNodeInf.clear();
		for (E_NodeInfo inf : infArray) {
			lsNodeInf.add(inf);
		}

		fireTableDataChanged();
	}

	/**
	 * 接続先情報の正当性を検査し，正しい場合には名前順にソートして
	 * テーブルを更新します．<br>
	 * @throws SystemException 接続先情報が正しくない場合に送出
	 */
	void checkNodeInfoTable() throws SystemException {
		// テーブルの接続先情報のすべてが正しいかどうかを調査する．
		Iterator<E_NodeInfo> itTermInf = lsNodeInf.iterator();
		while (itTermInf.hasNext()) {
			NodeInfo inf = itTermInf.next();

			// 接続先名に対して正しい接続名を設定しているか．
			String nodeName = inf.getNodeName();
			// The first invalid row stops the check with an exception, and no sorting is done.
			// Rows before it may already have had their IPv6 text rewritten below.
			if (!StringCheck.isValidName(nodeName)) {
				throw new SystemException(STR_INPUT_NODE_NAME);
			}

			// 正しい IP アドレス又はホスト名を指定しているかどうか．
			String address = inf.getHostnameOrAddress();
			InetAddress validAddr = StringCheck.getValidAddress(address);
			if (validAddr == null) {
				// nullの場合は有効でないので例外を送出する
				throw new SystemException(
						String.format(FSTR_INVALID_NODE_ADDR, address));
			}
			// IPv6 表記の場合には，アドレス文字列から取得した
			// InetAddress の表記をセットする．
			if (validAddr instanceof Inet6Address
					&& address.contains(":")) { //$NON-NLS-1$
				Inet6Address i6a = (Inet6Address)validAddr;
				// Only text containing ':' is rewritten, so a host name that resolves to IPv6
				// keeps its name. A literal is replaced by the form getHostAddress gives.
				inf.setHostnameOrAddress(i6a.getHostAddress());
			}
		}
		// 問題なければ，接続先名の順に並び替えてテーブルを更新する．
		Collections.sort(lsNodeInf, this);
		fireTableDataChanged();
	}

	/**
	 * このモデルで保持されている接続先情報のリストを返します．<br>
	 * @return 接続先情報のリスト
	 */
	List<E_NodeInfo> getNodeInfoTable() {
		// This returns the live list. Changes made through it are not reported to the table.
		return lsNodeInf;
	}

	/**
	 * 新しい接続先情報を追加します．<br>
	 * @param inf 接続先情報インスタンス
	 */
	void addRow(E_NodeInfo inf) {
		lsNodeInf.add(inf);
		fireTableDataChanged();
	}

	/**
	 * テーブルの選択行を削除します．<br>
	 * 削除対象の選択行は，インデックスの値が昇順になっているとは
	 * 限りません．<br>
	 * @param remRows 選択行インデックスの配列
	 */
	void removeRows(int[] remRows) {
		// 昇順に並び替えて，下の行から消す．
		Arrays.sort(remRows);
		// Deleting from the highest index down keeps the lower indexes valid. Example: rows {3, 1}
		// sort to {1, 3}, then 3 is removed, then 1. Arrays.sort reorders the caller's array in
		// place.
		for (int i = remRows.length - 1; i >= 0; i--) {
			lsNodeInf.remove(remRows[i]);
		}
		fireTableDataChanged();
	}
}
