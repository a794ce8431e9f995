package com.lanberio.type;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the "t" field of a client broadcast to the LiveMessage a player posts for it. A type not in
 * the map is not a vote (LivePlayer treats it as 39 and drops it).
 */
public class VoteType {

    public static Map<String, Integer> voteMap = new HashMap<String, Integer>();

    static {
        voteMap.put("voteStart", LiveMessage.VOTE_START);
        voteMap.put("voteEnd", LiveMessage.VOTE_END);
        voteMap.put("voteClose", LiveMessage.VOTE_CLOSE);
        voteMap.put("vote", LiveMessage.VOTE);
    }
}
