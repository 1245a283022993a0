/*
 * Serializable sub-menu entry with title, image URL, type, created and updated stamps and an
 * IsLogin value, all stored and returned unchanged.
 */
package com.melvitix.iap.bean;

import com.melvitix.iap.core.bean.BaseBean;

import java.io.Serializable;

public class SubListMenu extends BaseBean implements Serializable {
    private static final long serialVersionUID = -7309650413583577114L;
    private String Title;
    private String ImageUrl;
    private String Type;
    private String Created;
    private String Updated;
    /**
     * IsLogin is a string, not a boolean, so callers compare its text; it stays null when never
     * set.
     */
    private String IsLogin;

    /**
     * Static, so it returns the class-wide constant without an instance; it is the same value the
     * serialization runtime compares when reading a stream.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getCreated() {
        return Created;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getIsLogin() {
        return IsLogin;
    }

    public String getTitle() {
        return Title;
    }

    public String getType() {
        return Type;
    }

    public String getUpdated() {
        return Updated;
    }

    public void setCreated(String created) {
        Created = created;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public void setIsLogin(String isLogin) {
        IsLogin = isLogin;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setType(String type) {
        Type = type;
    }

    public void setUpdated(String updated) {
        Updated = updated;
    }

}
