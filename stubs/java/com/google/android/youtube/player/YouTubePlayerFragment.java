// Stand-in for com.google.android.youtube.player.YouTubePlayerFragment (YouTube Android Player
// API, not on Maven; the YouTube app and its player service are not here). A framework Fragment
// showing a plain view with the id of the cued video; initialize succeeds later on the main
// thread.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    private TextView view;
    private String cuedVideoId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        show();
        return view;
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerFragment.this, new YouTubePlayer() {
                    @Override
                    public void cueVideo(String videoId) {
                        cuedVideoId = videoId;
                        show();
                    }
                }, false);
            }
        });
    }

    private void show() {
        if (view != null) {
            view.setText(cuedVideoId == null ? "YouTube player" : "YouTube video " + cuedVideoId);
        }
    }
}
