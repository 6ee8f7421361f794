/*
 * The platform's shop list reply, {"data":{"data":[{"id":..,"shopName":".."}]}}, read with Gson.
 * state marks the row chosen in the picker and is not part of the JSON.
 */
package io.dcloud.H5E219DFF.bean;

import java.util.List;

public class OasisShopInfoBean {

    private ShopList data;

    public ShopList getData() {
        return data;
    }

    public static class ShopList {

        private List<ShopInfo> data;

        public List<ShopInfo> getData() {
            return data;
        }

        public static class ShopInfo {

            private long id;
            private String shopName;
            private transient boolean state;

            public long getId() {
                return id;
            }

            public String getShopName() {
                return shopName;
            }

            public boolean isState() {
                return state;
            }

            public void setState(boolean state) {
                this.state = state;
            }
        }
    }
}
