/*
 * Bridges venue device commands to full-screen media playback: play, stop, image and diagnostic
 * requests become Intents that launch a player or image activity in another package, and that
 * activity reports back through the IMediaPlayer.EventListener callbacks implemented here.
 * setPlayer and setView hand over the live player and view, which play, stop and the playback
 * callbacks then operate on under the shared lock. A session overridden by a new play is saved and
 * restored when the overriding media ends. State changes are serialized into AppData entries and
 * pushed through VenueMessageBus. When a sync server is set, the welcome video is loaded paused
 * and started by a UDP multicast "playVideo" message from the master unit, with a delayed monitor
 * timer that starts it anyway if no message comes.
 */
package com.galtebex.venueapplibrary.avplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.avplayer.media.IMediaPlayer;
import com.galtebex.venueapplibrary.avplayer.media.IMediaPlayerView;
import com.galtebex.venueapplibrary.avplayer.message.DiagPlayerCommand;
import com.galtebex.venueapplibrary.avplayer.message.OperatorType;
import com.galtebex.venueapplibrary.avplayer.message.PlayerCurrStatus;
import com.galtebex.venueapplibrary.avplayer.message.Request;
import com.galtebex.venueapplibrary.callmap.CallMapManager;
import com.galtebex.venueapplibrary.common.VenueMessageBus;
import com.galtebex.venueapplibrary.common.serverinfo.ServerInfo;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.core.device.Briefing;
import com.galtebex.venueapplibrary.core.device.Welcome;
import com.galtebex.venueapplibrary.core.util.NetUtils;
import com.galtebex.venueapplibrary.core.util.StringTool;
import com.galtebex.venueapplibrary.notificationmanager.AppNotificationManager;
import com.galtebex.venueapplibrary.welcome.WelcomeMediaManager;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.ArrayList;

import timber.log.Timber;

/**
 * Listener for the external player activity: it receives the player and view objects and playback
 * events, and every command path below acts on those two references.
 */
public class MediaManager implements IMediaPlayer.EventListener {
    private static final String BRIEFING_PLAYER = "BriefingPlayer";
    private static final String EXOPLAYER = "ExoPlayer";
    /**
     * Null until the activity calls setPlayer; read and written under lock in most paths because
     * callbacks and command handlers can run on different threads.
     */
    IMediaPlayer mInternalAvPlayer = null;
    IMediaPlayerView mAvPlayerView = null;
    VenueMessageBus mMessageBus;
    private final CallMapManager mCallMapManager;
    /**
     * Status object for normal playback, serialized to JSON by notifyPlayerStatus;
     * mPlayerStatAudio is used instead only when the player id is the EXOPLAYER constant.
     */
    PlayerCurrStatus mPlayerStat = new PlayerCurrStatus();
    public PlayerCurrStatus mPlayerStatAudio = new PlayerCurrStatus();
    /**
     * Named boolean and timeout constants so callers can pass readable arguments to play and
     * showImage; TIMEOUT_INFINITE (-1) selects the full-screen image activity instead of a timed
     * notification.
     */
    public static final boolean ENABLE_CONTROLS = true;
    public static final boolean ENABLE_EXIT = true;
    public static final int TIMEOUT_INFINITE = -1;
    public static final boolean LOOP = true;
    public static final boolean OVERRIDE = true;
    /**
     * Touched only through the synchronized getter and setter in this class.
     */
    private volatile int mediaActivityCount = 0;
    MulticastReceiver multicastReceiver;
    MulticastSender multicastSender;
    /**
     * True while a welcome video is loaded but held paused waiting for a multicast play;
     * playLoadedVideo clears it, and the monitor timer and receiver only act while it is set.
     */
    private boolean isWelcomePausedForVideoSync = false;
    /**
     * Set when a welcome logo image is shown and cleared when it is hidden, so other code can ask
     * whether the logo is up.
     */
    private volatile boolean welcomeLogoMsgRequested = false;
    /**
     * Main-looper handler that holds the pending delayed multicast-send runnable; it is emptied
     * with removeCallbacksAndMessages(null), so it must carry nothing else.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Separate handler for the fallback monitor timer, so cancelling a pending multicast send does
     * not also cancel the fallback, and the reverse.
     */
    private Handler monitorHandler = new Handler(Looper.getMainLooper());
    private boolean isWelcomeInProgress;
    /**
     * "<lruType>.<strapId>" of this unit; equality with welcomeSyncServer (ignoring case) makes
     * this unit the sync master that sends multicast messages.
     */
    private String lruInstanceName = "";
    /**
     * Empty means no welcome sync: welcome videos play immediately and no multicast is used.
     * Changed only by serverLRUChanged.
     */
    private String welcomeSyncServer = "";
    /**
     * Set when a briefing that overrode another session is stopped; onPlaybackStateChanged
     * restores a saved briefing session only while it is true and then clears it.
     */
    private volatile boolean briefingDeactivated = false;
    /**
     * Reused for every status push and cleared at the start of notifyPlayerStatus, so it only ever
     * holds the entries of the latest call.
     */
    private ArrayList<AppData> playerStatusAppDataList;
    /**
     * Set when a saved briefing session was restored; resumeWelcome reads it to choose a 3000 ms
     * instead of immediate multicast play, then resets it.
     */
    private boolean isSavedSessionRestored = false;
    /**
     * Guards mInternalAvPlayer and mAvPlayerView across command handlers and player callbacks.
     */
    private final Object lock = new Object();
    /**
     * A WELCOME_SYNC_GROUP system property, if set, overrides the default multicast group address;
     * sender and receiver both use this value.
     */
    private static final String WELCOME_SYNC_GROUP = System.getProperty("WELCOME_SYNC_GROUP", Welcome.VIDEO_SYNC_MULTICAST_ADDRESS);

    /**
     * lruInstanceName is computed once here, so VenueContext must already hold LRU info when the
     * manager is built.
     */
    public MediaManager(VenueMessageBus messageBus) {

        playerStatusAppDataList = new ArrayList<>();
        mMessageBus = messageBus;
        mCallMapManager = CallMapManager.getInstance();
        lruInstanceName = VenueContext.getInstance().getLruInfo().getLruType() + "."
                + VenueContext.getInstance().getLruInfo().getLruStrapId();
    }

    public synchronized int getMediaActivityCount(){
        return this.mediaActivityCount;
    }

    public synchronized void setMediaActivityCount(int count){
        this.mediaActivityCount = count;
    }

    /**
     * Always returns 0. If a player exists it is released first; when the new request context
     * differs from the active one (compared ignoring case) and isOverride is true, the active
     * session is saved so that onPlaybackStateChanged can restore it when the new media ends. A
     * play for the same context replaces the old one without saving. The actual playback starts
     * asynchronously in the launched activity.
     */
    public int play(String requestContext, String uri, boolean loop, boolean enableControls,
                    boolean enableExit, boolean isOverride, boolean play) {
        synchronized (lock) {
            if (mInternalAvPlayer != null) {

                // A null active context leaves playNew true, so an override play still saves the
                // session.
                String activeContext = mInternalAvPlayer.getSessionInfo().requestContext;

                boolean playNew = true;
                if (activeContext != null && activeContext.equalsIgnoreCase(requestContext)) {
                    Timber.w("Already %s is in progress. Another play for same type received, cancelling previous one.", requestContext);
                    playNew = false;
                }

                if (isOverride && playNew) {
                    Timber.w("Already %s is in progress. Another play for different type received, saving previous one.",
                            requestContext);
                    mInternalAvPlayer.saveSession();
                }
                // The release runs whether or not a session was saved; the next two calls reset
                // play-when-ready and the resume position on that same player object before the
                // new activity reuses it.
                mInternalAvPlayer.releasePlayer();
                mInternalAvPlayer.setPlayWhenReady(true);
                mInternalAvPlayer.clearResumePosition();
            }
        }
        // Explicit component in another package; FLAG_ACTIVITY_NEW_TASK is required because the
        // activity is started from the application context rather than from an activity.
        Intent intent = new Intent();
        intent.setClassName("com.dassault.falconcabin", "com.galtebex.falconcabin.avplayer.media.MediaPlayerActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("request_context", requestContext);
        intent.putExtra("loop", loop);
        intent.putExtra("enable_controls", enableControls);
        intent.putExtra("enable_exit", enableExit);
        intent.putExtra("prefer_extension_decoders", false);
        // False for a synchronized welcome play, so the activity loads the video without starting
        // it and waits for playLoadedVideo.
        intent.putExtra("play_video_when_ready", play);

        Uri content = Uri.parse(uri);
        intent.setData(content).setAction("com.galtebex.venue.avplayer.action.VIEW");

        // Start the activity.
        VenueAppLibrary.getApp().startActivity(intent);
        Timber.w("Requested to start playing: %s", requestContext);
        return 0;
    }

    /**
     * Always returns 0. Ignored without a view, and treated as already stopped when a different
     * context is active. Otherwise, with a saved session the view is only stopped so the ended
     * event can restore that session; without one, the saved session is cleared, a briefing gets a
     * stopped status, and the media player activity is closed.
     */
    public int stop(String requestContext) {
        synchronized (lock) {
            if (mAvPlayerView == null) {
                Timber.e("%s - Player view does not exist. Ignoring stop request.", requestContext);
                return 0;
            }

            if (mInternalAvPlayer != null) {
                String currentContext = mInternalAvPlayer.getSessionInfo().requestContext;
                Timber.w("Currently active context is %s. Requested context is %s.", currentContext,
                        requestContext);

                // A null current context falls through to the stop branch, as does a matching one.
                if (currentContext != null && !currentContext.equalsIgnoreCase(requestContext)) {
                    Timber.w("Currently active context is %s. Request received to stop %s. Assuming it is already stopped.", currentContext,
                            requestContext);
                } else {
                    // Example: welcome is playing, a briefing play arrives with override, and the
                    // welcome session is saved. Stopping the briefing lands here; the flag set
                    // below lets onPlaybackStateChanged restore the welcome session once the
                    // player reports STATE_ENDED.
                    if (mInternalAvPlayer.hasSavedSession()) {
                        Timber.i("Currently active context %s is stopped. Overridden video will resume onChange call.",currentContext);
                        // The type is looked up for the context being stopped; only the briefing
                        // type sets briefingDeactivated, which the restore path in
                        // onPlaybackStateChanged requires before restoring a saved briefing
                        // session.
                        String devType = mMessageBus.getDeviceTypeForKey(currentContext);
                        if(devType!=null && devType.equalsIgnoreCase(Briefing.ID)) //setting only for 535. For welcome flag will turn off whenever video changes.
                            setBriefingDeactivated(true); // this is to resume briefing when welcome changes.

                        mAvPlayerView.stop();
                    } else {
                        Timber.w("Currently active context is %s. Requested context is %s. Exiting view.", currentContext,
                                requestContext);

                        mInternalAvPlayer.clearSavedSession();
                        String devType = mMessageBus.getDeviceTypeForKey(requestContext);
                        if(devType!=null && devType.equalsIgnoreCase(Briefing.ID))
                            notifyPlayerStatus(BRIEFING_PLAYER, IMediaPlayer.PlayerState.STATE_STOPPED, requestContext, true);
                        // The literal endsWith the player id, so both "MediaPlayerActivity" and
                        // the full class name match, while the image activity's id does not and
                        // that view is left open.
                        if (mAvPlayerView != null && "com.galtebex.falconcabin.avplayer.media.MediaPlayerActivity".endsWith(mAvPlayerView.getPlayerId())) {
                                mAvPlayerView.exit();
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * The context is used only for logging; the current view is paused whatever it is showing.
     */
    public int pause(String requestContext) {
        if (mAvPlayerView == null) {
            Timber.e("%s - Player view does not exist. Ignoring pause request.", requestContext);
            return 0;
        }

        mAvPlayerView.pause();
        return 0;
    }

    public int resume(String requestContext) {
        if(mAvPlayerView == null) {
            Timber.e("%s Player view does not exist. Ignoring resume request.", requestContext);
            return 0;
        }
        Timber.i("Resume was requested for %s", requestContext);
        mAvPlayerView.play();

        return 0;
    }

    /**
     * Reached from the multicast receiver thread, the monitor timer and serverLRUChanged. It
     * clears the sync-pause flag, starts the view and cancels pending fallback timers so a later
     * timer does not replay.
     */
    public int playLoadedVideo(){

        if(mAvPlayerView == null) {
            Timber.i("Player view does not exist. Ignoring play  request.");
            return 0;
        }
        if(isWelcomePausedForVideoSync)
            isWelcomePausedForVideoSync = false;

        mAvPlayerView.play();
        stopMonitorThread();

        return 0;
    }

    /**
     * A finite timeout shows the image through AppNotificationManager instead of an activity. Only
     * TIMEOUT_INFINITE launches the full-screen image activity, which then receives -1 as its
     * exit_timeout. Returns 0 in both cases.
     */
    private int launchImageActivity(String requestContext, String path,
                                    boolean enableExit, int exitTimeout) {
        if (exitTimeout != TIMEOUT_INFINITE) {
            AppNotificationManager.getInstance().showImageNotification(path, exitTimeout);
        } else {
            Intent intent = new Intent();
            intent.setClassName("com.dassault.falconcabin", "com.galtebex.falconcabin.avplayer.media.FullscreenImageActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.putExtra("request_context", requestContext);
            intent.putExtra("enable_exit", enableExit);
            intent.putExtra("exit_timeout", exitTimeout);

            Uri content = Uri.parse(path);
            intent.setData(content).setAction("com.galtebex.venue.avplayer.action.VIEW");

            // Start the activity.
            VenueAppLibrary.getApp().startActivity(intent);
        }
        return 0;
    }


    /**
     * For the welcome device type the image is shown only while the welcome status is not
     * STATE_STOPPED, and showing it marks the logo as requested. Every other device type shows the
     * image unconditionally.
     */
    public void showImage(String requestContext, String path,
                          boolean enableExit, int exitTimeout) {
        String devType = mMessageBus.getDeviceTypeForKey(requestContext);

        if(devType!=null && devType.equalsIgnoreCase(Welcome.ID)) {
            String welcomeState = WelcomeMediaManager.getInstance().getWelcomeStatus();
            if(!welcomeState.equalsIgnoreCase(IMediaPlayer.PlayerState.STATE_STOPPED.getMessage())) {
                welcomeLogoMsgRequested = true;
                launchImageActivity(requestContext,path,enableExit,exitTimeout);
            }
        } else {
            launchImageActivity(requestContext,path,enableExit,exitTimeout);
        }
    }

    /**
     * Exits whatever view is current, not just an image view; for a welcome context it also clears
     * the logo-requested flag. Returns 0 even when no view exists.
     */
    public int hideImage(String requestContext) {
        if (mAvPlayerView == null) {
            Timber.e("%s - Player view does not exist. Ignoring stop request.", requestContext);
            return 0;
        }

        mAvPlayerView.exit();

        String devType = mMessageBus.getDeviceTypeForKey(requestContext);
        if(devType!=null && devType.equalsIgnoreCase(Welcome.ID))
            welcomeLogoMsgRequested = false;

        return 0;
    }

    /**
     * Prefixes the relative path with the content server URL from the bus. Without a bus the
     * result is relPath alone. Example: base "B/" and "media/a.mp4" give "B/media/a.mp4".
     */
    public String getServerPath(String relPath) {
        String fullPath = "";

        String remoteAddress = "";
        VenueMessageBus vmb = mMessageBus;
        if (vmb != null)
            remoteAddress = vmb.getServerUrl(ServerInfo.ServerPort.CONTENT.getValue());
        fullPath = remoteAddress + relPath;

        return fullPath;
    }

    /**
     * Same computation as getServerPath, used by the safety briefing path.
     */
    public String getServerBriefingPath(String relPath) {

        String fullPath = "";
        String remoteAddress = "";
        VenueMessageBus vmb = mMessageBus;
        if (vmb != null)
            remoteAddress = vmb.getServerUrl(ServerInfo.ServerPort.CONTENT.getValue());
        fullPath = remoteAddress + relPath;
        return fullPath;
    }

    /**
     * Same computation as getServerPath, used by the welcome path.
     */
    public String getServerWelcomePath(String relPath) {
        String fullPath = "";
        String remoteAddress = "";
        VenueMessageBus vmb = mMessageBus;
        if (vmb != null)
            remoteAddress = vmb.getServerUrl(ServerInfo.ServerPort.CONTENT.getValue());
        fullPath = remoteAddress + relPath;
        return fullPath;
    }

    /**
     * Returns false only for a null or empty command. PLAY and STOP are matched ignoring case, and
     * any other command is ignored but still returns true. PLAY always starts immediately (play =
     * true) and passes the path through unprefixed.
     */
    public boolean handlePlayerCommand(DiagPlayerCommand command) {

        if(command == null || command.getCommand() == null || command.getCommand().isEmpty()) {
            Timber.d("Invalid command ");
            return false;
        }

        if (command.getCommand().equalsIgnoreCase("PLAY")) {
            String path = command.getPath();
            Timber.d("Requesting to play Media - %s", path);
            play(command.getRequestContext(), path, command.isLoop(),
                    command.isEnableControls(), command.isEnableExit(),
                    command.isOverride(), true);
        } else if (command.getCommand().equalsIgnoreCase("STOP")) {
            stop(command.getRequestContext());
        }

        return true;
    }

    /**
     * Returns false for a null command, a play without a URI parameter, or an unreachable HTTP
     * URL. Stop, pause and resume simply forward to the matching method, and any other operator
     * returns true with no action.
     */
    public boolean handleSafetyBriefingCommand(String devKey, Request command) {
        if (command == null) {
            Timber.e("handleSafetyBriefingCommand: Invalid PlayerCmd format");
            return false;
        }

        if (command.getOperator() == OperatorType.play) {
            if (command.getParam() == null || command.getParam().length == 0) {
                Timber.e("handleSafetyBriefingCommand: Invalid PlayerCmd format for play. Uri param missing.");
                return false;
            }

            //if any previous media multicast messages are sent , stop that to avoid any issues.
            if(multicastSender!=null)
                handler.removeCallbacksAndMessages(null);

            // Clears the welcome fallback timer unconditionally; otherwise it could call
            // playLoadedVideo and start the view while the briefing is being set up.
            monitorHandler.removeCallbacksAndMessages(null);
            String path = command.getParam()[0];
            String fullpath = getServerBriefingPath(path);
            // Records the relative path, not the server-prefixed one, in the reported status.
            mPlayerStat.setResponse(devKey,path);
            Timber.i("handleSafetyBriefingCommand: Requesting to play Media - %s", fullpath);

            // Only http(s) URLs are probed with NetUtils before launch; other schemes go straight
            // to play.
            if(fullpath.startsWith("http")) {
                if(!NetUtils.httpUrlExists(fullpath)) {
                    Timber.e("handleSafetyBriefingCommand: Could not access URL %s", fullpath);
                    return false;
                }
            }

            // Override is true, so a running welcome session is saved and can be restored after
            // the briefing ends; loop, controls and exit are off.
            play(devKey, fullpath, false, false, false, true, true);
        } else if (command.getOperator() == OperatorType.stop) {
            Timber.i("handleSafetyBriefingCommand: Requesting to stop Media");
            mPlayerStat.setResponse(devKey);
            stop(devKey);
        } else if ((command.getOperator() == OperatorType.pause)) {
            Timber.i("handleSafetyBriefingCommand: Requesting to pause Media");
            pause(devKey);
        } else if ((command.getOperator() == OperatorType.resume)) {
            Timber.i("handleSafetyBriefingCommand: Requesting to resume Media");
            resume(devKey);
        }

        return true;
    }

    /**
     * Refuses a play while the call map is visible. Without a sync server the video plays at once.
     * With one, it is loaded paused, the multicast receiver starts, and the master schedules
     * "playVideo" for 2000 ms later, with a 3000 ms fallback timer on every unit. Trace on the
     * master: load paused at 0 ms; "playVideo" sent at 2000 ms and received locally;
     * playLoadedVideo starts the video and cancels the fallback.
     */
    public boolean handleWelcomeBriefingCommand(String devKey, Request command, boolean isLoopEnabled) {
        if (command == null) {
            Timber.e("handleWelcomeBriefingCommand: Invalid PlayerCmd format");
            return false;
        }

        if (command.getOperator() == OperatorType.play) {
            if (command.getParam() == null || command.getParam().length == 0) {
                Timber.e("handleWelcomeBriefingCommand: Invalid PlayerCmd format for play. Uri param missing.");
                return false;
            }

            // Returns false here, the same as a malformed command, so callers cannot tell the two
            // apart.
            if (mCallMapManager.isVisible()) {
                return false;
            }
            String path = command.getParam()[0];
            String fullPath = getServerWelcomePath(path);
            mPlayerStat.setResponse(devKey, path);

            Timber.d("handleWelcomeBriefingCommand: Requesting to play Media - %s", fullPath);
            if(welcomeSyncServer.equalsIgnoreCase("")) {
                play(devKey, fullPath, isLoopEnabled, false, false, false, true);
            } else {
                play(devKey, fullPath, isLoopEnabled, false, false, false, false);
                isWelcomePausedForVideoSync = true;
                startMulticastReceiver(); // the play message may arrive soon after start, hence turn on the receiver
                if(welcomeSyncServer.equalsIgnoreCase(lruInstanceName)) {
                    sendDelayedMulticastPlayMsg(2000);
                }

                startMonitorThread(3000);
            }
        } else if (command.getOperator() == OperatorType.stop) {
            mPlayerStat.setResponse(devKey);
            Timber.d("handleWelcomeBriefingCommand: Requesting to stop Media");
            // The receiver is shut down before the stop; this also clears the sync flags and the
            // fallback timer.
            stopMulticastReceiver();
            stop(devKey);
        } else if ((command.getOperator() == OperatorType.pause)) {
            Timber.d("handleWelcomeBriefingCommand: Requesting to pause Media");
            pauseWelcome();
        } else if ((command.getOperator() == OperatorType.resume)) {
            Timber.d("handleWelcomeBriefingCommand: Requesting to resume Media");
            resumeWelcome(devKey);
        }

        return true;
    }

    /**
     * Without sync, the local view pauses directly. With sync, only the master acts, by
     * multicasting "pause" for the receivers to handle, and other units wait for that message. The
     * flag is set in every case so that a later play message or monitor timer can restart the
     * video.
     */
    private void pauseWelcome(){
        stopMonitorThread();
        if(welcomeSyncServer.equals("")){
                pause("Welcome");
        }else {
            if(welcomeSyncServer.equalsIgnoreCase(lruInstanceName)) {
                sendMulticastMessage("pause");
            }
        }
        isWelcomePausedForVideoSync = true;
    }

    /**
     * Without sync, the local view resumes directly. With sync, only the master schedules
     * "playVideo": after 3000 ms if a briefing session was just restored, otherwise at once. A
     * 4000 ms fallback timer is armed in every case.
     */
    private void resumeWelcome(String devKey){
        if(welcomeSyncServer.equals("")){
            resume(devKey);
        } else {

            if(welcomeSyncServer.equalsIgnoreCase(lruInstanceName)) {// the master sends play to every player
                    if (isSavedSessionRestored)
                        sendDelayedMulticastPlayMsg(3000);
                    else
                        sendDelayedMulticastPlayMsg(0);
            }
        }
        startMonitorThread(4000);
        // Reset so that only the first resume after a restore gets the longer delay.
        isSavedSessionRestored=false;
    }

    /**
     * fileName has the form "name" or "name,timeout". "logo.png,10" gives name "logo.png" and a 10
     * timeout, which becomes a notification; "logo.png" keeps TIMEOUT_INFINITE, which becomes the
     * full-screen activity; an empty name hides the current view. The call map blocks only
     * showing, never hiding.
     */
    public boolean handleImageCommand(String devKey, String fileName, String prefix, boolean isLoopEnabled) {
        String actFileName = "";
        int timeOut = TIMEOUT_INFINITE; // infinite timeout

        if (fileName == null) {
            Timber.e("handleImageCommand: Invalid fileName");
            return false;
        }

        String[] timeOutStr = fileName.split(",");
        // the file name may be followed by a timeout after a comma
        if(timeOutStr.length > 0) {
            actFileName = timeOutStr[0];
            int timeOutStringIndex = 1;

            if(timeOutStr.length > timeOutStringIndex && !StringTool.isEmpty(timeOutStr[timeOutStringIndex])) {
                // Only the second comma field is parsed, with -1 (TIMEOUT_INFINITE) as the default
                // given to toLong; later fields are ignored.
                timeOut  = (int) StringTool.toLong(timeOutStr[1], -1);
            }

        }
        if(!(StringTool.isEmpty(actFileName)) && mCallMapManager.isVisible()) {
            return false;
        }

        // Stores the raw string, including any timeout suffix.
        mPlayerStat.setResponse(devKey,fileName);

        if (StringTool.isEmpty(actFileName)) {
            Timber.d("handleImageCommand: Requesting to hide Media");
            hideImage(devKey);
        } else {
            String path = prefix + actFileName;
            Timber.d("handleImageCommand: Requesting to show Media - %s", path);
            showImage(devKey, path, isLoopEnabled, timeOut);
        }

        return true;
    }

    public synchronized boolean isWelcomeLogoMsgRequested(){
        return this.welcomeLogoMsgRequested;
    }

    public IMediaPlayer getInternalAvPlayer() {
        synchronized (lock) {
            return mInternalAvPlayer;
        }
    }

    public void setBriefingDeactivated(boolean isDeactivated) {
        briefingDeactivated = isDeactivated;
    }

    /**
     * Called by the player side when its player is created; taken under lock so command handlers
     * see a consistent reference.
     */
    @Override
    public void setPlayer(IMediaPlayer player) {
        synchronized (lock) {
            mInternalAvPlayer = player;
        }
    }

    @Override
    public void setView(IMediaPlayerView view) { synchronized (lock) { mAvPlayerView = view; } }

    @Override
    public IMediaPlayerView getView() {
        return mAvPlayerView;
    }

    @Override
    public void onPositionDiscontinuity(int periodIndex , String requestContext) {
        String devType = mMessageBus.getDeviceTypeForKey(requestContext);
        if( devType != null && devType.equals(Welcome.ID)) { // welcome device type
            if (periodIndex == 0){ // this is to check if the video is looping and the discontinuity is because of looping not because of seeking forward/backward
                if(!welcomeSyncServer.equals("")) { //if the synchronized video is turned on
                    pause(requestContext); // pause the local video
                    isWelcomePausedForVideoSync =true;  // marks this pause as caused by synchronization
                    if(welcomeSyncServer.equalsIgnoreCase(lruInstanceName))  // if i am the master then send multicast message to other players
                        sendDelayedMulticastPlayMsg(1000); // this will be received by the local receiver also.
                    startMonitorThread(2000); // play anyway if no multicast message arrives in time
                }
            }
        }
    }


    @Override
    public void onPlaybackStateChanged(String playerId,IMediaPlayer.PlayerState state, String requestContext) {
        Timber.d("onPlaybackStateChanged: %s  ; Request context  = %s", state, requestContext);
        boolean isSessionRestored = false;

        if(state == IMediaPlayer.PlayerState.STATE_ENDED) {
            synchronized (lock) {
                if (mInternalAvPlayer != null && mInternalAvPlayer.hasSavedSession()) {
                    String context = mInternalAvPlayer.getSessionInfo().requestContext;
                    String devType = mMessageBus.getDeviceTypeForKey(context);
                    if(devType!=null && devType.equalsIgnoreCase(Briefing.ID)) { // this check is added to resume the briefing when the welcome is stopped. Not for the welcome briefing playback.
                        if(briefingDeactivated) {
                            setBriefingDeactivated(false);
                            Timber.i("Restoring previous media session.");
                            mInternalAvPlayer.restoreSession();
                            // The restored briefing stays paused until a resume; pause uses the
                            // context only for logging, so an empty string is enough.
                            pause("");
                            isSavedSessionRestored = true; // flag to indicate whether a saved session was restored during briefing pause
                            isSessionRestored = true;
                        }
                    } else {
                        mInternalAvPlayer.restoreSession();
                        isSessionRestored = true;
                    }
                }
                else if (mAvPlayerView != null && "com.galtebex.falconcabin.avplayer.media.MediaPlayerActivity".endsWith(mAvPlayerView.getPlayerId()) ) {
                    mAvPlayerView.exit();
                }
            }
        } else if (state == IMediaPlayer.PlayerState.STATE_PLAYING){
            Timber.d("onPlaybackStateChanged: %s", state);
            mPlayerStat.setPlayMessage("PlaybackStateChanged");
        }
        // Skipped after a restore, so the ended context is not reported while the restored session
        // takes over.
        if(!isSessionRestored)
            notifyPlayerStatus(playerId, state, requestContext, false);
    }

    @Override
    public void onPlaybackError(String playerId, int errorCode, String extra, String errDetail, String requestContext) {
        Timber.w("onPlayerError: Code: %s Data: %s Message: %s", errorCode, extra, errDetail);

        String fileStat = errDetail;
        String devType = mMessageBus.getDeviceTypeForKey(requestContext);
        if(devType!=null && devType.equalsIgnoreCase(Welcome.ID)) {
            if (errorCode == -1007)
                fileStat = errDetail;
            else if (errorCode == -1002)
                fileStat = "FILE NOT FOUND";
            else
                fileStat = "FILE IS CORRUPTED";

            if (playerId == EXOPLAYER)
                mPlayerStatAudio.setPlayMessage("ERROR CODE" + errorCode + ":" + fileStat);
            else
                mPlayerStat.setPlayMessage("ERROR CODE" + errorCode + ":" + fileStat);

            synchronized (lock) {
                if (mInternalAvPlayer != null) {
                    mInternalAvPlayer.clearSavedSession();
                }

                if (mAvPlayerView != null) {
                    mAvPlayerView.exit();
                }
            }
            // isExited is true, which for welcome also stops the multicast receiver inside
            // notifyPlayerStatus.
            notifyPlayerStatus(playerId, IMediaPlayer.PlayerState.STATE_STOPPED, requestContext, true);
        }
    }

    /**
     * Chooses hide or stop by the suffix of the foreground activity name; if neither player
     * activity is in front, only the response is reset and nothing is notified.
     */
    public void stopWelcome(){
        String activeActivity = VenueAppLibrary.getApp().getAppLifeCycleMonitor().getActiveActivity();
        String devKey = mMessageBus.getDeviceKeyForType(Welcome.ID);
        mPlayerStat.setResponse(devKey);

        if(activeActivity.endsWith("com.galtebex.falconcabin.avplayer.media.FullscreenImageActivity")) {
            hideImage(devKey);
            notifyPlayerStatus("com.galtebex.falconcabin.avplayer.media.FullscreenImageActivity", IMediaPlayer.PlayerState.STATE_STOPPED, devKey, true);
        }
        else if(activeActivity.endsWith("com.galtebex.falconcabin.avplayer.media.MediaPlayerActivity")) {
            stop(devKey);
            notifyPlayerStatus("com.galtebex.falconcabin.avplayer.media.MediaPlayerActivity", IMediaPlayer.PlayerState.STATE_STOPPED, devKey, true);
        }

    }
    @Override
    public void onUserExit(String playerId, String requestContext) {
        Timber.i("onUserExit ");
        // A user exit is reported as STATE_STOPPED with isExited true, so for a briefing no
        // current-status entry is sent, only the in-progress flag.
        notifyPlayerStatus(playerId, IMediaPlayer.PlayerState.STATE_STOPPED, requestContext, true);
    }

    public boolean isWelcomeInProgress() {
        return isWelcomeInProgress;
    }

    /**
     * Sets the id and mode on the chosen status object and serializes it with the bus's Gson.
     * Nothing is sent when the bus cannot resolve both device type and instance. Briefing sends a
     * current status (not on exit) and an in-progress flag, except for the
     * "FullscreenImageActivity" id. Welcome always sends status and in-progress, adds
     * WELCOME_STATUS unless the state is STATE_NONE, and stops the receiver on exit. Any other
     * type pushes an empty list.
     */
    public void notifyPlayerStatus(String playerId, IMediaPlayer.PlayerState state, String requestContext,boolean isExited) {

        String playerStatus = "";
        playerStatusAppDataList.clear();
        if (playerId == EXOPLAYER) {
            mPlayerStatAudio.setId();
            mPlayerStatAudio.setPlayMode(state.getMessage());
            playerStatus = mMessageBus.getGson().toJson(mPlayerStatAudio);
        }else {
            mPlayerStat.setId();
            mPlayerStat.setPlayMode(state.getMessage());
            playerStatus = mMessageBus.getGson().toJson(mPlayerStat);
        }
        String devType = mMessageBus.getDeviceTypeForKey(requestContext);
        String devInst= mMessageBus.getDeviceInstanceForKey(requestContext);

        if((devType!=null && devInst!=null)){
            if (devType.equalsIgnoreCase(Briefing.ID)) {
                if(playerId.equalsIgnoreCase("FullscreenImageActivity")){ // no briefing status is sent for the image activity
                    Timber.d("notifyPlayerStatus:playerId %s" ,playerId);
                } else {
                    Timber.i("Briefing playerStatus sent.");
                    if(!isExited) {
                        playerStatusAppDataList.add (new AppData(devType, devInst, Briefing.PLAYER_CURR_STATUS, playerStatus));
                    }

                    playerStatusAppDataList.add (new AppData(devType, devInst, Briefing.AV_BRIEFING_INPROGRESS, Boolean.toString(state.isInProgress())));
                }
            } else if (devType.equalsIgnoreCase(Welcome.ID)){
                // The only place isWelcomeInProgress changes; WelcomeMediaManager's status mirrors
                // the same state.
                isWelcomeInProgress = state.isInProgress();
                WelcomeMediaManager.getInstance().setWelcomeStatus(state.getMessage());
                playerStatusAppDataList.add (new AppData(devType, devInst, Welcome.WELCOME_PLAYER_CURR_STATUS, playerStatus));
                playerStatusAppDataList.add(new AppData(devType, devInst, Welcome.WELCOME_INPROGRESS, Boolean.toString(state.isInProgress())));

                if(isExited) {
                    stopMulticastReceiver();
                }

                if(!state.getMessage().equalsIgnoreCase(IMediaPlayer.PlayerState.STATE_NONE.getMessage()))
                    playerStatusAppDataList.add(new AppData(devType,devInst,Welcome.WELCOME_STATUS,state.getMessage()));
            }
            mMessageBus.setDevStatus(playerStatusAppDataList, mMessageBus);
        }
    }

    /**
     * Entering the sync-paused state is not required; it only matters if a video is already held.
     * If this unit becomes master, it schedules "playVideo" after 1000 ms; if sync is turned off,
     * it plays at once. Any other new master leaves the unit waiting for that master or its own
     * fallback timer.
     */
    public void serverLRUChanged(String newserverLru)
    {
        welcomeSyncServer = newserverLru;
        if(isWelcomePausedForVideoSync && welcomeSyncServer.equalsIgnoreCase(lruInstanceName)) {
            Timber.i("server changed starting delay ");
            sendDelayedMulticastPlayMsg(1000);
        } else if (isWelcomePausedForVideoSync && welcomeSyncServer.equalsIgnoreCase("")){
            playLoadedVideo();
        }
    }
    /**
     * Pending sends are cleared only once multicastSender has been assigned, which happens inside
     * the posted runnable. Each send runs on a new thread because Android forbids network I/O on
     * the main looper the runnable runs on.
     */
    private void sendDelayedMulticastPlayMsg(long delayTimeInMiliSec){
        if(multicastSender!=null)
            handler.removeCallbacksAndMessages(null);

        Timber.d("sendDelayedMulticastPlayMsg() Registring for postdelay event , wait time =   " + delayTimeInMiliSec);
        handler.postDelayed(new Runnable() { // one-shot timer sending the multicast play message
            @Override
            public void run() {
                Timber.d("sendDelayedMulticastPlayMsg(): Sending delayed Multicast message ");
                multicastSender = new MulticastSender();
                multicastSender.setMessage("playVideo");
                multicastSender.start();
            }
        }, delayTimeInMiliSec);
    }
    /**
     * Sends at once on a new thread, without touching the delayed-send handler.
     */
    private void sendMulticastMessage(String message){
        MulticastSender mc = new MulticastSender();
        mc.setMessage(message);
        mc.start();
    }
    /**
     * Clearing isRunning before closing the socket makes the SocketException thrown out of the
     * blocking receive end the loop quietly. Nulling the field lets startMulticastReceiver create
     * a fresh thread next time. The sync flags and fallback timer are also reset here.
     */
    private void stopMulticastReceiver() {
        if(multicastReceiver!=null) {
            multicastReceiver.setRunning(false);
            multicastReceiver.closeSocket();
            multicastReceiver = null;
        }
        isSavedSessionRestored =false;
        isWelcomePausedForVideoSync = false;

        stopMonitorThread();
    }
    /**
     * Only one receiver runs at a time; repeated welcome plays reuse the one already listening.
     */
    private void startMulticastReceiver(){
        if (multicastReceiver == null) {
         multicastReceiver = new MulticastReceiver();
            multicastReceiver.setRunning(true);
            multicastReceiver.start();
        }
    }

    /**
     * Each call queues another one-shot timer and earlier ones stay queued until stopMonitorThread
     * runs; a timer only plays if the video is still held by the sync flag.
     */
    private void startMonitorThread(long delayTimeInMiliSec){
        monitorHandler.postDelayed(new Runnable() { // one-shot fallback timer in case no multicast play message arrives
            @Override
            public void run() {
                Timber.d("startMonitorThread(): Timer expired");
                if(isWelcomePausedForVideoSync) // incase the video is already unpaused.
                    playLoadedVideo();
            }
        }, delayTimeInMiliSec );
    }

    private void stopMonitorThread(){
        monitorHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Background thread that joins the sync group and turns received datagrams into play or pause
     * actions on the current view.
     */
    private class MulticastReceiver extends Thread {
        boolean isRunning = false;
        /**
         * Datagrams longer than 256 bytes are truncated by DatagramSocket into this buffer; the
         * messages used here are short words.
         */
        byte[] msgBuffer = new byte[256];
        MulticastSocket socket;
        String msg = "";

        public void setRunning(boolean toRun){
            isRunning = toRun;
        }

        @Override
        public void run(){

            try {
                socket = new MulticastSocket(Welcome.VIDEO_SYNC_MULTICAST_PORT);
                InetAddress group = InetAddress.getByName(WELCOME_SYNC_GROUP);
                socket.joinGroup(group);
                while(isRunning) {
                    try {
                        DatagramPacket messagePacket = new DatagramPacket(msgBuffer,msgBuffer.length);
                        socket.receive(messagePacket);
                        // Decodes only the received length with the platform default charset,
                        // matching the sender's getBytes.
                        msg = new String(messagePacket.getData(),0,messagePacket.getLength());
                        // "playVideo" must match exactly (ignoring case), while any text
                        // containing "pause" counts as a pause.
                        if(msg.equalsIgnoreCase("playVideo")) {
                            Timber.i("Multicast Receiver : received play Command");
                            // Only the first play message after a sync pause acts, because
                            // playLoadedVideo clears the flag.
                            if(isWelcomePausedForVideoSync)
                                playLoadedVideo();
                        } else if (msg.contains("pause")) {
                            Timber.i("Multicast Receiver : received pause command");
                            pause("Welcome");
                        }
                    } catch (SocketException se) {
                        // After closeSocket this exception is the expected way out of receive, so
                        // it is logged only while the receiver is still meant to run.
                        if(isRunning)
                            Timber.e("Exception occurred while waiting for multicast message " + se);
                    }
                }
                closeSocket();
            } catch (Exception e) {
                Timber.e("Exception occurred while creating multicast message " + e);
                playLoadedVideo();
            }
        }
        /**
         * Called from another thread to unblock receive; handles a socket that was never created
         * or is already closed.
         */
        public void closeSocket(){ // this is to close the socket by external thread
            boolean isSocketCreated = (socket != null)?true:false;
            if(isSocketCreated && !socket.isClosed())
                socket.close();
        }
    }

    /**
     * One-shot thread: joins the group on the sync port, sends one datagram and closes. The master
     * relies on its own receiver picking the message up to start its local video.
     */
    private class MulticastSender extends Thread {
        String message = "";
        public void setMessage( String msg){
            message = msg;
        }
        @Override
        public void run() {
            try
            {
                InetAddress group = InetAddress.getByName(WELCOME_SYNC_GROUP);
                MulticastSocket s = new MulticastSocket(Welcome.VIDEO_SYNC_MULTICAST_PORT);
                s.joinGroup(group);
                // Platform default charset, the same one the receiver decodes with.
                byte[] msgBuff = message.getBytes();
                DatagramPacket messagePacket = new DatagramPacket(msgBuff, msgBuff.length, group, Welcome.VIDEO_SYNC_MULTICAST_PORT);
                s.send(messagePacket);
                s.close();
            }
            catch(Exception e)
            {
                Timber.e("Exception while sending multicastmessage"+e);
            }
        }
    }
}
