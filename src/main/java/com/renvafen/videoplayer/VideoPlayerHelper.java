/*
 * Probes a video's size and duration with a separate MediaPlayer that never gets a surface.
 * prepare wraps the player in a small IMediaPlayer adapter and starts asynchronous preparation.
 * When preparation completes, the listener receives the adapter, which reads straight from the
 * player, and becomes responsible for releasing it. The singleton keeps no state, so each probe
 * has its own player.
 */
package com.renvafen.videoplayer;

import android.media.MediaPlayer;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Reads a video's facts without showing it: prepare() loads the url in a player of its own and,
 * once it is ready, reports MEDIA_INFO_VIDEO_RENDERING_START to the listener, which can read the
 * video's width, height and duration and must release the player.
 */
public class VideoPlayerHelper {
    private static VideoPlayerHelper instance;

    public static synchronized VideoPlayerHelper getInstance() {
        if (instance == null) {
            instance = new VideoPlayerHelper();
        }
        return instance;
    }

    public void prepare(String url, final IMediaPlayer.OnInfoListener listener) {
        final MediaPlayer player = new MediaPlayer();
        // Each getter reads the live player, so values must be read before the listener calls
        // release.
        final IMediaPlayer info = new IMediaPlayer() {
            @Override
            public int getVideoWidth() {
                return player.getVideoWidth();
            }

            @Override
            public int getVideoHeight() {
                return player.getVideoHeight();
            }

            @Override
            public long getDuration() {
                return player.getDuration();
            }

            @Override
            public void release() {
                player.release();
            }
        };
        try {
            player.setDataSource(url);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The rendering-start code with extra 0 signals only that preparation
                    // finished; nothing is drawn. The listener's return value is ignored.
                    listener.onInfo(info, IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // On an error the player is released and the listener is never called, so a
                    // caller cannot tell a failure from a probe still running.
                    mp.release();
                    return true;
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            // A failure before preparation starts, such as an unusable url, releases the player at
            // once, again without telling the listener.
            player.release();
        }
    }
}
