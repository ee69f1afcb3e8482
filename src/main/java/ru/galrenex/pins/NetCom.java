package ru.galrenex.pins;

/**
 * Working memory fact naming the remote knowledge base on a Protégé server
 */
public class NetCom {

    public String host;
    public String user;
    public String password;
    public String project;
}
