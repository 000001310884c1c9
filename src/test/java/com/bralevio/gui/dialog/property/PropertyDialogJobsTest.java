/*
 * Drives the system property dialogs from the console menu and the mixer switch box, and checks
 * that changes reach SystemProperty.getCurrentProperty(). Each flow opens a dialog with open,
 * moves to a page by its tree node text, edits controls found by their localized labels, and
 * presses Apply or Cancel. The test then waits for the dialog to hide before reading the property.
 * j10 covers page groups, saving to JSON, Cancel and Reset; j11 covers the relay server and source
 * node tables; j12 covers the playout module buttons and the mixer format. Changes made in j12 are
 * put back in a finally block.
 */
package com.bralevio.gui.dialog.property;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralevio.api.session.RelayServerInfo;
import com.bralevio.api.stream.PreferredPlayoutModule;
import com.bralevio.api.stream.PreferredPlayoutModule.PlayoutModule;
import com.bralevio.api.stream.VideoFormat;
import com.bralevio.api.stream.SourceNodeInfo;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Constants;
import com.bralevio.api.util.ObjectIo;
import com.bralevio.gui.AppHarness;
import com.bralevio.gui.MfsGui;
import com.bralevio.gui.MixerSwitchBox;
import com.bralevio.gui.console.ConsoleMenu;
import com.bralevio.gui.misc.TextButton;
import com.bralevio.gui.misc.VideoMixerFormatBox;

import java.awt.Dialog;
import java.io.File;
import java.util.Arrays;

import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The system property dialog as the user reaches it (J10-J12). */
@Timeout(value = 3, unit = TimeUnit.MINUTES)
class PropertyDialogJobsTest {

    /**
     * The Apply label is read once and used to press Apply in every dialog below.
     */
    private static final String STR_APPLY = Messages.getString("SystemPropertyPanel.1"); //$NON-NLS-1$

    @Test
    void j10GroupsPagesApplyCancelReset() throws Exception {
        AppHarness.start();
        SystemProperty cur = SystemProperty.getCurrentProperty();
        boolean before = cur.isSysLogResourceStatus();
        String label = Messages.getString("SysLog.4"); //$NON-NLS-1$

        // five groups; a page shows when its node is chosen; Apply keeps and saves the value
        Dialog dlg = open(ConsoleMenu.STR_MI_SYSTEM_PROPERTY);
        // The tree model's root holds one child per property group.
        TreeNode root = AppHarness.edt(() -> (TreeNode) AppHarness.find(dlg, JTree.class, t -> true)
            .getModel().getRoot());
        assertEquals(5, root.getChildCount());
        // the WMV encoder settings show their values (fields not squeezed to nothing)
        selectPage(dlg, Messages.getString("CodecWmv.0")); //$NON-NLS-1$
        // The grandparent check picks fields on the WMV encoder page, and the width limit fails
        // the wait if layout has squeezed them to almost nothing.
        AppHarness.waitFor(() -> AppHarness.find(dlg, javax.swing.JTextField.class, f -> f.isShowing()
            && f.getParent().getParent() instanceof CodecWmvEncodeParams && f.getWidth() > 20) != null);
        selectPage(dlg, Messages.getString("SysLog.0")); //$NON-NLS-1$
        // Clicking flips the checkbox, so after Apply the value must be the opposite of before.
        click(dlg, JCheckBox.class, label);
        // a decimal standard-deviation tolerance is kept as typed
        selectPage(dlg, Messages.getString("PnlSysResourceMonitor.0")); //$NON-NLS-1$
        // The tolerance field is found by matching its text to the current value as
        // Double.toString writes it, for example 3.0 gives "3.0".
        String tol = Double.toString(cur.getSysSdToleranceValue());
        AppHarness.edt(() -> AppHarness.find(dlg, javax.swing.JTextField.class,
            f -> f.isShowing() && tol.equals(f.getText())).setText("2.5")); //$NON-NLS-1$
        AppHarness.press(dlg, STR_APPLY);
        AppHarness.waitFor(() -> !dlg.isShowing());
        assertEquals(!before, cur.isSysLogResourceStatus());
        assertEquals(2.5, cur.getSysSdToleranceValue(), 1e-9);
        // The settings file is read back from the user folder to prove Apply also saved the
        // flipped value, not only set it in memory.
        SystemProperty saved = (SystemProperty) ObjectIo.loadAsJson(
            new File(SystemProperty.getUserFolderName(), "SystemProperty.json").getPath(), //$NON-NLS-1$
            SystemProperty.class);
        assertEquals(!before, saved.isSysLogResourceStatus());

        // Cancel drops a change
        open(ConsoleMenu.STR_MI_SYSTEM_PROPERTY);
        selectPage(dlg, Messages.getString("SysLog.0")); //$NON-NLS-1$
        click(dlg, JCheckBox.class, label);
        AppHarness.press(dlg, Constants.STR_CANCEL);
        AppHarness.waitFor(() -> !dlg.isShowing());
        // Cancel drops the second flip, so the value still reads as it did after the first Apply.
        assertEquals(!before, cur.isSysLogResourceStatus());

        // Reset restores the page's defaults (after asking); Apply takes them
        open(ConsoleMenu.STR_MI_SYSTEM_PROPERTY);
        selectPage(dlg, Messages.getString("SysLog.0")); //$NON-NLS-1$
        click(dlg, TextButton.class, Messages.getString("PropertyResetButton.0")); //$NON-NLS-1$
        // Reset asks before acting, and YES lets it go ahead.
        AppHarness.answer(AppHarness.YES);
        boolean def = SystemProperty.getDefaultProperty().isSysLogResourceStatus();
        // The checkbox already shows the default before Apply, so Reset changes only the page, and
        // Apply writes it to the property.
        assertEquals(def, AppHarness.edt(() -> AppHarness.find(dlg, JCheckBox.class,
            c -> label.equals(c.getText())).isSelected()));
        AppHarness.press(dlg, STR_APPLY);
        AppHarness.waitFor(() -> !dlg.isShowing());
        assertEquals(def, cur.isSysLogResourceStatus());
    }

    @Test
    void j11RelayServerAndSourceNodeLists() throws Exception {
        AppHarness.start();
        SystemProperty cur = SystemProperty.getCurrentProperty();

        // relay servers (Session menu): add a row, a bad address is refused, a good one kept
        // (a bracketed name is refused without any name lookup)
        Dialog dlg = open(ConsoleMenu.STR_MI_RELAY_SERVER);
        // The bracketed host is refused when Apply is pressed, and the dialog stays open.
        TableModel mdl = addRow(dlg, SesRelayServerTable.class, "relayB", "[bad host]"); //$NON-NLS-1$ //$NON-NLS-2$
        AppHarness.press(dlg, STR_APPLY);
        // The refusal comes as a message whose text names the bad address; answering OK closes it.
        assertTrue(AppHarness.answer(AppHarness.OK).contains("[bad host]")); //$NON-NLS-1$
        // Column 2 of the new last row holds the address; a loopback address replaces the bad one.
        AppHarness.edt(() -> mdl.setValueAt("127.0.0.42", mdl.getRowCount() - 1, 2)); //$NON-NLS-1$
        AppHarness.press(dlg, STR_APPLY);
        AppHarness.waitFor(() -> !dlg.isShowing());
        assertTrue(Arrays.stream(cur.getRelayServerInfoArray()).anyMatch(
            (RelayServerInfo r) -> "relayB".equals(r.getNodeName()) //$NON-NLS-1$
                && "127.0.0.42".equals(r.getHostnameOrAddress()))); //$NON-NLS-1$

        // source nodes (Audio and video menu): add, select, apply; then remove it again
        int num = cur.getStmSourceNodeInfoArray().length;
        open(ConsoleMenu.STR_MI_SOURCE_NODE);
        TableModel srcMdl = addRow(dlg, StmSourceNodeTable.class, "nodeB", "127.0.0.43"); //$NON-NLS-1$ //$NON-NLS-2$
        // Column 0 is the row's selection flag, which must come through as isSelected on the
        // stored node.
        AppHarness.edt(() -> srcMdl.setValueAt(Boolean.TRUE, srcMdl.getRowCount() - 1, 0));
        AppHarness.press(dlg, STR_APPLY);
        AppHarness.waitFor(() -> !dlg.isShowing());
        SourceNodeInfo[] nodes = cur.getStmSourceNodeInfoArray();
        assertEquals(num + 1, nodes.length);
        assertTrue(Arrays.stream(nodes).anyMatch(n -> "nodeB".equals(n.getNodeName()) && n.isSelected())); //$NON-NLS-1$

        open(ConsoleMenu.STR_MI_SOURCE_NODE);
        AppHarness.edt(() -> {
            JTable tbl = table(dlg, StmSourceNodeTable.class);
            for (int i = 0; i < tbl.getRowCount(); i++) {
                // Column 1 holds the node name; the matching row is selected so the remove button
                // acts on it.
                if ("nodeB".equals(tbl.getValueAt(i, 1))) { //$NON-NLS-1$
                    tbl.setRowSelectionInterval(i, i);
                }
            }
        });
        click(dlg, AbstractButton.class, Messages.getString("NodeInfoTable.2")); //$NON-NLS-1$
        AppHarness.press(dlg, STR_APPLY);
        AppHarness.waitFor(() -> !dlg.isShowing());
        assertEquals(num, cur.getStmSourceNodeInfoArray().length);
    }

    @Test
    void j12MixerSwitchBox() throws Exception {
        MfsGui gui = AppHarness.start();
        SystemProperty cur = SystemProperty.getCurrentProperty();
        VideoFormat fmt = cur.getSysVideoMixerFormat();
        MixerSwitchBox box = AppHarness.edt(() -> AppHarness.find(gui, MixerSwitchBox.class, b -> true));
        // Each switch box button sets the preferred playout module at once, with no dialog.
        click(box, TextButton.class, com.bralevio.gui.Messages.getString("MixerSwitchBox.1")); //$NON-NLS-1$
        assertEquals(PlayoutModule.STREAM_VIEWER, PreferredPlayoutModule.getPlayoutModule());
        click(box, TextButton.class, com.bralevio.gui.Messages.getString("MixerSwitchBox.2")); //$NON-NLS-1$
        assertEquals(PlayoutModule.SYSTEM_MIXER, PreferredPlayoutModule.getPlayoutModule());

        // Update opens the mixer page; an applied format shows in the label
        String update = com.bralevio.gui.Messages.getString("MixerSwitchBox.3"); //$NON-NLS-1$
        TextButton btn = AppHarness.edt(() -> AppHarness.find(box, TextButton.class,
            b -> update.equals(b.getText())));
        AppHarness.click(btn);
        // Update opens the property dialog at the mixer page, and waitDialog hands it back.
        Dialog dlg = AppHarness.waitDialog(null);
        try {
            AppHarness.edt(() -> {
                JComboBox<?> cb = AppHarness.find(AppHarness.find(dlg, VideoMixerFormatBox.class,
                    p -> true), JComboBox.class, c -> true);
                // Moves to the next format and wraps at the end, for example index 2 of 3 items
                // goes to 0, so the choice always differs if there are two or more items.
                cb.setSelectedIndex((cb.getSelectedIndex() + 1) % cb.getItemCount());
            });
            AppHarness.press(dlg, STR_APPLY);
            AppHarness.waitFor(() -> !dlg.isShowing());
            VideoFormat now = cur.getSysVideoMixerFormat();
            // Formats are compared as width x height strings, so only a change in size counts.
            assertNotEquals(fmt.getWidth() + "x" + fmt.getHeight(), now.getWidth() + "x" + now.getHeight()); //$NON-NLS-1$ //$NON-NLS-2$
            String text = AppHarness.edt(() -> AppHarness.find(box, JLabel.class,
                l -> l.getText() != null && l.getText().contains("pixel")).getText()); //$NON-NLS-1$
            assertTrue(text.contains(now.getWidth() + "x" + now.getHeight()), text); //$NON-NLS-1$
        } finally {
            // The original mixer format is put back and applied even if an assertion failed.
            cur.setSysVideoMixerFormat(fmt);
            SystemProperty.applyUpdates();
        }
    }

    // ---------------------------------------------------------------------------------

    /** Chooses the console menu item and waits for the property dialog. */
    private static Dialog open(String item) throws Exception {
        // The item is chosen without waiting on it, so the call returns while the dialog is open,
        // and waitDialog then returns that dialog.
        AppHarness.menuItemLater(item);
        return AppHarness.waitDialog(null);
    }

    private static void selectPage(Dialog dlg, String name) throws Exception {
        AppHarness.edt(() -> {
            JTree tree = AppHarness.find(dlg, JTree.class, t -> true);
            // Rows are matched on the node's text; if none matches nothing is selected, and if
            // several match the last one stays selected.
            for (int i = 0; i < tree.getRowCount(); i++) {
                if (name.equals(tree.getPathForRow(i).getLastPathComponent().toString())) {
                    tree.setSelectionRow(i);
                }
            }
        });
    }

    private static <T extends AbstractButton> void click(java.awt.Component root, Class<T> type,
            String text) throws Exception {
        AbstractButton btn = AppHarness.edt(() -> AppHarness.find(root, type, b -> text.equals(b.getText())));
        AppHarness.click(btn);
    }

    private static JTable table(Dialog dlg, Class<? extends NodeInfoTable<?>> page) {
        return AppHarness.find(AppHarness.find(dlg, page, p -> true), JTable.class, t -> true);
    }

    /** Presses the page's Add button and types the name and address into the new row. */
    private static TableModel addRow(Dialog dlg, Class<? extends NodeInfoTable<?>> page, String name,
            String addr) throws Exception {
        // The page is often shown just after the dialog opens, so this waits for it before
        // pressing its Add button.
        AppHarness.waitFor(() -> AppHarness.find(dlg, page, p -> p.isShowing()) != null);
        click(AppHarness.edt(() -> AppHarness.find(dlg, page, p -> true)), AbstractButton.class,
            Messages.getString("NodeInfoTable.1")); //$NON-NLS-1$
        TableModel mdl = AppHarness.edt(() -> table(dlg, page).getModel());
        AppHarness.edt(() -> {
            // Add appends the new row at the end; column 1 takes the name and column 2 the
            // address.
            int row = mdl.getRowCount() - 1;
            mdl.setValueAt(name, row, 1);
            mdl.setValueAt(addr, row, 2);
        });
        return mdl;
    }
}
