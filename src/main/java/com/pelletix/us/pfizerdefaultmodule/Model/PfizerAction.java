/*
 * Three action names, each kept in the public qualifiedName field as a fixed prefix followed by
 * the constant's own name; DB_ACTION, for example, gets the prefix plus "DB_ACTION".
 */
package com.pelletix.us.pfizerdefaultmodule.Model;

public enum PfizerAction
{
    BROADCAST_MESSAGE(eventPrefix() + "BROADCAST_MESSAGE"),
    BROADCAST_ERROR(eventPrefix() + "BROADCAST_ERROR"),
    DB_ACTION(eventPrefix() + "DB_ACTION");

    public String qualifiedName;

    PfizerAction(String qualifiedName)
    {
        this.qualifiedName = qualifiedName;
    }

    private static String eventPrefix()
    {
        return "Mobile-Quitters-Circle-Android" + ".com.pelletix.us.defaultandroid.Model.PfizerAction.";
    }
}
