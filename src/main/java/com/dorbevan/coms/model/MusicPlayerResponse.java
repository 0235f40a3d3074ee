package com.dorbevan.coms.model;

/**
 * Player response that carries the player state in a field named set, plus its own skip wait in
 * seconds.
 */
public class MusicPlayerResponse extends APIResponseObject {
    private static final long serialVersionUID = 2274372045067717375L;
    
    public Player set;
    public int skip_allowed_in_seconds;
}
