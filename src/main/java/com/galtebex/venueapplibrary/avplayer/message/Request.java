package com.galtebex.venueapplibrary.avplayer.message;

// Briefing / welcome player command: an operator and its parameters (param[0] is the media path for play).
public class Request {
    private OperatorType operator;
    /**
     * param may be null or short when the JSON leaves it out, so check it before reading param[0].
     */
    private String[] param;

    public OperatorType getOperator() {
        return operator;
    }

    public String[] getParam() {
        return param;
    }
}
