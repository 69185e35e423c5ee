/*
 * Two-string data holder; Lombok generates accessors, toString, equals and hashCode from both
 * fields.
 */
package com.example.velsaren.entity;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class MeasurePointNode {
    public String id;
    public String measurePoint;

}
