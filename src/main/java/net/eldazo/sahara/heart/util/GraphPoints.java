/*
 * Base for sources of chart values. Subclasses compute a list of values for a given date and
 * HeartDataType, with graphPoints as shared storage.
 */
package net.eldazo.sahara.heart.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.eldazo.sahara.heart.entity.HeartDataType;

public abstract class GraphPoints {

	protected List<Double> graphPoints = new ArrayList<Double>();

	public abstract List<Double> getGraphPoints(Date currentDate, HeartDataType heartDataType);
}
