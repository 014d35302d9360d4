package be.calvivio.kaltura;

import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.os.Handler;
import android.util.Rational;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.mediarouter.app.MediaRouteButton;

import be.calvivio.R;
import be.calvivio.pip.CustomPipActions;
import be.calvivio.util.AndroidVersioningUtil;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.kaltura.playkit.PlayerEvent;
import com.kaltura.playkit.player.TextTrack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class KalturaControls {

	/**
	 * Reference to the parent KalturaView
	 */
	private final KalturaView kalturaView;
	/**
	 * Reference to the fullscreen fragment if active
	 */
	private FullscreenDialogFragment fullscreenDialogFragment;
	/**
	 * Reference to the parent activity
	 */
	private final ReactActivity activity;
	/**
	 * Reference to the parent view
	 */
	private final View controls;
	/**
	 * Whether the player is currently shown fullscreen
	 */
	private boolean isFullscreen;

	private boolean controlsVisible;

	private Timer hideControlsTimer;

	private List<TextTrack> textTracks;

	private TextTrack currentlyPlayingTextTrack;
	/**
	 * We keep track of the subtitlesListVisible state, if the user taps outside of the subtitle list, it should disappear,
	 * this allows us to prevent the user from pausing the video while tapping on the video
	 */
	private boolean subtitlesListVisible;
	/**
	 * Picture in Picture support, toggled from React Native. Disabled by default.
	 */
	private boolean allowPip = false;

	/**
	 * Set when playback has ended, so the next play starts from the beginning
	 */
	private boolean isEnded;

	private boolean isLive;

	private final Handler handler;

	private boolean isMuted;

	private boolean isScrollingInVideo;

	private boolean wasPlayingBeforeSliding;

	private RemoteAction pipPlayAction;

	private RemoteAction pipPauseAction;


	public KalturaControls(KalturaView kalturaView, ReactActivity activity) {
		this.kalturaView = kalturaView;
		this.activity = activity;
		this.controls = LayoutInflater.from(this.kalturaView.getContext()).inflate(R.layout.kaltura_video_controls, kalturaView.getKalturaPlayer().getPlayerView());
		this.handler = new Handler();
		//set the subtitle list button to disabled by default
		final Button toggleSubtitlesListButton = controls.findViewById(R.id.toggle_subtitles_list_button);
		toggleSubtitlesListButton.setTextColor(Color.argb(122, 255, 255, 255));
		toggleSubtitlesListButton.setClickable(false);
		//push the subtitle list to the back
		View subtitleListLayout = controls.findViewById(R.id.video_subtitles_list);
		subtitleListLayout.setVisibility(View.INVISIBLE);
		this.sendViewToBack((View)subtitleListLayout.getParent());


		setupPauseButton();
		setupMuteButton();
		setupFullscreen();
		setupDurationSliderAndLiveText();
		setupHideShow();
		setupSubtitleListToggle();
		setupTracksAvailableListener();
		setupCastButton();
		setupSkipTimeButtons();
		if (AndroidVersioningUtil.isOreoOrHigher()) {
			//this is only supported on oreo.
			this.pipPlayAction = this.createRemoteAction(CustomPipActions.play.getActionName(), android.R.drawable.ic_media_play, 1000);
			this.pipPauseAction = this.createRemoteAction(CustomPipActions.pause.getActionName(), android.R.drawable.ic_media_pause, 1001);
		}
		this.hideControlsTimer = new Timer();
		this.toggleControls(false);
	}

	//////////////////////////////////////////////////////////
	// Helper methods for showing and hiding video controls //
	//////////////////////////////////////////////////////////
	private void stopHideTimer() {
		// A cancelled Timer cannot schedule again, so a fresh Timer replaces it; startHideTimer
		// must only run after this or on a timer that is still alive.
		this.hideControlsTimer.cancel();
		this.hideControlsTimer = new Timer();
	}

	private void restartHideTimer() {
		this.stopHideTimer();
		this.startHideTimer();
	}

	private void startHideTimer() {
		// The task runs on the Timer's own thread, so the hide is posted to the handler to touch
		// views on the thread that built this object.
		this.hideControlsTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(() -> {
					// Controls stay visible while casting, since casting shows them permanently.
					if (!KalturaControls.this.kalturaView.isCasting())
						KalturaControls.this.toggleControls(false);
				});
			}
		}, 5000);
	}

	private void setupHideShow() {
		this.kalturaView.getKalturaPlayer().getPlayerView().setOnTouchListener((v, event) -> {
			if (this.kalturaView.isCasting()) {
				//if we are casting, something else is handling the overlays
				return false;
			}

			//if the subtitle tab is open, we should not pause/connect the touch event to a tap anywhere on the screen
			if (this.subtitlesListVisible && this.isViewInBounds(controls.findViewById(R.id.video_controls_bottom_bar), (int) event.getRawX(), (int) event.getRawY())) {
				return false;
			}


			// In tap-for-fullscreen mode the first tap only enters fullscreen and does not toggle
			// the controls.
			if (this.kalturaView.getTapForFullscreen() && !this.isFullscreen) {
				final Button fullscreenButton = this.controls.findViewById(R.id.video_fullscreen);//just send the fullscreen button
				this.onFullscreenButtonClick(fullscreenButton);
				return false;
			}


			if (this.controlsVisible && this.isViewInBounds(controls.findViewById(R.id.video_controls_bottom_bar), (int) event.getRawX(), (int) event.getRawY())) {
				return false;
			}


			this.toggleControls(!this.controlsVisible);//toggle controls if tapped outside of tab
			// Returns the result of performClick so the view's click handling and accessibility
			// still fire for the tap.
			return v.performClick();
		});
	}


	/**
	 * Compares raw coordinates with the view's on-screen rectangle.
	 */
	private boolean isViewInBounds(View view, int x, int y) {
		Rect outRect = new Rect();
		int[] location = new int[2];
		view.getDrawingRect(outRect);
		view.getLocationOnScreen(location);
		outRect.offset(location[0], location[1]);
		return outRect.contains(x, y);
	}


	/**
	 * Hiding also stops the timer and closes the subtitle list, so the list can never stay open
	 * behind hidden controls.
	 */
	private void toggleControls(boolean show) {
		View kalturaControls = controls.findViewById(R.id.video_controls_parent);

		if(show) {
			kalturaControls.setVisibility(View.VISIBLE);
			// Callers that re-show the controls rely on restartHideTimer elsewhere; calling show
			// twice schedules a second task on the same timer.
			this.startHideTimer();
			this.controlsVisible = true;
		} else {
			kalturaControls.setVisibility(View.INVISIBLE);
			this.stopHideTimer();
			this.hideSubtitleList();
			this.controlsVisible = false;
		}
	}


	//////////////////////////////////////////////////////////////////////
	// Helper methods for duration, sliding and video position/playhead //
	//////////////////////////////////////////////////////////////////////
	private void setupDurationSliderAndLiveText() {
		final SeekBar durationSlider = controls.findViewById(R.id.video_seekbar);
		final TextView durationText = controls.findViewById(R.id.video_timestamp);

		//initialize the max duration
		this.kalturaView.getKalturaPlayer().addListener(this.kalturaView, PlayerEvent.durationChanged, event -> durationSlider.setMax((int) event.duration));

		//update the timer
		this.kalturaView.getKalturaPlayer().addListener(this.kalturaView, PlayerEvent.playheadUpdated, event -> {
			// While the user drags, playhead updates must not move the thumb, or the drag would
			// fight the player's position.
			if (!this.isScrollingInVideo) {
				//update the slider
				durationSlider.setProgress((int) event.position);
			}

			// Any view that reports playhead progress claims the active slot, but never takes it
			// from another view that is currently casting.
			if (KalturaModule.hasActiveKalturaView()) {
				KalturaView activeKalturaView = KalturaModule.instance.getActiveKalturaView();
				if (activeKalturaView != this.kalturaView) {
					if (!activeKalturaView.isCasting())
						KalturaModule.instance.setActiveKalturaView(this.kalturaView);
				}
			} else {
				KalturaModule.instance.setActiveKalturaView(this.kalturaView);
			}
		});

		//this will allow us to drag the slider without the background video capturing the events
		durationSlider.setOnTouchListener((v, event) -> {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Disallow ScrollView to intercept touch events.
					durationSlider.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
					// Allow ScrollView to intercept touch events.
					durationSlider.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				default:
					break;
			}

			// The event is passed on by hand because returning true consumes it before the
			// SeekBar's own handling.
			durationSlider.onTouchEvent(event);
			return true;
		});


		durationSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				//keep the controls visible while sliding
				KalturaControls.this.stopHideTimer();
				//remember whether to continue the video afterwards
				KalturaControls.this.wasPlayingBeforeSliding = KalturaControls.this.kalturaView.getKalturaPlayer().isPlaying();
				//pause video while sliding
				KalturaControls.this.kalturaView.getKalturaPlayer().pause();
				//this is to stop the slider updating
				KalturaControls.this.isScrollingInVideo = true;
				//the video is paused, allow the screen to sleep again
				KalturaControls.this.allowScreenToSleep();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				//restart the auto-hide timer
				KalturaControls.this.startHideTimer();
				//continue video if it was playing before sliding
				if (KalturaControls.this.wasPlayingBeforeSliding) {
					KalturaControls.this.kalturaView.getKalturaPlayer().play();
					KalturaControls.this.keepScreenAwake();
				}
				//sliding has ended
				KalturaControls.this.isScrollingInVideo = false;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				//convert the ms to a date here, shifted back by one hour, which formatting in GMT+1 undoes
				Date dateFromMillis = new Date(progress - 3600000L);

				//if the # of hours is greater than 0, show 00:00:00 time format, else, only minutes and seconds
				SimpleDateFormat format = new SimpleDateFormat(dateFromMillis.getTime() >= 0 ? "HH:mm:ss" : "mm:ss");
				format.setTimeZone(TimeZone.getTimeZone("GMT+1"));
				durationText.setText(format.format(dateFromMillis));

				//make sure we are allowed to actually change the current position
				if (fromUser) {
					long currentPosition = KalturaControls.this.kalturaView.getKalturaPlayer().getCurrentPosition();
					long newPosition = progress;

					// Seeks only when the new position differs from the player's position by more
					// than one second either way, so small drifts between slider and playhead do
					// not trigger a seek.
					long diffCurrentAndNewPosition = currentPosition - newPosition;

					if (diffCurrentAndNewPosition > 1000 || diffCurrentAndNewPosition < -1000)
						KalturaControls.this.kalturaView.getKalturaPlayer().seekTo(newPosition);
				}
			}
		});
	}


	//////////////////////////////////////////
	// Helper methods for fullscreen button //
	//////////////////////////////////////////
	private void setupFullscreen() {
		final Button fullscreenButton = controls.findViewById(R.id.video_fullscreen);

		//add the onclick listener for the fullscreen button
		fullscreenButton.setOnClickListener(this::onFullscreenButtonClick);
	}


	private void onFullscreenButtonClick(View v) {
		if (this.isFullscreen) {
			// Leaving fullscreen moves the player view back into the inline view; it must be
			// re-added after the dialog is destroyed so it has no other parent.
			this.fullscreenDialogFragment.destroy();
			this.kalturaView.addView(this.kalturaView.getKalturaPlayer().getPlayerView());
			((Button) v).setText("\uea56");
			// In tap-for-fullscreen mode leaving fullscreen hides the controls and mutes again,
			// matching the unmute done on entry.
			if (KalturaControls.this.kalturaView.getTapForFullscreen()) {
				this.toggleControls(false);
				this.toggleMuted(true);
			}
			this.isFullscreen = false;
			this.kalturaView.refreshViewChildrenLayout();
		} else {
			// The player view is detached here before the dialog is shown so the dialog can attach
			// it in onCreated.
			this.kalturaView.removeView(kalturaView.getKalturaPlayer().getPlayerView());
			this.showFullscreenDialog();
			((Button) v).setText("\uea58");
			if (this.kalturaView.getTapForFullscreen())
				this.toggleMuted(false);
			this.isFullscreen = true;
		}
		this.restartHideTimer();
	}


	private void showFullscreenDialog() {
		FragmentManager fm = activity.getSupportFragmentManager();
		this.fullscreenDialogFragment = new FullscreenDialogFragment();
		FragmentTransaction ft = fm.beginTransaction();

		//set the orientation as landscape when opening the fullscreen
		if(this.fullscreenDialogFragment.getActivity() != null)
			this.fullscreenDialogFragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		this.fullscreenDialogFragment.setFullscreenDialogListener(new FullscreenDialogFragment.FullscreenDialogListener() {
			@Override
			public void onCreated(LinearLayout layout) {
				// Removes the view from this layout first in case it is already a child, so
				// addView does not fail on an existing parent.
				layout.removeView(kalturaView.getKalturaPlayer().getPlayerView());
				layout.addView(kalturaView.getKalturaPlayer().getPlayerView());
			}

			@Override
			public void onPause() {
				//pause the video and leave fullscreen before possibly switching to pip mode
				KalturaControls.this.togglePlaying(false, true);
				this.onBackPress();
				if(KalturaControls.this.allowPip){
					//resume playback before switching to pip
					KalturaControls.this.togglePlaying(true, true);
					KalturaControls.this.startPip();
				}else{
					KalturaControls.this.togglePlaying(false, true);
				}
				KalturaControls.this.kalturaView.refreshViewChildrenLayout();
			}

			@Override
			public void onBackPress() {
				KalturaControls.this.fullscreenDialogFragment.destroy();
				KalturaControls.this.kalturaView.addView(KalturaControls.this.kalturaView.getKalturaPlayer().getPlayerView());
				((Button) KalturaControls.this.controls.findViewById(R.id.video_fullscreen)).setText("\uea56");
				KalturaControls.this.isFullscreen = false;
				KalturaControls.this.kalturaView.refreshViewChildrenLayout();
			}
		});
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Added over the activity's content with a back stack entry so the system back button can
		// close fullscreen.
		ft.add(android.R.id.content, this.fullscreenDialogFragment).addToBackStack("fullscreenVideo").commit();
	}


	////////////////////////////////////
	// Helper methods for mute button //
	////////////////////////////////////
	private void setupMuteButton() {
		final Button muteUnmuteButton = controls.findViewById(R.id.video_mute_unmute);

		//mute/unmute
		muteUnmuteButton.setOnClickListener(view -> {
			this.toggleMuted(!this.isMuted);
			this.restartHideTimer();
		});
	}

	//////////////////////////////////////////
	// Helper methods for play/pause button //
	//////////////////////////////////////////
	private void setupPauseButton() {
		final Button playPauseButton = controls.findViewById(R.id.video_play_pause);

		//show the play icon once the video has ended
		this.kalturaView.getKalturaPlayer().addListener(this.kalturaView, PlayerEvent.ended, event -> {
			playPauseButton.setText("\uea5b");
			this.isEnded = true;
		});


		playPauseButton.setOnClickListener(view -> {
			if (this.kalturaView.getKalturaPlayer().isPlaying()) {
				this.togglePlaying(false, true);
			} else {
				//at the end of a video, when the user clicks on the play button, the video will start from the beginning
				if(this.isEnded) {
					this.isEnded = false;
					this.kalturaView.getKalturaPlayer().seekTo(0L);
				}
				this.togglePlaying(true, true);
			}
			this.restartHideTimer();
		});
	}


	///////////////////////////////////////////////////////
	// Helper methods for closed captions / subtitles UI //
	///////////////////////////////////////////////////////
	private void setupTracksAvailableListener() {
		final Button toggleSubtitlesListButton = controls.findViewById(R.id.toggle_subtitles_list_button);

		//keep a track of the available text tracks / captions, this will help us decide if we should show the captions tab (can not be empty)
		this.kalturaView.getKalturaPlayer().addListener(this.kalturaView, PlayerEvent.tracksAvailable, event -> {
			// Only non-empty track lists are kept, so an event with no text tracks leaves the
			// previous list and button state unchanged.
			if (event.tracksInfo.getTextTracks().size() > 0) {
				this.textTracks = event.tracksInfo.getTextTracks();
				//set the subtitle list button to enabled
				toggleSubtitlesListButton.setClickable(true);
				toggleSubtitlesListButton.setTextColor(Color.WHITE);
				//if we have a language defined in our config, use this to define the default language
				this.selectDefaultSubtitleInAppLanguageIfPresent();
			}
		});

	}


	private void setupSubtitleListToggle() {
		final Button toggleSubtitlesListButton = controls.findViewById(R.id.toggle_subtitles_list_button);
		final LinearLayout subtitleListLayout = controls.findViewById(R.id.video_subtitles_list);

		toggleSubtitlesListButton.setOnClickListener(v -> {
			//check if we have captions available
			if(this.hasTextTracks()) {
				if(!this.subtitlesListVisible) {
					//add subtitle items
					for (int i = 0; i < this.textTracks.size(); i++) {
						//create subtitle item
						View subtitleItemButton = this.createSubtitleItemButton(this.textTracks.get(i));
						// Items are inserted from index 1 because index 0 of the list layout is
						// the title; hideSubtitleList and the item click handler rely on that
						// offset.
						subtitleListLayout.addView(subtitleItemButton, i + 1);
					}

					//show the subtitle list layout
					subtitleListLayout.setVisibility(View.VISIBLE);
					//this will bring the subtitle list and its parent to the front so it will be clickable
					((View)subtitleListLayout.getParent()).bringToFront();
					toggleSubtitlesListButton.setTextColor(Color.argb(255, 182, 155, 86));
					//keep track of the state of the subtitles list
					this.subtitlesListVisible = true;
					this.kalturaView.refreshViewChildrenLayout();
				} else {
					this.hideSubtitleList();
				}

				//re-trigger invisibility timer
				this.restartHideTimer();
			}
		});
	}


	private boolean hasTextTracks() {
		return (this.textTracks != null && this.textTracks.size() > 0);
	}


	private void selectDefaultSubtitleInAppLanguageIfPresent() {
		//usually only called after track changes, this will help us define if we should have the captions
		//in the default set language
		if(KalturaModule.language != null && this.hasTextTracks()) {
			for (TextTrack track : this.textTracks) {
				if (track.getLanguage() != null && track.getLanguage().equalsIgnoreCase(KalturaModule.language)) {
					//if we have a match, play the captions and highlight the line
					this.kalturaView.getKalturaPlayer().changeTrack(track.getUniqueId());
					this.currentlyPlayingTextTrack = track;
					return;
				}
			}
		}
	}


	private void hideSubtitleList() {
		if(this.subtitlesListVisible) {
			final Button toggleSubtitlesListButton = controls.findViewById(R.id.toggle_subtitles_list_button);
			final LinearLayout subtitleListLayout = controls.findViewById(R.id.video_subtitles_list);

			//remove all subtitle items, keeping the title
			for (int i = subtitleListLayout.getChildCount() - 1; i > 0; i--)
				subtitleListLayout.removeViewAt(i);

			//hide the subtitle list layout
			subtitleListLayout.setVisibility(View.INVISIBLE);
			//this will bring the subtitle list to the back so it won't capture clicks
			this.sendViewToBack((View)subtitleListLayout.getParent());

			toggleSubtitlesListButton.setTextColor(Color.WHITE);
			//keep track of the state of the subtitles list
			this.subtitlesListVisible = false;
		}
	}


	/**
	 * Re-adding the child at index 0 draws it below its siblings, so it no longer receives touches
	 * over them.
	 */
	public void sendViewToBack(final View child) {
		final ViewGroup parent = (ViewGroup)child.getParent();
		if (null != parent) {
			parent.removeView(child);
			parent.addView(child, 0);
		}
	}


	private View createSubtitleItemButton(final TextTrack textTrack) {
		final LinearLayout subtitleListLayout = controls.findViewById(R.id.video_subtitles_list);
		final View subtitleItemLayout = LayoutInflater.from(subtitleListLayout.getContext()).inflate(R.layout.subtitle_item_text_view, subtitleListLayout, false);
		final View checkmark = subtitleItemLayout.findViewById(R.id.video_subtitle_item_checkmark);
		//set the title
		((TextView) subtitleItemLayout.findViewById(R.id.video_subtitle_item_title)).setText(textTrack.getLabel());
		//hide/show checkmark
		checkmark.setVisibility(this.currentlyPlayingTextTrack != textTrack? View.INVISIBLE : View.VISIBLE);

		subtitleItemLayout.setOnClickListener(v -> {
			//play the captions (changeTrack) and highlight the line
			this.currentlyPlayingTextTrack = textTrack;
			this.kalturaView.getKalturaPlayer().changeTrack(textTrack.getUniqueId());

			//first child is title
			for (int i = 1; i < subtitleListLayout.getChildCount(); i++) {
				final View child = subtitleListLayout.getChildAt(i);
				final View subtitleItemCheckmark = child.findViewById(R.id.video_subtitle_item_checkmark);

				// Child i maps to textTracks.get(i - 1) because of the title at index 0; this
				// holds only while the list was built from the same textTracks.
				subtitleItemCheckmark.setVisibility(this.currentlyPlayingTextTrack != this.textTracks.get(i - 1) ? View.INVISIBLE : View.VISIBLE);
			}

			this.restartHideTimer();
		});
		return subtitleItemLayout;
	}


	/////////////////////////////////
	// Helper methods live HH:MM:SS/Live video button
	/////////////////////////////////
	public void toggleLiveControls(boolean isLive) {
		View liveText = controls.findViewById(R.id.video_live_button);
		liveText.setVisibility(isLive ? View.VISIBLE : View.INVISIBLE);
		View timeNonLive = controls.findViewById(R.id.video_timestamp);
		timeNonLive.setVisibility(isLive ? View.INVISIBLE : View.VISIBLE);
		View seekBar = controls.findViewById(R.id.video_seekbar);
		seekBar.setVisibility(isLive ? View.GONE : View.VISIBLE);
		View seekBackwardsButton = controls.findViewById(R.id.video_button_backwards);
		seekBackwardsButton.setVisibility(isLive ? View.GONE : View.VISIBLE);
		View seekForwardsButton = controls.findViewById(R.id.video_button_forwards);
		seekForwardsButton.setVisibility(isLive ? View.GONE : View.VISIBLE);
		this.isLive = isLive;
	}


	/////////////////////////////////////////////////////////////////
	// Helper methods toggling pause functioning of KalturaPlayer //
	////////////////////////////////////////////////////////////////
	public void togglePlaying(boolean isPlaying, boolean updatePlayer) {
		final Button playPauseButton = controls.findViewById(R.id.video_play_pause);

		//toggle button
		if(isPlaying) {
			playPauseButton.setText("\ue9a3");
			//play kaltura player
			if (!this.kalturaView.getKalturaPlayer().isPlaying() && updatePlayer)
				this.kalturaView.getKalturaPlayer().play();
			//if this is a live video, it would be nice to seek to the live position
			if(this.isLive)
				this.kalturaView.getKalturaPlayer().seekTo(this.kalturaView.getKalturaPlayer().getDuration());
			//if playing, prevent the screen from going to sleep
			this.keepScreenAwake();
			this.kalturaView.refreshViewChildrenLayout();
		} else {
			playPauseButton.setText("\uea5b");
			//pause kaltura player
			if (this.kalturaView.getKalturaPlayer().isPlaying() && updatePlayer)
				this.kalturaView.getKalturaPlayer().pause();
			//if paused, the screen may finally go to sleep.
			this.allowScreenToSleep();
		}

		// While already in PiP the window's actions are refreshed once play/pause is applied, so the
		// play/pause button matches the new state.
		if(AndroidVersioningUtil.isOreoOrHigher() && this.activity.isInPictureInPictureMode()) {
			this.activity.setPictureInPictureParams(this.getPictureInPictureParams());
		}
	}


	/////////////////////////////////////////////////////////////////
	// Helper methods toggling PIP functioning of KalturaPlayer //
	////////////////////////////////////////////////////////////////
	public void togglePip(boolean allowPip) {
		this.allowPip = allowPip;
	}


	/**
	 * Picture-in-picture mode can be queried from Nougat on, while entering it with params here
	 * needs Oreo.
	 */
	public boolean isPlayerInPipMode() {
		if (AndroidVersioningUtil.isNougatOrHigher()) {
			return this.activity.isInPictureInPictureMode();
		}
		return false;
	}


	public void startPip() {
		if (this.allowPip && AndroidVersioningUtil.isOreoOrHigher()) {
			this.toggleControls(false);
			this.activity.enterPictureInPictureMode(this.getPictureInPictureParams());
		}
	}


	private PictureInPictureParams getPictureInPictureParams() {
		View playerView = this.kalturaView.getKalturaPlayer().getPlayerView();
		List<RemoteAction> actions = new ArrayList<>();
		// Exactly one action is shown: play when the player is not playing, pause otherwise.
		actions.add(!KalturaControls.this.kalturaView.getKalturaPlayer().isPlaying() ? this.pipPlayAction : this.pipPauseAction);

		return new PictureInPictureParams.Builder()
				.setAspectRatio(new Rational(playerView.getWidth(), playerView.getHeight()))
				.setActions(actions)
				.build();
	}



	/////////////////////////////////////////////////////////////////
	// Helper methods toggling mute functioning of KalturaPlayer //
	////////////////////////////////////////////////////////////////
	public void toggleMuted(boolean isMuted) {
		final Button muteUnmuteButton = controls.findViewById(R.id.video_mute_unmute);
		//mute player
		this.kalturaView.getKalturaPlayer().setVolume(isMuted ? 0 : 1);
		//toggle button
		muteUnmuteButton.setText(isMuted ? "\uea5f" : "\uea61");
		//keep track of state
		this.isMuted = isMuted;

		//notify the DOM element through React (RCTEvent)
		WritableMap params = Arguments.createMap();
		params.putBoolean("isMuted", isMuted);
		this.kalturaView.sendEvent(CustomKalturaEvents.onIsMutedChange.getEventName(), params);
	}


	private void keepScreenAwake() {
		if(this.activity != null)
			this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}


	private void allowScreenToSleep() {
		if(this.activity != null)
			this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void setupSkipTimeButtons() {
		final Button buttonBackwards = controls.findViewById(R.id.video_button_backwards);
		final Button buttonForwards = controls.findViewById(R.id.video_button_forwards);

		buttonBackwards.setOnClickListener(view -> {
			if (!this.kalturaView.getKalturaPlayer().isLive()) {
				long currentPos = this.kalturaView.getKalturaPlayer().getCurrentPosition();
				// Skips 30,000 ms back or forward from the current position; the value is not
				// clamped, so near either end it may fall outside 0 to duration.
				this.kalturaView.getKalturaPlayer().seekTo(currentPos - 30000);
				this.restartHideTimer();
			}
		});

		buttonForwards.setOnClickListener(view -> {
			if (!this.kalturaView.getKalturaPlayer().isLive()) {
				long currentPos = this.kalturaView.getKalturaPlayer().getCurrentPosition();
				this.kalturaView.getKalturaPlayer().seekTo(currentPos + 30000);
				this.restartHideTimer();
			}
		});
	}


	public boolean isFullscreen() {
		return this.isFullscreen;
	}

	//////////////////////////
	// Setup cast button
	//////////////////////////
	private void setupCastButton() {
		MediaRouteButton mediaRouteButton = controls.findViewById(R.id.video_casting);
		CastButtonFactory.setUpMediaRouteButton(this.activity.getApplicationContext(), mediaRouteButton);
	}


	/**
	 * The request code differs per action (1000 for play, 1001 for pause) so the two
	 * PendingIntents stay distinct despite sharing the same action string; the extra carries the
	 * action name.
	 */
	private RemoteAction createRemoteAction(String actionName, int icon, int requestCode) {
		Intent intent = new Intent("PIP_CONTROLS");
		intent.putExtra("action", actionName);
		final PendingIntent pendingIntent = PendingIntent.getBroadcast(this.activity, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
		final Icon remoteActionIcon = Icon.createWithResource(this.activity, icon);
		return new RemoteAction(remoteActionIcon, actionName, actionName, pendingIntent);
	}


	///////////////////////////////////////
	// Helper methods for casting display
	///////////////////////////////////////
	public void toggleCastOverlay(boolean isCasting) {
		// The controls are shown on both transitions, and the hide timer skips hiding while
		// casting, so they stay up during casting.
		this.toggleControls(true);//always show controls when casting/not casting

		//toggle show overlay/disable controls
		this.toggleButtonInteractivityWithId(R.id.video_cast_overlay, isCasting);
		this.toggleButtonInteractivityWithId(R.id.video_mute_unmute, !isCasting);
		this.toggleButtonInteractivityWithId(R.id.toggle_subtitles_list_button, !isCasting);
		this.toggleButtonInteractivityWithId(R.id.video_timestamp, !isCasting);
		this.toggleButtonInteractivityWithId(R.id.video_button_forwards, !isCasting);
		this.toggleButtonInteractivityWithId(R.id.video_button_backwards, !isCasting);
		this.toggleButtonInteractivityWithId(R.id.video_seekbar, !isCasting);
		this.toggleButtonInteractivityWithId(R.id.video_play_pause, !isCasting);
		this.toggleButtonInteractivityWithId(R.id.video_fullscreen, !isCasting);
	}


	/**
	 * Disabled views are also set GONE, so the cast overlay appears only while casting and the
	 * other controls only when not casting.
	 */
	private void toggleButtonInteractivityWithId(int id, boolean enable) {
		View toggableView = controls.findViewById(id);
		toggableView.setEnabled(enable);
		toggableView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}


	public boolean isMuted() {
		return this.isMuted;
	}
}
