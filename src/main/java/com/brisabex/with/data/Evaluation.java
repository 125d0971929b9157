/*
 * Untyped evaluation Object, an evaluated flag, and the like and vote type strings.
 */
package com.brisabex.with.data;

public class Evaluation {
    public Object evaluation;
    public boolean evaluated;

//    for evaluation : object
    public static final String TYPE_LIKE = "like";
    public static final String TYPE_VOTE = "vote";
}
