/*
 * Stores per-kilometer run records as fastjson strings, keyed "km" plus each record's kilometer
 * number, and rebuilds them as a list in kilometer order.
 */
package net.eldazo.sahara.entity;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.eldazo.sahara.model.RunKilometer;

public class RunKmEntity {
    private HashMap<String, String> data;

    public HashMap<String, String> getData() {
        return data;
    }

    public void setData(HashMap<String, String> data) {
        this.data = data;
    }

    public RunKmEntity(List<RunKilometer> rc) {
        this.data = new HashMap<>();
        for (RunKilometer rkm : rc) {
            // Records with the same kilometer number overwrite each other, so the last one is
            // kept.
            data.put("km" + rkm.getKMNum(), JSON.toJSONString(rkm));
        }
    }

    public List<RunKilometer> toRunKmList(){
        List<RunKilometer> lrk = new ArrayList<>();
        int kmNum=0;
        // Reads from km0 upward and stops at the first missing key. With keys km0, km1 and km3,
        // for example, only two records come back.
        while (data.get("km"+kmNum)!=null){
            RunKilometer rk = JSON.parseObject(data.get("km"+kmNum),RunKilometer.class);
            lrk.add(rk);
            kmNum++;
        }
        return lrk;
    }

    public RunKmEntity() {
    }

}
