/*
 * Holds one server's id, name, IP address, country and description. Every field is final and set
 * once in the constructor, and callers can only read them through the getters, so an instance
 * never changes after it is built.
 */
package com.app.rtt.protocols;

//Class for store server info
public class Server
{
    private final int serverId;
    private final String name;
    private final String ip;
    private final String country;
    private final String description;

    public Server(int serverId, String name, String ip, String country, String description)
    {
        this.serverId = serverId;
        this.name = name;
        this.ip = ip;
        this.country = country;
        this.description = description;
    }

    public String getCountry()
    {
        return country;
    }

    public String getDescription()
    {
        return description;
    }

    public String getIp()
    {
        return ip;
    }

    public String getName()
    {
        return name;
    }

    public int getServerId()
    {
        return serverId;
    }
}
