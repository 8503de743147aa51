/*
 * Holds one context object whose fields mirror the response keys. Its GUI contexts form a list,
 * and each one carries only a role.
 */
package com.galtebex.venueapplibrary.common.guiplan;

import java.util.List;

/**
 * Gson model of the /api/RcContexts/getContext response and of the rcContexts of the localization data.
 */
public class RcContext {

    private RcContextObj rcContext;

    public RcContextObj getRcContext() {
        return rcContext;
    }

    public static class RcContextObj {

        private String id;
        private String devType;
        /**
         * isGTS is kept as text rather than a boolean, so callers compare strings, and it reads as
         * null when it is absent.
         */
        private String isGTS;
        private List<RcGuiContext> rcGuiContext;

        public String getId() {
            return id;
        }

        public String getDevType() {
            return devType;
        }

        public String getIsGTS() {
            return isGTS;
        }

        public List<RcGuiContext> getRcGuiContext() {
            return rcGuiContext;
        }
    }

    public static class RcGuiContext {

        private String role;

        public String getRole() {
            return role;
        }
    }
}
