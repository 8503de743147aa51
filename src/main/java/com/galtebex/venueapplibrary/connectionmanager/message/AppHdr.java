/*
 * Holds the application header of a message: the client id and name, the command, a command
 * option, the data scope and an application context string. Option, scope and context get defaults
 * at declaration. Each constructor overwrites only the fields it takes, so the rest keep those
 * defaults. The copy constructor and the setters let a header be duplicated and then adjusted
 * field by field.
 */
package com.galtebex.venueapplibrary.connectionmanager.message;

public class AppHdr {
    private long        clientId;
    private String      clientName;
    private CmdType     cmd;
    /**
     * These declared defaults (UNK, VENUE and an empty context) survive in any constructor that
     * does not assign them.
     */
    private CmdOption   cmdOption = CmdOption.UNK;
    private DataScope   dataScope = DataScope.VENUE;
    private String      appContext = "";

    /**
     * Starts as a GET command from client 0 with an empty name.
     */
    public AppHdr() {
        this.clientId = 0;
        this.clientName = "";
        this.cmd = CmdType.GET;
        this.cmdOption = CmdOption.UNK;
        this.dataScope = DataScope.VENUE;
        this.appContext = "";
    }

    /**
     * Option, scope and context keep their declared defaults, so (7, "app", SUBSCRIBE) yields UNK,
     * VENUE and "".
     */
    public AppHdr(final long clientId, final String clientName, final CmdType cmd) {

        this.clientId = clientId;
        this.clientName = clientName;
        this.cmd = cmd;
    }

    /**
     * Scope and context stay VENUE and "".
     */
    public AppHdr(final long clientId, final String clientName, final CmdType cmd, final CmdOption cmdOption) {
        this.clientId = clientId;
        this.clientName = clientName;
        this.cmd = cmd;
        this.cmdOption = cmdOption;
    }

    public AppHdr(
            final long clientId,
            final String clientName,
            final CmdType cmd,
            final CmdOption cmdOption,
            final DataScope dataScope,
            final String appContext) {
        this.clientId = clientId;
        this.clientName = clientName;
        this.cmd = cmd;
        this.cmdOption = cmdOption;
        this.dataScope = dataScope;
        this.appContext = appContext;
    }

    /**
     * Data scope is not a parameter here and stays VENUE.
     */
    public AppHdr(final long clientId, final String clientName, final CmdType cmd, final CmdOption cmdOption, final String appContext) {
        this.clientId = clientId;
        this.clientName = clientName;
        this.cmd = cmd;
        this.cmdOption = cmdOption;
        this.appContext = appContext;
    }

    /**
     * Every field is a primitive, an enum or a String, so the copy shares no mutable state with
     * its source.
     */
    public AppHdr(final AppHdr appHdr)
    {
        this.clientId = appHdr.clientId;
        this.clientName = appHdr.clientName;
        this.cmd = appHdr.cmd;
        this.cmdOption = appHdr.cmdOption;
        this.dataScope = appHdr.dataScope;
        this.appContext = appHdr.appContext;
    }

    public long getClientId() {
        return clientId;
    }

    public void setClientId(final long clientId) {
        this.clientId = clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(final String clientName) {
        this.clientName = clientName;
    }

    public CmdType getCmd() {
        return cmd;
    }

    public void setCmd(final CmdType cmd) {
        this.cmd = cmd;
    }

    public CmdOption getOption() {
        return cmdOption;
    }

    public void setOption(final CmdOption cmdOption) {
        this.cmdOption = cmdOption;
    }

    public DataScope getDataScope() { return dataScope; }

    public void setDataScope(final DataScope dataScope) {
        this.dataScope = dataScope;
    }

    public String getAppContext() {
        return appContext;
    }

    public void setAppContext(final String appContext) {
        this.appContext = appContext;
    }
}
