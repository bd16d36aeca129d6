/*
 * Holds one song's id, name and url, plus online and selected flags that both start false.
 */
package com.sydefen.babyinpalm.music.model;

import java.io.Serializable;

public class MusicData implements Serializable {//音乐数据
    public String id;
    public String name;//歌曲名字
    public String url;//歌曲url
    public boolean onlined = false;//是否在线
    public boolean onSelected = false;//是否选中
}
