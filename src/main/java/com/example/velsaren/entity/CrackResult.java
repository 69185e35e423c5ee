/*
 * Mutable holder of eleven public fields, all strings except the int measureCount. Getters and
 * setters are written by hand, while Lombok supplies toString and equals/hashCode over every
 * field, so two instances compare equal only when all eleven values match.
 */
package com.example.velsaren.entity;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public class CrackResult {
    /**
     * Kept as a String, so any parsing or formatting is left to callers.
     */
    public String centerDist;
    public String totalDist;
    public String centerDistDiff;
    public String rowDist;
    public String colDist;
    public String rowDistDiff;
    public String colDistDiff;
    /**
     * Only primitive field, so it defaults to 0 instead of null.
     */
    public int measureCount;
    public String phoneModel;
    public String time;
    public String user;

    /**
     * Leaves every String null and measureCount 0; fields are filled afterwards through setters or
     * directly, since they are public.
     */
    public CrackResult() {
    }

    public String getCenterDist() {
        return centerDist;
    }

    /**
     * Setters store the given value as is, including null; nothing is validated or converted.
     */
    public void setCenterDist(String centerDist) {
        this.centerDist = centerDist;
    }

    public String getTotalDist() {
        return totalDist;
    }

    public void setTotalDist(String totalDist) {
        this.totalDist = totalDist;
    }

    public String getCenterDistDiff() {
        return centerDistDiff;
    }

    public void setCenterDistDiff(String centerDistDiff) {
        this.centerDistDiff = centerDistDiff;
    }

    public String getRowDist() {
        return rowDist;
    }

    public void setRowDist(String rowDist) {
        this.rowDist = rowDist;
    }

    public String getColDist() {
        return colDist;
    }

    public void setColDist(String colDist) {
        this.colDist = colDist;
    }

    public String getRowDistDiff() {
        return rowDistDiff;
    }

    public void setRowDistDiff(String rowDistDiff) {
        this.rowDistDiff = rowDistDiff;
    }

    public String getColDistDiff() {
        return colDistDiff;
    }

    public void setColDistDiff(String colDistDiff) {
        this.colDistDiff = colDistDiff;
    }

    public int getMeasureCount() {
        return measureCount;
    }

    /**
     * Any int is accepted, negatives included; no range is enforced.
     */
    public void setMeasureCount(int measureCount) {
        this.measureCount = measureCount;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
