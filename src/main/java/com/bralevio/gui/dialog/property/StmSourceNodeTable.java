/*
 * Table panel that edits the list of stream source nodes of a SystemProperty through the inherited
 * table model mdlTermInf. setSystemProperty loads the property's SourceNodeInfo array into the
 * model. updateSystemProperty stops the name cell editor so a pending edit reaches the model, runs
 * the model's table check, then copies the rows into a new array and stores it in the property.
 * newNodeInfo supplies fresh SourceNodeInfo entries to the base table.
 */
package com.bralevio.gui.dialog.property;

import com.bralevio.api.stream.SourceNodeInfo;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.system.SystemProperty;

import java.util.List;

/**
 * ソースノードのテーブルを表すパネル．
 */
@SuppressWarnings("serial")
public class StmSourceNodeTable extends NodeInfoTable<SourceNodeInfo> {
  // ======================================================================
  // 定数定義部

  /** ノード名．*/
  public static final String NODE_NAME =
                               Messages.getString("StmSourceNodeTable.0");  //$NON-NLS-1$

  // ======================================================================
  // パブリックメソッド部

  /**
   * このインスタンスを表す文字列を返す．
   * @return 文字列．
   */
  @Override
  public String toString() {
    return NODE_NAME;
  }

  // ======================================================================
  // 基底クラスのメソッドのオーバライド部

  /**
   * システムプロパティ値を設定する．
   * @param property システムプロパティ値．
   */
  @Override
  public void setSystemProperty(SystemProperty property) {
    // システムプロパティ値から端子情報配列を取得
    SourceNodeInfo[] srcTerms = property.getStmSourceNodeInfoArray();
    // テーブルモデルに配列値を設定
    mdlTermInf.update(srcTerms);
  }

  /**
   * システムプロパティ値を更新する．
   * @param property システムプロパティ値．
   * @throws SystemException システムで問題が生じた場合．
   */
  @Override
  public void updateSystemProperty(SystemProperty property)
                                            throws SystemException {
    // 名前エディタセル編集停止
    nameEditor.stopCellEditing();
    // 端子情報テーブルチェック
    mdlTermInf.checkNodeInfoTable();
    // テーブルモデルからリストに取り出す
    List<SourceNodeInfo> lsTermInf = mdlTermInf.getNodeInfoTable();
    // リストから配列生成
    int size = lsTermInf.size();
    // Reached only when the check did not throw, so a rejected table leaves the property
    // unchanged. The array is sized from the list, so toArray fills it in model order; an empty
    // table stores a zero-length array.
    SourceNodeInfo[] termInfArray = new SourceNodeInfo[size];
    lsTermInf.toArray(termInfArray);
    // システムプロパティに設定
    property.setStmSourceNodeInfoArray(termInfArray);
  }

  /**
   * 新規ノード情報を生成する．
   * @return 新規ノード情報．
   */
  @Override
  protected SourceNodeInfo newNodeInfo() {
    // 新しく端子情報を生成
    SourceNodeInfo termInf = new SourceNodeInfo(null, null, true);
    // この端子情報を返す
    return termInf;
  }

}
