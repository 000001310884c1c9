/*
 * Builds the form for one mixer input and turns it into a mixer setting on a SegmentIo. The form
 * has a name field, a video checkbox with a format box below it, and an audio checkbox, all in a
 * grid pinned to the top of the panel. The constructor runs setupGui once, and setupGui creates
 * every component that refresh and updateSegmentIo later read. updateSegmentIo passes the name and
 * an optional video and audio format to configureStreamingMixer. refresh only clears the name.
 */
package com.bralevio.gui.dialog.stream;

import com.bralevio.api.stream.AudioFormat;
import com.bralevio.api.stream.IoFormat;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamFormat;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.VideoMixerFormatBox;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * ミキサーのパネルです。
 */
public class InputMixerPanel extends JPanel implements IoListCreator {

    /** ミキサー名 */
    private static final String STR_MIXER_NAME = Messages
            .getString("InputMixerPanel.0"); //$NON-NLS-1$

    /** ミキサーの映像を有効にするチェックボタン */
    private static final String STR_USE_VIDEO_MIXER = Messages
            .getString("InputMixerPanel.1"); //$NON-NLS-1$

    /** ミキサーの音声を有効にするチェックボタン */
    private static final String STR_USE_AUDIO_MIXER = Messages
            .getString("InputMixerPanel.2"); //$NON-NLS-1$

    /** 音声フォーマット */
    private static final AudioFormat DEFAULT_AUDIO_FORMAT =
            new AudioFormat(IoFormat.PCM, 2, 16, 48000, 50.0);

    /** ミキサーの名前を編集するテキストフィールド */
    private JTextField txtMixerName = null;

    /** ミキサーの映像のON/OFF */
    private JCheckBox chkUseVidMixer = null;

    /** ミキサーの音声のON/OFF */
    private JCheckBox chkUseAudMixer = null;

    /** ミキサーの映像フォーマット選択コンボボックス */
    private VideoMixerFormatBox vidMixSrcBox = null;

    /**
     * コンストラクタ
     */
    public InputMixerPanel() {

        // setupGui must run here because all four component fields start as null and every other
        // method dereferences them.
        setupGui();

    }

    /**
     * 画面内容をリフレッシュします。
     */
    public void refresh() {

        // Only the name is cleared; the checkboxes and the chosen video format keep their state,
        // and the empty name makes updateSegmentIo do nothing until a name is typed again.
        txtMixerName.setText(""); //$NON-NLS-1$

    }

    /*
     * (非 Javadoc)
     * @see com.bralevio.gui.dialog.stream.IoListCreator#updateSegmentIo(com.bralevio.api.stream.SegmentIo)
     */
    @Override
    public void updateSegmentIo(SegmentIo segIo) {

        String desc = txtMixerName.getText();
        // An empty name leaves segIo untouched even when a checkbox is ticked; a name made only of
        // spaces has a length above zero and still goes through.
        if (desc.length() < 1) {
            return;
        }

        // 映像は映像ミキサーが選択されている場合のみ
        StreamFormat vidFmt = null;
        // When the box is unticked vidFmt stays null, so configureStreamingMixer receives null for
        // video.
        if (chkUseVidMixer.isSelected()) {
            vidFmt = vidMixSrcBox.getVideoFormat();
        }

        // 音声は音声ミキサーが選択されている場合のみ
        StreamFormat audFmt = null;
        if (chkUseAudMixer.isSelected()) {
            // Audio has no format choice in the form: ticking the box always passes the one fixed
            // DEFAULT_AUDIO_FORMAT.
            audFmt = DEFAULT_AUDIO_FORMAT;
        }

        // ミキシング入力設定
        segIo.configureStreamingMixer(desc, vidFmt, audFmt);

    }

    /**
     * GUIを構築します。
     */
    private void setupGui() {

        // ミキサー名称エリア
        JPanel pnlGrid = new JPanel(new GridBagLayout());
        pnlGrid.setBorder(GuiConstants.BDR_INNER_MAIN);
        GridBagConstraints gbcL = new GridBagConstraints();
        GridBagConstraints gbcC = new GridBagConstraints();
        gbcC.fill = GridBagConstraints.BOTH;
        gbcL.fill = GridBagConstraints.BOTH;
        // With gridy RELATIVE, GridBagLayout puts each component just below the last one added to
        // its column. So the label and the field share row 0, and the video checkbox, format box
        // and audio checkbox take rows 1, 2 and 3.
        gbcC.gridy = GridBagConstraints.RELATIVE;
        gbcL.gridy = GridBagConstraints.RELATIVE;
        gbcL.gridx = 0;
        gbcL.gridwidth = 1;
        gbcC.gridx = 1;
        gbcC.weightx = 1.0;
        // 名前ラベルとテキストフィールド
        JLabel labMixName = new JLabel(STR_MIXER_NAME);
        txtMixerName = new JTextField(""); //$NON-NLS-1$
        // The chained assignment gives both constraint objects the same insets. Only gbcL is
        // reassigned later, so gbcC keeps these insets.
        gbcL.insets = gbcC.insets = GuiConstants.INSETS_T01_B16_LR01;
        pnlGrid.add(labMixName, gbcL);
        pnlGrid.add(txtMixerName, gbcC);
        // 映像ミキサー選択チェック
        chkUseVidMixer = new JCheckBox(STR_USE_VIDEO_MIXER);
        vidMixSrcBox = new VideoMixerFormatBox();
        // A gridwidth of 2 lets the checkboxes and the format box span both the label and field
        // columns.
        gbcL.gridwidth = 2;
        gbcL.insets = GuiConstants.INSETS_TBLR01;
        pnlGrid.add(chkUseVidMixer, gbcL);
        gbcL.insets = GuiConstants.INSETS_IN_MIX_FMT_BOX;
        pnlGrid.add(vidMixSrcBox, gbcL);
        // 音声ミキサー選択チェック
        chkUseAudMixer = new JCheckBox(STR_USE_AUDIO_MIXER);
        // gbcL is reused, so its insets must be reset here or the audio checkbox would inherit the
        // format box's insets.
        gbcL.insets = GuiConstants.INSETS_TBLR01;
        pnlGrid.add(chkUseAudMixer, gbcL);

        // 上に寄せる
        JPanel panel = new JPanel(new BorderLayout());
        // Placing the grid at NORTH of a BorderLayout keeps it at its preferred height at the top
        // instead of stretching it over the whole panel.
        panel.add(pnlGrid, BorderLayout.NORTH);

        // # このオブジェクトのレイアウト
        this.setLayout(new BorderLayout());
        this.add(panel, BorderLayout.CENTER);

    }

}
