/*
 * Maps a device key made of maker, a dot, and model to a value string. needComp returns that value
 * only for an exact, case-sensitive key match, and null otherwise.
 */
package com.brilevex.divingphotopro.app;

import java.util.HashMap;

public class CompDeviceList {

    private HashMap<String, String> list;

    public CompDeviceList() {
        list = new HashMap<String, String>();

        list.put("LGE.LG G5", "black");
        list.put("LGE.LG X power", "black");
        list.put("HTC.HTC U Ultra", "black");
        list.put("HTC.HTC U Play", "black");
        list.put("LGE.Nexus 5X", "black");
        list.put("Huawei.P9 Plus", "black");
        list.put("Xiaomi.MI 5s Plus", "black");
        list.put("Huawei.P10 Plus", "black");
    }

    public String needComp(String device) {
        return list.get(device);
    }
}
