/*
 * Plain entity for one row of the RUN table that RunDao reads and writes. Every field is a
 * nullable wrapper. A null id lets SQLite choose the key on insert, and RunDao then writes that
 * key back into the object.
 */
package net.eldazo.sahara.db;

public class Run {
    private Long id;
    private Float distance;
    private Long time;
    public Run() {}
    public Run(Long id) {
        this.id = id;
    }
    public Run(Long id, Float distance, Long time) {
        this.id = id;
        this.distance = distance;
        this.time = time;
    }
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public Float getDistance() {
        return distance;
    }
    public void setDistance(Float distance) {
        this.distance = distance;
    }
    public Long getTime() {
        return time;
    }
    public void setTime(Long time) {
        this.time = time;
    }
}
