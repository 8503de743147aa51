/*
 * Contract for the component that holds now-playing and control status plus media data, pushes
 * them out either as queued changes only or as a full snapshot, and reacts when playback ends by
 * itself.
 */
package com.galtebex.venueapplibrary.share.media.receiver;

import com.galtebex.venueapplibrary.share.media.message.ControlAppStatus;
import com.galtebex.venueapplibrary.share.media.message.NowPlayingAppStatus;
import com.galtebex.venueapplibrary.share.media.message.NowPlayingMediaData;

public interface IMediaReceiverManager {

    void setNowPlayingAppStatus(NowPlayingAppStatus appStatus);

    NowPlayingAppStatus getNowPlayingAppStatus();

    ControlAppStatus getControlAppStatus();

    void setControlAppStatus(ControlAppStatus controlAppStatus);

    NowPlayingMediaData getNowPlayingData();

    void setNowPlayingData(NowPlayingMediaData nowPlayingMediaData);

    void publishChanges();

    void publishAll();

    void onMediaAutoEnded();
}
