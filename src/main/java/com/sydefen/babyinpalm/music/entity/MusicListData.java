/*
 * Serializable song list: title, detail text, id, the URL used as its cover image, and its songs.
 */
package com.sydefen.babyinpalm.music.entity;

import java.io.Serializable;
import java.util.List;

public class MusicListData implements Serializable {

  public String title;
  public String detail;
  public String id;
  public String url;
  public List<MusicData> musicDatas;
}
