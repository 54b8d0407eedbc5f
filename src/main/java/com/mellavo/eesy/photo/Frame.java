/*
 * Plain serializable holder for a frame's id, full-size and thumbnail URLs, and an integer tag.
 * Being Serializable lets it be put into an Intent or Bundle as an extra.
 */
package com.mellavo.eesy.photo;

import java.io.Serializable;

public class Frame implements Serializable {
    public String id;
    public String portUrl;
    public String thumbUrl;
    public int tag;

    public final static int F0 = 120;
    public final static int F1 = 121;
    public final static int F2 = 122;
    public final static int F3 = 123;
    public final static int F4 = 124;

    public Frame(String aId, String aUrl, String aThumbUrl, int aTag){
        id = aId;
        portUrl = aUrl;
        thumbUrl = aThumbUrl;
        tag = aTag;
    }

}
