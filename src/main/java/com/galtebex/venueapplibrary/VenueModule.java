/*
 * Names the stages of finding, connecting to and loading the venue, each with display text and a
 * distinct single-bit code.
 */
package com.galtebex.venueapplibrary;

public enum VenueModule
{
    FOUND_SERVER("Found Venue Server", 1 << 0),
    CONNECTED("Connected to Venue", 1 << 1),
    VENUE_MESSAGE_BUS("Venue Message Bus Ready", 1 << 2),
    VENUE_HOME("Loaded Venue Home", 1 << 3),
    GCB("Loaded GCB", 1 << 4),
    VENUE_COMPLETE("Loading Venue Completed", 1 << 5);

    public final String description;
    public final int code;

    VenueModule(String desc, int code)
    {
        this.description = desc;
        this.code = code;
    }

    /**
     * Matches one code exactly, so a combined mask such as 3 returns null rather than a module.
     */
    public static VenueModule fromCode(int code)
    {
        for (VenueModule module : values())
        {
            if (module.code == code)
            {
                return module;
            }
        }
        return null;
    }
}
