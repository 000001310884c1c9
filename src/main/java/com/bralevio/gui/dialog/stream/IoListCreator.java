package com.bralevio.gui.dialog.stream;

import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.system.SystemException;

/**
 * 入力情報を作成するために各パネルが実装すべきインターフェースです。
 */
public interface IoListCreator {

    /**
     * 選択された入力情報で segIo を更新します。
     * 
     * @param segIo 更新する segIo
     * @throws SystemException 更新中にエラーが発生したとき
     */
    public abstract void updateSegmentIo(SegmentIo segIo)
            throws SystemException;

}
