/*
 * Accepts drops of file lists and routes them by the first dropped file's path. dragEnter accepts
 * the drag as a move, and drop accepts the drop and scans the offered flavors. Each flavor equal
 * to FILE_FLAVOR is passed to acceptDroppedFileFlavor, which checks only the first file. A path
 * ending in "mfvc" restarts a session, one ending in "mfio" restarts streams for every dropped
 * file, and anything else opens a performer per readable file. The work goes through the MfsGui
 * and Console singletons, so MfsGui.setup must have run before a drop arrives.
 */
package com.bralevio.gui;

import com.bralevio.gui.console.Console;
import com.bralevio.gui.misc.PopupMessage;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.util.List;

public class FileDropHandler implements DropTargetListener {

    // /////////////////////////////////////////////////////////////////////////
    // 定数定義(General)
    // /////////////////////////////////////////////////////////////////////////

    // 定数定義：メッセージ系
    private static final String STR_CANT_READ;
    static {
        // Prefix of the warning; newStreamByFileList appends the unreadable file's path to it.
        STR_CANT_READ = Messages.getString("FileDropHandler.0");
    }

    // 定数定義

    /**
     * ファイル・ドロップ機能が提供するデータフレーバである.
     * 当該ハンドラーは、本フレーバをもつ転送可能データのドロップを受け付ける.
     * このデータフレーバで表現されるデータの内部形式は java.util.List{@code <}java.io.File{@code >} である.
     * 本データフレーバは DataFlavor.javaFileListFlavor と同値である.
     */
    public final static DataFlavor FILE_FLAVOR = DataFlavor.javaFileListFlavor;

    // ///////////////////////////////////////
    // 実装インターフェース : DropTargetListener
    // ///////////////////////////////////////

    /**
     * ドラッグ操作がドロップ・ターゲット領域に入ったときに呼び出される、DropTargetListener の実装メソッドである.
     */
    @Override
    public void dragEnter(DropTargetDragEvent ev) {
        // The drag is accepted as a move on entry, and the other drag callbacks do nothing, so the
        // drag is never rejected later.
        ev.acceptDrag(DnDConstants.ACTION_MOVE);

        return;
    }

    /**
     * ドラッグ操作がドロップ・ターゲット領域内に留まる間に呼び出される、DropTargetListener の実装メソッドである.
     */
    @Override
    public void dragOver(DropTargetDragEvent ev) {
        return;
    }

    /**
     * ドロップ動作が変更されたときに呼び出される、DropTargetListener の実装メソッドである.
     */
    @Override
    public void dropActionChanged(DropTargetDragEvent ev) {
        return;
    }

    /**
     * ドロップ操作の最中に呼び出される、DropTargetListener の実装メソッドである.
     */
    @Override
    public void drop(DropTargetDropEvent ev) {

        try {
            // The drop is accepted before the transfer data is read in evHn_AcceptedFlavor.
            ev.acceptDrop(DnDConstants.ACTION_MOVE);
            evHn_AcceptedFlavor(ev);
            // Success is reported only when flavor handling returned without a checked exception.
            ev.dropComplete(true);
        } catch (UnsupportedFlavorException ignored) {
            // Both checked failures, an unsupported flavor or an I/O error while reading the data,
            // end the drop as failed.
            ev.dropComplete(false);
        } catch (IOException ignored) {
            ev.dropComplete(false);
        }

        return;
    }

    /**
     * ドラッグ操作がドロップ・ターゲット領域を離れたときに呼び出される、DropTargetListener の実装メソッドである.
     */
    @Override
    public void dragExit(DropTargetEvent ev) {
        return;
    }

    /**
     * 転送可能データのうち、ファイル一覧のフレーバをもつものを処理する.
     */
    private void evHn_AcceptedFlavor(DropTargetDropEvent ev)
            throws UnsupportedFlavorException, IOException {
        Transferable trans = ev.getTransferable();
        DataFlavor[] flavors = trans.getTransferDataFlavors();

        // Every offered flavor is checked, and each entry equal to FILE_FLAVOR handles the file
        // list.
        for (int i = 0; i < flavors.length; i++) {
            DataFlavor flavor = flavors[i];

            if (flavor.equals(FILE_FLAVOR)) {
                acceptDroppedFileFlavor(trans);
            }
        }
        return;
    }

    // ///////////////////////////////////////
    // Operation
    // ///////////////////////////////////////

    public void acceptDroppedFileFlavor(Transferable trans)
            throws UnsupportedFlavorException, IOException {
        // For the standard file-list flavor the transfer data is a java.util.List of File, which
        // is why the unchecked cast is suppressed.
        @SuppressWarnings("unchecked")
        List<File> lsFile = (List<File>) trans.getTransferData(FILE_FLAVOR);

        // An empty list ends handling without any action.
        if (lsFile.size() == 0) {
            return;
        }
        // Only the first file chooses the branch; for example, dropping [a.mfio, b.mp4] sends both
        // files to restartStreams.
        File file = lsFile.get(0);
        String fileName = file.getAbsolutePath();

        // The suffix test is case-sensitive and runs on the full absolute path.
        if (fileName.endsWith("mfvc")) {
            MfsGui mfsGui = MfsGui.getInstance();
            mfsGui.restartSession(fileName);
        } else if (fileName.endsWith("mfio")) {
            restartStreams(lsFile);
        } else {
            newStreamByFileList(lsFile);
        }
    }

    /**
     * When *.mfio files are dropped, this method is invoked to restart streams.
     *
     * @param ls dropped files
     */
    private void restartStreams(List<File> ls) {
        MfsGui mfsGui = MfsGui.getInstance();

        // Each file is loaded on its own, and MfsGui.restartStreams shows a warning for any file
        // that fails to load.
        for (File file : ls) {
            String fileName = file.getAbsolutePath();
            mfsGui.restartStreams(fileName);
        }
    }

    private void newStreamByFileList(List<File> ls) {
        MfsGui mfsGui = MfsGui.getInstance();

        for (File file : ls) {

            // An unreadable file gets a warning and is skipped, while the remaining files are
            // still processed.
            if (file.canRead() == false) {
                PopupMessage.warning(mfsGui, STR_CANT_READ + file);
                continue;
            }
            Console console = Console.getInstance();
            // One performer is created for each readable file.
            console.newPerformer(mfsGui, file);
        }
    }

}
