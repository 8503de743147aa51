package com.galtebex.venueapplibrary.avplayer.message;

// Current state of a briefing / welcome player, sent as JSON on 535/536 ctrl 2.
public class PlayerCurrStatus {
    /**
     * The id starts at 0, so the first status sent after setId carries 1.
     */
    private long id;
    private String devKey = "";
    private String path = "";
    private String playMode = "";
    private String playMessage = "";

    // The request being served: its device key and media path
    public void setResponse(String devKey, String path) {
        this.devKey = devKey;
        this.path = path;
        // A new request clears the previous play message.
        this.playMessage = "";
    }

    /**
     * For requests without media, such as stop, the path is sent empty.
     */
    public void setResponse(String devKey) {
        setResponse(devKey, "");
    }

    public void setPlayMessage(String playMessage) {
        this.playMessage = playMessage;
    }

    // Each status sent gets the next id
    public void setId() {
        id++;
    }

    public void setPlayMode(String playMode) {
        this.playMode = playMode;
    }
}
