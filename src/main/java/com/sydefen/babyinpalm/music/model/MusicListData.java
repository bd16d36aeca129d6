/*
 * Holds one music group: its id, title, detail, picture url and the list of its songs.
 */
package com.sydefen.babyinpalm.music.model;

import java.io.Serializable;
import java.util.List;

public class MusicListData implements Serializable {//音乐列表
    public String id;
    public String title;
    public String detail;
    public String url;
    public List<MusicData> musicDatas;
}
