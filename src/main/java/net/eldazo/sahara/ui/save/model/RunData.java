/*
 * Plain holder bundling one run with its run numbers, music and GPS points; SavePresenterImpl
 * builds it for upload and also fills it by parsing pulled JSON.
 */
package net.eldazo.sahara.ui.save.model;

import java.util.List;

import net.eldazo.sahara.db.GPS;
import net.eldazo.sahara.db.Music;
import net.eldazo.sahara.db.Run;
import net.eldazo.sahara.db.RunNum;

public class RunData {
    public Run run;
    public List<Music> music;
    public List<RunNum> runNum;
    public List<GPS> gps;


    public RunData() {
    }

    /**
     * Takes runNum before music, which is not the field order, so callers must pass the lists in
     * this order.
     */
    public RunData(Run run, List<RunNum> runNum, List<Music> music, List<GPS> gps) {
        this.run = run;
        this.music = music;
        this.runNum = runNum;
        this.gps = gps;
    }

}
