package com.obtevo.shogilive.sub2;

import java.io.Serializable;

/**
 * A move in the kifu tree.
 */
public final class KifuNode implements Serializable {
    public KifuNode branch;  // Pointer to branch moves
    public String comment;   // Comment on the move
    public short extra;
    public short flags;      // Move flags
    public short from;       // Starting position of the move
    public boolean added;    // Whether this node was added from the old kifu
    public KifuNode next;    // Pointer to next move
    public short promote;
    public short time;
    public short to;         // Destination position of the move

    /**
     * Returns the move held by this node.
     */
    public final CounterRecord toMove() {
        // extra, time, comment and added are not carried into the record.
        CounterRecord move = new CounterRecord();
        move.left = from;
        move.top = to;
        move.right = flags;
        move.bottom = promote;
        return move;
    }
}
