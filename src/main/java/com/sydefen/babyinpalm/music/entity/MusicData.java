/*
 * Serializable record of one song: id, name and stream URL, plus online and selection flags.
 */
package com.sydefen.babyinpalm.music.entity;

import java.io.Serializable;

public class MusicData implements Serializable {

    public boolean onlined = false;
    public String id;
    public String name;
    public String url;
    public boolean onSelected = false;
}
