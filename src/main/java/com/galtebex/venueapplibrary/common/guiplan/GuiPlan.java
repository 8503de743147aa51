/*
 * Describes a tree: one plan holds two lists of screens, each screen holds panels, each panel
 * holds views, and each view holds controls. Nothing here assigns a field, so every value stays
 * null until the objects are filled reflectively. Callers walking the tree must therefore check
 * each level for null. The getters hand out the stored lists themselves, so a change a caller
 * makes to one shows in later reads.
 */
package com.galtebex.venueapplibrary.common.guiplan;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the /api/RcGuiPlans responses: rcGuiPlan, its screens (notification, icsHomeNode),
 * their panels, views and controls.
 */
public class GuiPlan {

    private RCGuiPlan rcGuiPlan;

    public RCGuiPlan getRcGuiPlan() {
        return rcGuiPlan;
    }

    public static class RCGuiPlan {

        /**
         * Both lists hold the same Screen type and differ only by the key they are read under.
         */
        private List<Screen> notification;
        private List<Screen> icsHomeNode;

        public List<Screen> getNotification() {
            return notification;
        }

        public List<Screen> getIcsHomeNode() {
            return icsHomeNode;
        }

        public static class Screen {

            private String id;
            private ArrayList<Panel> panel;

            public String getId() {
                return id;
            }

            public ArrayList<Panel> getPanel() {
                return panel;
            }

            public static class Panel {

                private String id;
                private ArrayList<View> view;

                public String getId() {
                    return id;
                }

                public ArrayList<View> getView() {
                    return view;
                }

                public static class View {

                    private String id;
                    private String label;
                    private String deviceId;
                    private String deviceName;
                    /**
                     * Instance is kept as a string, like every id here, so nothing is parsed as a
                     * number on read.
                     */
                    private String instance;
                    private List<Control> control;

                    public String getId() {
                        return id;
                    }

                    public String getLabel() {
                        return label;
                    }

                    public String getDeviceId() {
                        return deviceId;
                    }

                    public String getDeviceName() {
                        return deviceName;
                    }

                    public String getInstance() {
                        return instance;
                    }

                    public List<Control> getControl() {
                        return control;
                    }

                    public static class Control {

                        private String id;
                        /**
                         * Each control pairs its id with a reference string; nothing here resolves
                         * that reference.
                         */
                        private String dataMapRef;

                        public String getId() {
                            return id;
                        }

                        public String getDataMapRef() {
                            return dataMapRef;
                        }
                    }
                }
            }
        }
    }
}
