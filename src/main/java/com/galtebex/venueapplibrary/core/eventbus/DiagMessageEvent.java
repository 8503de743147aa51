/*
 * Immutable pair of a name and a value, fixed at construction; neither is checked, so either may
 * be null.
 */
package com.galtebex.venueapplibrary.core.eventbus;

/**
 * ------------------------------------------------------------------------
 * Event carrying a diagnostic message (name and value)
 *
 */
public class DiagMessageEvent
{
    private final String name;
    private final String value;

    public DiagMessageEvent(String name_, String value_)
    {
        name = name_;
        value = value_;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
}
