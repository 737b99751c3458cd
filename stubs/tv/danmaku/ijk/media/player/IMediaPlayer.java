// Stand-in for ijkplayer (a native media player, not served by any registry): the player interface the app
// reads video facts through.
package tv.danmaku.ijk.media.player;

/**
 * Only the members the app uses; ijkplayer's interface also declares start, setDataSource and the
 * listener setters.
 */
public interface IMediaPlayer {
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    int getVideoWidth();

    int getVideoHeight();

    long getDuration();

    void release();

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer player, int what, int extra);
    }
}
