/*
 * The platform's vector-map list of a shop, {"vectorMaps":[{"vectorMapId":..,"mapName":".."}]},
 * read with Gson. state marks the row chosen in the picker and is not part of the JSON.
 */
package io.dcloud.H5E219DFF.bean;

import java.util.List;

public class OasisMapsBean {

    private List<VectorMaps> vectorMaps;

    public List<VectorMaps> getVectorMaps() {
        return vectorMaps;
    }

    public static class VectorMaps {

        private int vectorMapId;
        private String mapName;
        private transient boolean state;

        public int getVectorMapId() {
            return vectorMapId;
        }

        public String getMapName() {
            return mapName;
        }

        public boolean isState() {
            return state;
        }

        public void setState(boolean state) {
            this.state = state;
        }
    }
}
