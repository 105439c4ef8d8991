/*
 * Plain holder for one GPS row, whose nullable id, longitude and latitude GPSDao maps to the _id,
 * LONGITUDE and LATITUDE columns.
 */
package net.eldazo.sahara.db;

public class GPS {
    /**
     * Stays null until the row is inserted; GPSDao.updateKeyAfterInsert then stores the generated
     * row id here.
     */
    private Long id;
    private Double longitude;
    private Double latitude;
    public GPS() {}
    public GPS(Long id) {
        this.id = id;
    }
    public GPS(Long id, Double longitude, Double latitude) {
        this.id = id;
        this.longitude = longitude;
        this.latitude = latitude;
    }
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public Double getLongitude() {
        return longitude;
    }
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
    public Double getLatitude() {
        return latitude;
    }
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }
}
