package com.tv.onweb.dataprovider;

/**
 * Entity mapped to table "SERVER_SAVED_INFO": a server the user keeps in the list.
 */
public class ServerSavedInfo {

    private Long id;
    private String name;
    private String url;
    private boolean hide;
    private boolean enable;

    public ServerSavedInfo() {
    }

    public ServerSavedInfo(Long id, String name, String url, boolean hide, boolean enable) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.hide = hide;
        this.enable = enable;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean getHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

}
