/*
 * Serializable holder for one run's calorie, speed, distance and time strings.
 */
package net.eldazo.sahara.ui.run.model;

import java.io.Serializable;

public class TextData implements Serializable {
    public String calorie;
    public String speed;
    public String distance;
    public String time;
}
