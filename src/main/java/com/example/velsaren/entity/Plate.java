/*
 * Plain serializable record for one plate: an int id, two string codes and six double
 * measurements, each in a public field and also reachable through a matching getter and setter.
 * Nothing checks the values, so any string, null or double, negative or not, is kept exactly as
 * given.
 */
package com.example.velsaren.entity;

import java.io.Serializable;

public class Plate implements Serializable {

    /**
     * Fixed stream version: Java serialization compares it with the value stored in saved data, so
     * changing it makes earlier serialized Plate objects fail to load with InvalidClassException.
     */
    public static final long serialVersionUID = -7060210544600464481L;

    /**
     * Public fields and the accessors below reach the same state, so callers may bypass the
     * setters entirely.
     */
    public int id;
    public String plateId;
    public String randomCode;
    /**
     * No unit or range is enforced on these measurements.
     */
    public double locationBlockHeight;
    public double locationBlockWidth;
    public double circleLocationBlockDistance;
    public double measurePlateHeight;
    public double measurePlateWidth;
    public double outFrameWidth;

    public double getCircleLocationBlockDistance() {
        return circleLocationBlockDistance;
    }

    public int getId() {
        return id;
    }

    public double getLocationBlockHeight() {
        return locationBlockHeight;
    }

    public double getLocationBlockWidth() {
        return locationBlockWidth;
    }

    public double getMeasurePlateHeight() {
        return measurePlateHeight;
    }

    public double getMeasurePlateWidth() {
        return measurePlateWidth;
    }

    public double getOutFrameWidth() {
        return outFrameWidth;
    }

    public String getPlateId() {
        return plateId;
    }

    public String getRandomCode() {
        return randomCode;
    }


    public void setCircleLocationBlockDistance(double circleLocationBlockDistance) {
        this.circleLocationBlockDistance = circleLocationBlockDistance;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLocationBlockHeight(double locationBlockHeight) {
        this.locationBlockHeight = locationBlockHeight;
    }

    public void setLocationBlockWidth(double locationBlockWidth) {
        this.locationBlockWidth = locationBlockWidth;
    }

    public void setMeasurePlateHeight(double measurePlateHeight) {
        this.measurePlateHeight = measurePlateHeight;
    }

    public void setMeasurePlateWidth(double measurePlateWidth) {
        this.measurePlateWidth = measurePlateWidth;
    }

    public void setOutFrameWidth(double outFrameWidth) {
        this.outFrameWidth = outFrameWidth;
    }

    public void setPlateId(String plateId) {
        this.plateId = plateId;
    }

    public void setRandomCode(String randomCode) {
        this.randomCode = randomCode;
    }

    @Override
    public String toString() {
        // Only id is written as name='value'; the other fields come out as name'value' with no
        // equals sign, e.g. plateId "A1" becomes ,plateId'A1', so anything parsing this string
        // must match that form.
        return "Plate{id='" + id + '\'' + ",plateId'" + plateId + '\''
                + ",randomCode'" + randomCode + '\'' + ",locationBlockHeight'"
                + locationBlockHeight + '\'' + ",locationBlockWidth'" + locationBlockWidth
                + '\'' + ",circleLocationBlockDistance'" + circleLocationBlockDistance + '\''
                + ",measurePlateHeight'" + measurePlateHeight + '\'' + ",measurePlateWidth'"
                + measurePlateWidth + '\'' + ",outFrameWidth'" + outFrameWidth + '\''
                + '}';
    }

}
