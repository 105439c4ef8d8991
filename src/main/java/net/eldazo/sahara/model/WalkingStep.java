/*
 * Mutable record of one walking interval. It holds a database id, the step counter readings at the
 * interval's start and end, a long time value and a calorie figure. Its fields match the
 * WalkingStep entity declared by the schema generator. StepService fills in the end reading and
 * the calories before it inserts or updates the record.
 */
package net.eldazo.sahara.model;

public class WalkingStep {
    private Long id;
    /**
     * Kept as text. StepService parses both readings with Integer.valueOf, so a null or
     * non-numeric value throws there.
     */
    private String stepStart;
    private String stepEnd;
    private Long time;
    private Double calorie;
    public WalkingStep() {}
    public WalkingStep(Long id) {
        this.id = id;
    }
    public WalkingStep(Long id, String stepStart, String stepEnd, Long time, Double calorie) {
        this.id = id;
        this.stepStart = stepStart;
        this.stepEnd = stepEnd;
        this.time = time;
        this.calorie = calorie;
    }
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getStepStart() {
        return stepStart;
    }
    public void setStepStart(String stepStart) {
        this.stepStart = stepStart;
    }
    public String getStepEnd() {
        return stepEnd;
    }
    public void setStepEnd(String stepEnd) {
        this.stepEnd = stepEnd;
    }
    public Long getTime() {
        return time;
    }
    public void setTime(Long time) {
        this.time = time;
    }
    public Double getCalorie() {
        return calorie;
    }
    public void setCalorie(Double calorie) {
        this.calorie = calorie;
    }
}
