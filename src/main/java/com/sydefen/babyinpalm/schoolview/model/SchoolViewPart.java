/*
 * Serializable record of one section: name, content, a list of url strings, an index, and a
 * visibility flag that defaults to false.
 */
package com.sydefen.babyinpalm.schoolview.model;

import java.io.Serializable;
import java.util.List;

public class SchoolViewPart implements Serializable {
    public List<String> urls;
    public String name;
    public String content;
    public boolean visible = false;
    public int index;
}
