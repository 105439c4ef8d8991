/*
 * Plain entity for one row of the RUN_NUM table that RunNumDao reads and writes. Every field is a
 * nullable wrapper. A null id lets SQLite choose the key on insert, and RunNumDao then writes that
 * key back.
 */
package net.eldazo.sahara.db;

public class RunNum {
    private Long id;
    private Integer number;
    private Long time;
    public RunNum() {}
    public RunNum(Long id) {
        this.id = id;
    }
    public RunNum(Long id, Integer number, Long time) {
        this.id = id;
        this.number = number;
        this.time = time;
    }
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public Integer getNumber() {
        return number;
    }
    public void setNumber(Integer number) {
        this.number = number;
    }
    public Long getTime() {
        return time;
    }
    public void setTime(Long time) {
        this.time = time;
    }
}
