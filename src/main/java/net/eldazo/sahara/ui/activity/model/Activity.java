/*
 * Plain data holder; fastjson fills its public fields from each element of the activity list
 * reply.
 */
package net.eldazo.sahara.ui.activity.model;

public class Activity {
    public String Cover;
    public String Title;
    public String EndTime;
    public Integer JoinCount;
    public String BeginTime;
    public String Locale;
    public String JoinBeginTime;
    public String JoinEndTime;
    public Integer articleId;
    public Boolean IsActivity;
    public String Url;
}
