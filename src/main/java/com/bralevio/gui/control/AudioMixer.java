/*
 * Lists one AudioMixerInput row per mixer input in a scrolling column and applies two automatic
 * mute policies. updateAudInfoArray rebuilds the column from a new input array, reusing rows whose
 * performer id is unchanged so that their volume state survives, and unregisters rows that
 * vanished. The tiled-video names passed to setVolumeOnForTiledVideos are kept and applied after
 * every rebuild. Either only the first tiled video stays audible, when the application flag asks
 * for it, or, with the checkbox ticked, exactly the tiled ones do. Lookups between audio number
 * and performer id use the last stored input array.
 */
package com.bralevio.gui.control;

import com.bralevio.api.stream.MixerController;
import com.bralevio.gui.AppComponent;
import com.bralevio.gui.MfsGui;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.protocol.MixerInputInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class AudioMixer
		extends JPanel
		implements ActionListener {
	
	private static final String STR_AUDIO_MIXER
			= Messages.getString("AudioMixer.0"); //$NON-NLS-1$
	private static final String STR_TILED_VIDEOS_ONLY
			= Messages.getString("AudioMixer.1"); //$NON-NLS-1$

	private static final String CMD_ONLY_TILED_VIDEOS = "ONLY_TILED_VIDEOS"; //$NON-NLS-1$
	
	/**
	 * Only the width of the list and the height of the panel matter here: BorderLayout gives the
	 * west list its preferred width and stretches its height.
	 */
	private static final Dimension DIM_AUDIO_LIST_SIZE
			= new Dimension(400, 0);
	private static final Dimension DIM_AUDIO_MIXER_SIZE
			= new Dimension(0, 290);

	private MixerController mixCtlr = null;
	/**
	 * Input array from the last updateAudInfoArray call; its order defines the audio numbers used
	 * by the lookups and the row indexes.
	 */
	private MixerInputInfo[] curInfArray = null;
	/**
	 * Names of the videos currently on tiles, matched against each row's audio name. The first
	 * entry is the one kept audible in zero-tiled mode.
	 */
	private String[] tiledVidNames = null;
	private Box audMixInBox = null;
    private JCheckBox chkTiledVideoOnly = null;
	
	@Override
	public void actionPerformed(ActionEvent ev) {
		String command = ev.getActionCommand();
		if (command.equals(CMD_ONLY_TILED_VIDEOS)) {
			actHn_OnlyTiledVideos();
		}
	}
	
	public AudioMixer(MixerController mixCtlr) {
		this.mixCtlr = mixCtlr;
		setupGui();
	}
	
	public int getAudioNumberByObjectId(String objId) {
		int audNum = -1;			// not found
		
		// Linear search by performer id; returns -1 when there is no array, it is empty, or no
		// entry matches.
		if (curInfArray == null
				|| curInfArray.length == 0) {
			return audNum;
		}
		
		for (int i = 0; i < curInfArray.length; i++) {
			MixerInputInfo inf = curInfArray[i];
			String target = inf.getImportPerformerId();
			if (target.equals(objId)) {
				audNum = i;
				break;
			}
		}
		return audNum;
	}
	
	public String getAudioObjectIdByAudioNumber(int audNum) {
		String objId = null;		// not found
		
		// Returns null when there is no array, it is empty, or the audio number is at or past its
		// end.
		if (curInfArray == null
				|| curInfArray.length == 0
				|| curInfArray.length <= audNum) {
			return objId;
		}
		
		MixerInputInfo inf = curInfArray[audNum];
		objId = inf.getImportPerformerId();
		return objId;
	}
	
	public void updateAudInfoArray(MixerInputInfo[] newInfArray) {
		curInfArray = newInfArray;
		
		// The old rows are snapshotted before removal so that matching rows can be moved into the
		// new order instead of being recreated; getAudioMixerInput nulls each reused slot.
		Component[] curComps = audMixInBox.getComponents();
		audMixInBox.removeAll();
		
		if (newInfArray != null && newInfArray.length > 0) {
			int index;
			for (index = 0; index < newInfArray.length; index++) {
				MixerInputInfo newInf = newInfArray[index];
				AudioMixerInput audMixIn = getAudioMixerInput(index, newInf, curComps);
				audMixInBox.add(audMixIn);
			}
		}
		
		audMixInBox.revalidate();
		audMixInBox.repaint();
		
		// Slots still set belong to inputs that are no longer present. Their peers are
		// unregistered only after the new rows, which register themselves in their constructor,
		// are in place.
		for (Component comp : curComps) {
			if (comp != null) {
				AudioMixerInput audMixIn = (AudioMixerInput) comp;
				audMixIn.removePeerInstance();
			}
		}
		
		// Reapplies the mute policy so that new rows follow the current tiled-video names.
		adjustVolume();
	}
	
	void setVolumeOnForTiledVideos(String[] tiledVidNames) {
		// The names are kept for later rebuilds, which also call adjustVolume.
		this.tiledVidNames = tiledVidNames;
		adjustVolume();
	}
	
	private void setupGui() {
	    JLabel label = new JLabel(STR_AUDIO_MIXER);
	    label.setFont(GuiConstants.FONT_TITLE_16PT);
	    label.setBorder(GuiConstants.BDR_CONS_TAB_TITLE);
		
		audMixInBox = Box.createVerticalBox();
		JScrollPane scrollPane = new JScrollPane(
				audMixInBox,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(GuiConstants.BDR_CONS_TAB_COMPBOX);
		scrollPane.setMinimumSize(DIM_AUDIO_LIST_SIZE);
		scrollPane.setPreferredSize(DIM_AUDIO_LIST_SIZE);

		chkTiledVideoOnly = new JCheckBox(STR_TILED_VIDEOS_ONLY);
		chkTiledVideoOnly.setFocusable(false);
		chkTiledVideoOnly.setActionCommand(CMD_ONLY_TILED_VIDEOS);
		chkTiledVideoOnly.addActionListener(this);
		
		Box ctlBox = Box.createVerticalBox();
		ctlBox.setBorder(GuiConstants.BDR_CONS_TAB_COMPBOX);
		ctlBox.add(chkTiledVideoOnly);
		ctlBox.add(Box.createVerticalGlue());

		setLayout(new BorderLayout());
		setMinimumSize(DIM_AUDIO_MIXER_SIZE);
		setPreferredSize(DIM_AUDIO_MIXER_SIZE);
		add(label,     BorderLayout.NORTH);
		add(scrollPane, BorderLayout.WEST);
		add(ctlBox,    BorderLayout.CENTER);
	}

	private AudioMixerInput getAudioMixerInput(
			int                index,
			MixerInputInfo     inf,
			Component[]        curComps) {
		AudioMixerInput audMixIn = null;
		
		for (int i = 0; i < curComps.length; i++) {
			if (curComps[i] != null) {
				AudioMixerInput ami = (AudioMixerInput) curComps[i];
				String objId = inf.getImportPerformerId();
				String target = ami.getPerformerId();
				// Rows are matched by performer id. The slot is set to null so a row is reused at
				// most once and is skipped by the unregister pass in updateAudInfoArray.
				if (objId.equals(target)) {
					audMixIn = ami;
					curComps[i] = null;
					break;
				}
			}
		}
		
		if (audMixIn == null) {
			String audName = AudioVolume.getAudioName(inf);
			String objId = inf.getImportPerformerId();
			audMixIn = new AudioMixerInput(
					mixCtlr, index, audName, objId);
		} else {
			// A reused row may sit at a new position, so its index and label are updated.
			audMixIn.resetAudioIndex(index);
		}
		
		return audMixIn;
	}
	
	private void actHn_OnlyTiledVideos() {
		// Unticking turns every row's volume on; ticking mutes each row whose audio name is not a
		// tiled video name. Both paths go through setVolumeOn, which clicks a row's button only
		// when its state differs.
		if (!chkTiledVideoOnly.isSelected()) {
			Component[] comps = audMixInBox.getComponents();
			for (Component comp : comps) {
				if (comp instanceof AudioMixerInput) {
					AudioMixerInput audMixIn = (AudioMixerInput) comp;
					audMixIn.setVolumeOn(true);
				}
			}
			return;
		}
		
		volumeOnForAllTiledVideos();
	}
	
	private void adjustVolume() {
		AppComponent appComp = MfsGui.getAppComponent();
		
		// The application-wide zero-tiled setting takes precedence over the checkbox; with neither
		// active, row volumes are left as they are.
		if (appComp.isVolumeOnForZeroTiledVideo()) {
			volumeOnForZeroTiledVideo();
		}
		else if (chkTiledVideoOnly.isSelected()) {
			volumeOnForAllTiledVideos();
		}
	}
	
	private void volumeOnForAllTiledVideos() {
		// With no tiled names known, the rows are left unchanged rather than all muted.
		if (tiledVidNames == null
				|| tiledVidNames.length == 0) {
			return;
		}
		
		Component[] comps = audMixInBox.getComponents();
		for (Component comp : comps) {
			if (comp instanceof AudioMixerInput) {
				AudioMixerInput audMixIn = (AudioMixerInput) comp;
				String audName = audMixIn.getAudioName();
				boolean doVolumeOn = false;
				for (String vidName : tiledVidNames) {
					if (vidName.equals(audName)) {
						doVolumeOn = true;
						break;
					}
				}
				audMixIn.setVolumeOn(doVolumeOn);
			}
		}
	}
	
	private void volumeOnForZeroTiledVideo() {
		if (tiledVidNames == null
				|| tiledVidNames.length == 0) {
			return;
		}
		
		Component[] comps = audMixInBox.getComponents();
		for (Component comp : comps) {
			if (comp instanceof AudioMixerInput) {
				AudioMixerInput audMixIn = (AudioMixerInput) comp;
				String audName = audMixIn.getAudioName();
				boolean doVolumeOn = false;
				// Only the first tiled name stays audible; e.g. with names V1 and V2, V1's row
				// stays on and V2's row is muted.
				if (tiledVidNames[0].equals(audName)) {
					doVolumeOn = true;
				}
				audMixIn.setVolumeOn(doVolumeOn);
			}
		}
	}
	
}
