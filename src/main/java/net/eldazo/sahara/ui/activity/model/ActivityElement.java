/*
 * Holds one nullable Boolean flag per personal detail, such as name, phone number, blood type,
 * clothing size or emergency contact.
 */
package net.eldazo.sahara.ui.activity.model;

public class ActivityElement {
    public Boolean Unit;
    public Boolean PhoneNo;
    public Boolean Age;
    public Boolean Email;
    public Boolean IdCard;
    public Boolean Sex;
    public Boolean Name;
    public Boolean EmergencyPeople;
    public Boolean BloodType;
    public Boolean EmergencyAddress;
    public Boolean EmergencyPhoneNo;
    public Boolean ClothingSize;
}
