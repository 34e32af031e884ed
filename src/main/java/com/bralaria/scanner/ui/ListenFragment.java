/*
 * Plays one feed and shows its details and playback state. onCreate picks the feed from, in order,
 * a search query, the "feed_id" argument, the last segment of a "_uri" argument, or else the feed
 * nearest to the stored or a freshly requested location, found by CalculateNearestFeed off the
 * main thread. Once the feed is known, it is recorded and handed to MediaPlayerService. The
 * playing, buffering and stopped flags change only through "action_state" broadcasts, received
 * between onResume and onPause, and they drive the buttons and status label. The favorite button
 * stores or deletes a Favorite keyed by the "feed_id" argument.
 */
package com.bralaria.scanner.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bralaria.persistence.Persistence;
import com.bralaria.persistence.PreferencesAdapter;
import com.bralaria.scanner.R;
import com.bralaria.scanner.bean.AppState;
import com.bralaria.scanner.bean.Favorite;
import com.bralaria.scanner.bean.LatestLocation;
import com.bralaria.scanner.bean.Settings;
import com.bralaria.scanner.media.MediaPlayerService;
import com.bralaria.scanner.ui.phone.PoliceCodesActivity;
import com.bralaria.scanner.util.LocationHelper;
import com.bralaria.scanner.util.NearestLocationHelper;
import com.bralaria.scanner.util.PackagesUtils;
import com.bralaria.scanner.util.RadioUtils;
import com.bralaria.scanner.util.ToastUtils;
import com.radioreference.model.County;
import com.radioreference.model.Feed;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ListenFragment extends Fragment implements View.OnClickListener {

    /**
     * Hours on a 12-hour clock, minutes and an AM/PM marker for the time label.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("hh:mm a");
    private final MediaPlayer mMediaPlayer = new MediaPlayer();
    private final TimeReceiver mTimeReceiver = new TimeReceiver();
    private Feed mFeed;
    private boolean mIsFavorite;
    private String mStreamUrl;
    /**
     * Before the first state broadcast the fragment counts as stopped and buffering, so
     * updateStatusLabel hides both Stop and Play and shows the stopped text.
     */
    private boolean mPlaying = false, mBuffering = true, mStopped = true;

    private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            // Missing extras fall back to the same values the fields start with.
            mPlaying = intent.getBooleanExtra("extra_state_playing", false);
            mBuffering = intent.getBooleanExtra("extra_state_buffering", true);
            mStopped = intent.getBooleanExtra("extra_state_stopped", true);
            updateStatusLabel();
        }
    };

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listen_fragment, null, false);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 marks that no feed id was passed.
        long feedId = getArguments().getLong("feed_id", -1);
        // A search intent wins over any id argument.
        if (Intent.ACTION_SEARCH.equals(getActivity().getIntent().getAction())) {
            // Single quotes are doubled to fit inside the SQL literal, and MessageFormat turns
            // each '' of the pattern into one quote. Example: O'Hare becomes O''Hare, giving the
            // clause description LIKE '%O''Hare%'. The first feed whose description contains the
            // text is used.
            String query = getActivity().getIntent().getExtras().getString("query").replace("'", "''");
            String where = MessageFormat.format("description LIKE ''%{0}%''", query);
            mFeed = Persistence.quick(getActivity()).findFirst(Feed.class, where, null);
            // No match ends the activity; returning here leaves mStreamUrl unset.
            if (mFeed == null) {
                getActivity().finish();
                return;
            } else {
                feedId = mFeed.getId();
            }
        }
        final PreferencesAdapter prefs = Persistence.getPreferenceAdapter(getActivity());
        if (feedId == -1) {
            // The id is read from the URI's last path segment; a non-numeric segment leaves -1 and
            // falls through to the nearest-feed search.
            if (getArguments().containsKey("_uri")) {
                try {
                    Uri data = (Uri) getArguments().get("_uri");
                    feedId = Long.parseLong(data.getLastPathSegment());
                } catch (NumberFormatException e) {
                    //ignore
                }
            }
            if (feedId == -1) {
                final LatestLocation latestLocation = prefs.retrieve(LatestLocation.class);
                // A stored position of exactly 0,0 counts as never set.
                final boolean locationNotSet = latestLocation.getLatitude() == 0 && latestLocation.getLongitude() == 0;
                if (locationNotSet) {
                    LocationHelper locationHelper = LocationHelper.getInstance(getActivity());
                    locationHelper.requestLocation(new LocationHelper.LocationResult() {
                        @Override public void gotLocation(Location location) {
                            // Without a location no feed is chosen: only a calculating dialog, if
                            // one is showing, is removed, and mFeed stays null.
                            if (location == null) {
                                // no location was received, so remove the calculating dialog
                                final FragmentManager fm = getFragmentManager();
                                if (fm != null) {
                                    Fragment fragment = fm.findFragmentByTag(CalculatingNearestFeedDialog.TAG);
                                    FragmentTransaction transaction = fm.beginTransaction();
                                    if (transaction != null && fragment != null) {
                                        transaction.remove(fragment);
                                        // commitAllowingStateLoss avoids the exception a plain
                                        // commit throws once the activity state has been saved,
                                        // which a late callback can hit.
                                        transaction.commitAllowingStateLoss();
                                    }
                                }
                            } else {
                                // Uses the location passed in; the helper stores it only after
                                // its callbacks.
                                LatestLocation fix = new LatestLocation();
                                fix.setProvider(location.getProvider());
                                fix.setLatitude(location.getLatitude());
                                fix.setLongitude(location.getLongitude());
                                new CalculateNearestFeed(fix).execute();
                            }
                        }
                    });
                } else {
                    // A stored position skips the location request and goes straight to the
                    // nearest-feed search.
                    new CalculateNearestFeed(latestLocation).execute();
                }
                // The feed arrives later in CalculateNearestFeed.onPostExecute, so mFeed and
                // mStreamUrl stay null until then.
                return;
            }
        }
        // mFeed is already set only on the search path; otherwise the feed is loaded by id.
        if (mFeed == null) {
            Feed feed = new Feed();
            feed.setId(feedId);
            mFeed = Persistence.quick(getActivity()).findFirst(feed);
        }
        // An id with no stored feed shows an error and closes the activity.
        if (mFeed == null) {
            ToastUtils.showErrorToast(getActivity(), R.string.couldnt_load_feed);
            getActivity().finish();
        } else {
            // recordFeed runs first so the "feed_id" argument and the latest feed match the stream
            // that starts.
            recordFeed();
            mStreamUrl = RadioUtils.getStreamUrl(mFeed);
            MediaPlayerService.playStream(getActivity(), mStreamUrl, mFeed.getDescription());
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View root = getView();
        root.findViewById(R.id.btn_play).setOnClickListener(this);
        root.findViewById(R.id.btn_stop).setOnClickListener(this);
        root.findViewById(R.id.btn_police_codes).setOnClickListener(this);
        root.findViewById(R.id.btn_mark_as_favorite).setOnClickListener(this);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "digital.ttf");
        // These seven labels use the bundled digital font; the font asset is loaded again on each
        // call.
        List<Integer> ids = Arrays.asList(R.id.lbl_feed_listener, R.id.lbl_feed_bitrate, R.id.lbl_feed_name, R.id.lbl_feed_genre, R.id.lbl_feed_location, R.id.lbl_feed_status, R.id.lbl_time);
        for (Integer id : ids) {
            ((TextView) root.findViewById(id)).setTypeface(typeface);
        }

        // The favorite flag is read before updateUi so the favorite icon matches it from the
        // start.
        readFavoriteState();
        updateUi();

        View bottomBar = getActivity().findViewById(R.id.bottom_bar);
        Settings settings = Persistence.quickPref(getActivity(), Settings.class);
        // The bar gets its background only when the app PackagesUtils checks is absent and the
        // reminder is on. Otherwise it is made INVISIBLE, which keeps its space in the layout.
        if (!PackagesUtils.isLife360AppInstalled(getActivity()) && settings.upgradeReminderEnabled()) {
            bottomBar.setBackgroundResource(R.drawable.background_noise_little);
        } else {
            bottomBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override public void onResume() {
        super.onResume();
        // Both receivers are unregistered in onPause, so the state and time are read again here.
        getActivity().registerReceiver(mStateReceiver, new IntentFilter("action_state"));
        getActivity().registerReceiver(mTimeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        updateUi();
    }

    @Override public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            // unregisterReceiver throws for a receiver that is not registered; each call is
            // guarded on its own so the second still runs if the first fails.
            try {
                getActivity().unregisterReceiver(mStateReceiver);
            } catch (Exception ignored) {
            }
            try {
                getActivity().unregisterReceiver(mTimeReceiver);
            } catch (Exception ignored) {
            }
        }
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        mMediaPlayer.release();
    }

    @Override public void onClick(View view) {
        if (getActivity() == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_play:
                Button button = (Button) view;
                // The current label picks the action: exactly "Play" starts the stream and any
                // other text pauses it. The label flips at once, before any state broadcast
                // arrives.
                if (button.getText().toString().equals("Play")) {
                    // mFeed is still null while the nearest feed is being computed or when no
                    // location was found; pressing Play then ends the activity.
                    if (mFeed == null) {
                        ToastUtils.showErrorToast(getActivity(), R.string.error_playing_stream);
                        getActivity().finish();
                        return;
                    }
                    MediaPlayerService.playStream(getActivity(), mStreamUrl, mFeed.getDescription());
                    button.setText(R.string.pause);
                } else {
                    MediaPlayerService.pauseStream(getActivity());
                    button.setText(R.string.play);
                }
                break;
            case R.id.btn_stop:
                MediaPlayerService.stopStream(getActivity());
                // updateUi does not change the flags itself, so the buttons follow the stop only
                // once a state broadcast arrives.
                updateUi();
                break;
            case R.id.btn_police_codes:
                startActivity(new Intent(getActivity(), PoliceCodesActivity.class));
                break;
            case R.id.btn_mark_as_favorite:
                Favorite favorite = new Favorite();
                // Keyed on the "feed_id" argument, which recordFeed keeps equal to the playing
                // feed.
                favorite.setFeedId(getArguments().getLong("feed_id"));
                if (mIsFavorite) {
                    Persistence.quick(getActivity()).delete(favorite);
                } else {
                    Persistence.quick(getActivity()).store(favorite);
                }
                // The flag is flipped locally rather than read again from storage.
                mIsFavorite = !mIsFavorite;
                updateFavoriteButton();
                break;
        }
    }

    /**
     * Records the feed that plays as the latest feed, which the playback notification reopens, and
     * as the "feed_id" argument, which the Favorite button reads and writes.
     */
    private void recordFeed() {
        // Writing into the arguments bundle carries the id into a recreated fragment. That
        // fragment's onCreate then loads this feed by id instead of searching for the nearest one
        // again, unless the intent is a search.
        getArguments().putLong("feed_id", mFeed.getId());
        PreferencesAdapter prefs = Persistence.getPreferenceAdapter(getActivity());
        AppState appState = prefs.retrieve(AppState.class);
        appState.setLatestFeed(mFeed.getId());
        prefs.store(appState);
    }

    /**
     * Favorite state is keyed on the "feed_id" argument, which reads as 0 until the nearest feed is
     * known.
     */
    private void readFavoriteState() {
        Favorite favorite = new Favorite();
        favorite.setFeedId(getArguments().getLong("feed_id"));
        // A null result means no Favorite row exists for this id.
        Favorite f = Persistence.quick(getActivity()).findFirst(favorite);
        mIsFavorite = f != null;
    }

    private void updateUi() {
        updateFavoriteButton();
        updateLabels();
        // This only asks the service; the flags themselves change only in mStateReceiver.
        MediaPlayerService.getPlayingState(getActivity());
    }

    private void updateLabels() {
        // Until a feed is known, no label is filled, including the status and time labels.
        if (mFeed == null) {
            return;
        }
        updateTextView(R.id.lbl_feed_listener, getString(R.string.x_listeners, mFeed.getListeners()));
        updateTextView(R.id.lbl_feed_bitrate, getString(R.string.x_kbps, mFeed.getBitRate()));
        updateTextView(R.id.lbl_feed_name, mFeed.getDescription());
        updateTextView(R.id.lbl_feed_genre, mFeed.getGenre());
        // Only the first county is shown; a null or empty list clears the location label.
        if (mFeed.getCounties() == null || mFeed.getCounties().size() == 0) {
            updateTextView(R.id.lbl_feed_location, null);
        } else {
            County county = mFeed.getCounties().get(0);
            String feedLocation = getString(R.string.feed_description, county.getName(), county.getStateName(), county.getCountryName());
            updateTextView(R.id.lbl_feed_location, feedLocation);
        }
        updateStatusLabel();
        // The time tick arrives only on minute changes, so the clock is filled in here at once.
        mTimeReceiver.updateLabel();
    }

    private void updateStatusLabel() {
        View view = getView();
        if (view == null) {
            return;
        }
        // Stop shows unless stopped, and Play shows unless buffering.
        view.findViewById(R.id.btn_stop).setVisibility(mStopped ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.btn_play).setVisibility(mBuffering ? View.GONE : View.VISIBLE);

        final Button playButton = (Button) view.findViewById(R.id.btn_play);
        final TextView speakerStatus = (TextView) view.findViewById(R.id.speaker_status);
        final View bufferingView = view.findViewById(R.id.buffering_progress);

        speakerStatus.setVisibility(View.VISIBLE);
        bufferingView.setVisibility(View.INVISIBLE);

        // Stopped is checked before playing and buffering, and the remaining case is paused.
        // Example: playing=true, buffering=false, stopped=false shows Stop, Play labelled Pause,
        // the live text and the speaker-on icon.
        if (mStopped) {
            updateTextView(R.id.lbl_feed_status, getString(R.string.stream_stopped));
            playButton.setText(R.string.play);
            playButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_btn, 0, 0, 0);
            playButton.setEnabled(true);
            speakerStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_speaker_off, 0, 0, 0);

        } else if (mPlaying) {
            updateTextView(R.id.lbl_feed_status, getString(R.string.live_stream));
            playButton.setText(R.string.pause);
            playButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pause_btn, 0, 0, 0);
            playButton.setEnabled(true);
            speakerStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_speaker, 0, 0, 0);

        } else if (mBuffering) {
            updateTextView(R.id.lbl_feed_status, getString(R.string.buffering_stream));
            playButton.setText(R.string.pause);
            playButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pause_btn, 0, 0, 0);
            playButton.setEnabled(false);

            bufferingView.setVisibility(View.VISIBLE);
            speakerStatus.setVisibility(View.INVISIBLE);

        } else {
            updateTextView(R.id.lbl_feed_status, getString(R.string.stream_paused));
            playButton.setText(R.string.play);
            playButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_btn, 0, 0, 0);
            playButton.setEnabled(true);
            speakerStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_speaker_off, 0, 0, 0);
        }
    }

    /**
     * No view or no such TextView makes this a no-op.
     */
    private void updateTextView(int resId, String text) {
        View view = getView();
        if (view != null) {
            TextView textView = (TextView) view.findViewById(resId);
            if (textView != null) {
                textView.setText(text);
            }
        }
    }

    private void updateFavoriteButton() {
        // Unlike the other helpers this one does not check for a null view, so it must only run
        // while the view exists.
        Button favoriteBtn = (Button) getView().findViewById(R.id.btn_mark_as_favorite);
        if (mIsFavorite) {
            favoriteBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_on_btn, 0, 0, 0);
        } else {
            favoriteBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_btn, 0, 0, 0);
        }
    }

    /**
     * Clock label updater, registered for the time tick in onResume and also called directly from
     * updateLabels.
     */
    private class TimeReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context, Intent intent) {
            updateLabel();
        }

        private void updateLabel() {
            updateTextView(R.id.lbl_time, FORMAT.format(new Date(System.currentTimeMillis())));
        }

    }

    /**
     * Finds the feed nearest a position in the background while CalculatingNearestFeedDialog is
     * shown. It then records and plays that feed the same way onCreate handles a feed found by id.
     */
    private class CalculateNearestFeed extends AsyncTask<Void, Void, Feed> {

        private final LatestLocation mLatestLocation;

        public CalculateNearestFeed(LatestLocation latestLocation) {
            mLatestLocation = latestLocation;
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            FragmentManager fm = getFragmentManager();
            if (fm == null) {
                // With no fragment manager the task is cancelled before it runs, so onPostExecute
                // is not called and no dialog is shown.
                this.cancel(true);
                return;
            }
            Fragment dialog = fm.findFragmentByTag(CalculatingNearestFeedDialog.TAG);
            // An already showing dialog is left in place rather than shown twice.
            if (dialog == null) {
                new CalculatingNearestFeedDialog().show(fm);
            }
        }

        @Override protected Feed doInBackground(Void... voids) {
            // NearestLocationHelper takes a Location, so one is built from the stored provider and
            // coordinates.
            Location fakeLocation = new Location(mLatestLocation.getProvider());
            fakeLocation.setLatitude(mLatestLocation.getLatitude());
            fakeLocation.setLongitude(mLatestLocation.getLongitude());
            return NearestLocationHelper.getClosestFeed(getActivity(), fakeLocation);
        }

        @Override protected void onPostExecute(Feed feed) {
            super.onPostExecute(feed);
            final FragmentManager fm = getFragmentManager();
            // A fragment without a fragment manager drops the result: mFeed stays unset and
            // nothing plays.
            if (fm != null) {
                Fragment fragment = fm.findFragmentByTag(CalculatingNearestFeedDialog.TAG);
                if (fragment != null) {
                    try {
                        FragmentTransaction transaction = fm.beginTransaction();
                        transaction.remove(fragment);
                        transaction.commitAllowingStateLoss();
                    } catch (Exception ignored) {
                        // the activity may already be gone from the foreground
                    }
                }
                mFeed = feed;
                // No nearby feed ends the activity with an error toast.
                if (mFeed == null) {
                    ToastUtils.showErrorToast(getActivity(), R.string.couldnt_search_nearby_feed);
                    getActivity().finish();
                } else {
                    recordFeed();
                    // The favorite flag is read again because the "feed_id" argument only now
                    // holds this feed's id.
                    readFavoriteState();
                    mStreamUrl = RadioUtils.getStreamUrl(mFeed);
                    MediaPlayerService.playStream(getActivity(), mStreamUrl, mFeed.getDescription());
                    updateUi();
                }
            }
        }

    }

}
