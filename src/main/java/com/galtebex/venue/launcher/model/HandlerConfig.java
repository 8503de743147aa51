/*
 * Holds the setting and settingMap entries of a handler element that Simple XML binds from
 * configuration, and looks entries up by name. Both lookups scan their list in order and compare
 * names without regard to case.
 */
package com.galtebex.venue.launcher.model;

import com.galtebex.venueapplibrary.model.Setting;
import com.galtebex.venueapplibrary.model.SettingMap;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * Model for Launcher configuration, read with Simple XML from the hcms namespace.
 */
@Root(name = "handler", strict = false)
@NamespaceList({
        @Namespace(reference = "com.galtebex.cs.hcms", prefix = "hcms")
})
public class HandlerConfig
{
    // Inline, so each setting element sits directly under handler with no wrapping list element.
    @ElementList(name = "setting", inline = true)
    private List<Setting> settingList;

    @ElementList(name = "settingMap", inline = true)
    private List<SettingMap> settingMapList;

    public List<Setting> getSettingList()
    {
        return settingList;
    }

    public List<SettingMap> getSettingMapList()
    {
        return settingMapList;
    }

    /**
     *
     * @param name name of the pair
     * @return string of value
     */
    public String getSetting(String name)
    {
        // Linear scan where the first name match wins, so with duplicate names a later entry is
        // never returned. For example, a request for "Mode" matches an entry named "MODE".
        for(Setting setting : settingList)
        {
            if(setting.getName().equalsIgnoreCase(name))
            {
                return setting.getValue();
            }
        }

        return null;
    }

    public SettingMap getSettingMap(String mapName)
    {
        for(SettingMap settingMap : settingMapList)
        {
            if(settingMap.getName().equalsIgnoreCase(mapName))
            {
                return settingMap;
            }
        }

        return null;
    }

    @Override
    public String toString()
    {
        StringBuilder output = new StringBuilder();

        for (Setting setting : settingList)
        {
            output.append(setting.toString());
        }

        // Settings are appended back to back with no separator, while each map is followed by a
        // newline.
        for (SettingMap settingMap : settingMapList)
        {
            output.append(settingMap.toString()).append("\n");
        }

        return output.toString();
    }

}
