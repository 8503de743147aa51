/*
 * Read-only message with no setters or constructor, whose fields are filled by deserialisation;
 * any key missing from the message leaves its string null and its flag false.
 */
package com.galtebex.venueapplibrary.avplayer.message;

// Diag "PlayerCmd" message (Gson): command PLAY or STOP of a media path.
public class DiagPlayerCommand {
    private String command;
    private String path;
    private String requestContext;
    private boolean loop;
    private boolean enableControls;
    private boolean enableExit;
    private boolean override;

    public String getCommand() {
        return command;
    }

    public String getPath() {
        return path;
    }

    public String getRequestContext() {
        return requestContext;
    }

    public boolean isLoop() {
        return loop;
    }

    public boolean isEnableControls() {
        return enableControls;
    }

    public boolean isEnableExit() {
        return enableExit;
    }

    public boolean isOverride() {
        return override;
    }
}
