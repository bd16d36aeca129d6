// Stand-in for the 360 camera SDK's camera entity: the camera's serial number and its token.
package com.qihoo.jiasdk.entity;

public class Camera {
    private String sn, snToken;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSnToken() {
        return snToken;
    }

    public void setSnToken(String snToken) {
        this.snToken = snToken;
    }
}
