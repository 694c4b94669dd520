package com.sollelia.model;

/**
 * One shop publicity image: host holds its title, path the photo url, port and timeout the photo
 * width and height, as SysShopPublicityRequest fills it.
 */
public class ConnectionConfig {
    String host;
    String path;
    int port;
    int timeout;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
