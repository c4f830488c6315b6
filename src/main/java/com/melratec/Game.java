package com.melratec;

/**
 * One entry of the games list; Gson fills the fields by name.
 */
public class Game {
    public String id;
    public String type;
    public String thumb;
    public String name;
    public String url;
}
