/*
 * Holds one comment: its id, conid, text, time and author, with plain accessors. It is
 * Serializable, and Java serialization of it needs User to be serializable too.
 */
package com.sydefen.babyinpalm.common.entity;

import com.sydefen.babyinpalm.userinfo.entity.User;
import java.io.Serializable;

/**
 * A comment on a post; time holds epoch milliseconds.
 */
public class Notes implements Serializable {
    private String id;
    private String conid;
    private String content;
    /**
     * A String, so a caller must parse it before doing arithmetic with it, unlike the long time in
     * CommonBaseData.
     */
    private String time;
    private User user;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getConid() {
        return conid;
    }

    public void setConid(String conid) {
        this.conid = conid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
