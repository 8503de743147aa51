package com.galtebex.venueapplibrary.share.media.message;

// A language of a media (cc, audio or gui), carried in ShareRequest, MediaPlayerSettings and
// NowPlayingMediaData (501 ctrl 21/22/30). No caller reads or sets its fields.
public class MediaLanguage {
}
