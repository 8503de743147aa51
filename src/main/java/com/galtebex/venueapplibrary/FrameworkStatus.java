/*
 * Tracks in memory which framework modules are ready, with one bit per module in a single int and
 * optional extra text per module in a concurrent map. Callers turn each module on or off through
 * setStatus, which also cascades: losing the network clears everything, and losing the state
 * manager connection clears the core service and GUI modules. Readiness can be queried per module
 * or per module type, and VenueModule values can be translated into the matching Module.
 */
package com.galtebex.venueapplibrary;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * This class is an in-memory solution to keep track of the status of various modules.
 * A Map is used to keep a mapping from status to extra status text.
 * An int is used to keep track of the status.
 * This object is probably not appropriate for use across processes.
 */
public class FrameworkStatus
{
    public enum ModuleType
    {
        CONNECTION,
        CORE_SERVICE,
        GUI,
        ALL
    }

    /**
     * Each code is a distinct single bit, so all codes share one int mask: connection modules use
     * the lowest bits, core service modules bits 9 and 10, and GUI modules bits 17 to 21.
     */
    public enum Module
    {
        // CONNECTION
        NETWORK_CONNECTION(0x00000001, ModuleType.CONNECTION, "Connecting to Network", "Connected to Network"),
        STATE_MGR_SERVER(0x00000002, ModuleType.CONNECTION, "Finding State Manager Server", "Found State Manager Server"),
        STATE_MGR_CONNECTION(0x00000004, ModuleType.CONNECTION, "Waiting for State Manager connection", "Connected to State Manager Server"),
        // CORE_SERVICE
        CONTEXT(0x00000200, ModuleType.CORE_SERVICE, "Waiting for Context", "Context identified"),
        VENUE_MESSAGE_BUS_READY(0x00000400, ModuleType.CORE_SERVICE, "Preparing Venue Message Bus", "Venue Message Bus Ready"),
        // GUI
        VENUE_HOME_STATUS(0x00020000, ModuleType.GUI, "Loading Venue Home", "Venue Home Loaded"),
        GCB_STATUS(0x00040000, ModuleType.GUI, "Loading GCB Status", "GCB Loaded"),
        NOW_PLAYING_STATUS(0x00080000, ModuleType.GUI, "Loading Now Playing", "Loaded Now Playing"),
        FLIGHT_INFO_STATUS(0x00100000, ModuleType.GUI, "Loading Flight Info", "Loaded Flight Info"),
        CALL_MAP_STATUS(0x00200000, ModuleType.GUI, "Loading Call Map", "Loaded Call Map");

        public final int code;
        public final ModuleType type;
        public final String onStatusText;
        public final String offStatusText;

        /**
         * The third argument is the off text and the fourth the on text, so in each constant the
         * in-progress wording comes first and is shown while the module is off.
         */
        Module(int code, ModuleType type, String offStatusText, String onStatusText)
        {
            this.code = code;
            this.type = type;
            this.offStatusText = offStatusText;
            this.onStatusText = onStatusText;
        }

        /**
         * Returns a Module object resolved from code, null if code is invalid.
         *
         * @param code module code
         * @return Module object represented by the code
         */
        public static Module fromCode(int code)
        {
            for (Module module : values())
            {
                if (module.code == code)
                {
                    return module;
                }
            }
            return null;
        }

        /**
         * VENUE_COMPLETE and any unmapped value give null. No VenueModule maps to
         * NETWORK_CONNECTION, CONTEXT or the now playing, flight info and call map modules.
         */
        public static Module fromVenueModule(VenueModule venueModule)
        {
            if (venueModule == VenueModule.FOUND_SERVER)
            {
                return STATE_MGR_SERVER;
            }
            else if (venueModule == VenueModule.CONNECTED)
            {
                return STATE_MGR_CONNECTION;
            }
            else if (venueModule == VenueModule.VENUE_MESSAGE_BUS)
            {
                return VENUE_MESSAGE_BUS_READY;
            }
            else if (venueModule == VenueModule.GCB)
            {
                return GCB_STATUS;
            }
            else if (venueModule == VenueModule.VENUE_HOME)
            {
                return VENUE_HOME_STATUS;
            }
            return null;
        }
    }

    private Map<Module, String> moduleExtraMap;
    private int allModuleStatus;

    public FrameworkStatus()
    {
        this.moduleExtraMap = new ConcurrentHashMap<>();
        resetAllStatus();
    }

    public void resetAllStatus()
    {
        this.allModuleStatus = 0;
        this.moduleExtraMap.clear();
    }

    /**
     * Only modules whose bit is set are passed to setStatus, so extra text stored for a module
     * that is already off is kept.
     */
    public void resetStatus(ModuleType type)
    {
        for (Module module : Module.values())
        {
            if (module.type == type && getStatus(module))
            {
                setStatus(module, false, null);
            }
        }
    }

    /**
     * True only when every module of the type is on. ALL matches every module, so it reports
     * whether the whole framework is ready.
     */
    public boolean getStatus(ModuleType type)
    {
        boolean status = true;

        for (Module module : Module.values())
        {
            if ((module.type == type || type == ModuleType.ALL) && !getStatus(module))
            {
                status = false;
                break;
            }
        }
        return status;
    }

    public boolean getStatus(Module module)
    {
        return (module.code & allModuleStatus) != 0;
    }

    public String getExtraStatus(Module module)
    {
        return moduleExtraMap.get(module);
    }

    public void setStatus(Module module, boolean status, String extraStatus)
    {
        if (status)
        {
            allModuleStatus |= module.code;
        }
        else // status == false
        {
            // (-1) ^ code equals ~code, which clears just this bit: a mask of 0x7 with
            // STATE_MGR_CONNECTION (0x4) turned off becomes 0x3.
            allModuleStatus &= ((-1) ^ module.code);
        }

        // A null extra text removes any earlier text rather than keeping it.
        if (extraStatus != null)
        {
            moduleExtraMap.put(module, extraStatus);
        }
        else
        {
            moduleExtraMap.remove(module);
        }

        // The cascade runs after this module's own bit and text are updated. resetAllStatus then
        // also wipes the extra text of every module.
        if (module == Module.NETWORK_CONNECTION && !status)
        {
            resetAllStatus();
        }
        else if (module == Module.STATE_MGR_CONNECTION && !status)
        {
            resetStatus(ModuleType.CORE_SERVICE);
            resetStatus(ModuleType.GUI);
        }
    }
}
